package com.cy.yyjia.sdk.config;

import com.cy.yyjia.sdk.bean.FloatBallInfo;
import com.cy.yyjia.sdk.bean.KefuInfo;
import com.cy.yyjia.sdk.bean.LoginType;
import com.cy.yyjia.sdk.bean.MobileArea;
import com.cy.yyjia.sdk.bean.PayType;
import com.cy.yyjia.sdk.bean.ShareType;

import java.util.List;

public class ConfigInfo  {

    private String platformName;
    private String serviceUrl;
    private String customerServiceUrl;
    private String supportEmail;
    private String forumUrl;
    private String agreementUrl;
    private String companyName;
    private String logoUrl;
    private String iconUrl;
    private FloatBallInfo floatBallInfo;
    private List<MobileArea> mobileAreas;
    private List<ShareType> shareTypes;
    private List<LoginType> loginTypes;
    private List<PayType> payTypes;
    private KefuInfo kefuInfo;

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public FloatBallInfo getFloatBallInfo() {
        return floatBallInfo;
    }

    public void setFloatBallInfo(FloatBallInfo floatBallInfo) {
        this.floatBallInfo = floatBallInfo;
    }

    public List<MobileArea> getMobileAreas() {
        return mobileAreas;
    }

    public void setMobileAreas(List<MobileArea> mobileAreas) {
        this.mobileAreas = mobileAreas;
    }

    public void setShareTypes(List<ShareType> shareTypes) {
        this.shareTypes = shareTypes;
    }

    public List<LoginType> getLoginTypes() {
        return loginTypes;
    }

    public void setLoginTypes(List<LoginType> loginTypes) {
        this.loginTypes = loginTypes;
    }

    public void setPayTypes(List<PayType> payTypes) {
        this.payTypes = payTypes;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public ConfigInfo() {
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public String getCustomerServiceUrl() {
        return customerServiceUrl;
    }

    public void setCustomerServiceUrl(String customerServiceUrl) {
        this.customerServiceUrl = customerServiceUrl;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    public void setSupportEmail(String supportEmail) {
        this.supportEmail = supportEmail;
    }

    public String getForumUrl() {
        return forumUrl;
    }

    public void setForumUrl(String forumUrl) {
        this.forumUrl = forumUrl;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }

    public void setAgreementUrl(String agreementUrl) {
        this.agreementUrl = agreementUrl;
    }

    public KefuInfo getKefuInfo() {
        return kefuInfo;
    }

    public void setKefuInfo(KefuInfo kefuInfo) {
        this.kefuInfo = kefuInfo;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
}
