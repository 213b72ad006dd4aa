/*
 * A plain holder for the SDK configuration: string flags and URLs, float-ball and customer-service
 * objects, and lists of mobile areas and of share, login and pay types. Each value is written
 * through a setter and read back by reference, so callers share the same List instances.
 * AgreementDialog reads getAgreementUrl through SdkManager's getConfigInfo().
 */
package com.cy.yyjia.sdk.config;

import com.cy.yyjia.sdk.bean.FloatBallInfo;
import com.cy.yyjia.sdk.bean.KefuInfo;
import com.cy.yyjia.sdk.bean.LoginType;
import com.cy.yyjia.sdk.bean.MobileArea;
import com.cy.yyjia.sdk.bean.PayType;
import com.cy.yyjia.sdk.bean.ShareType;

import java.util.List;

public class ConfigInfo  {

    /**
     * Flags are kept as raw strings with no parsing or defaults, so each one stays null until it
     * is set and callers compare the text themselves.
     */
    private String quickReg;
    private String autoPass;
    private String notice;
    private String bindPhone;
    private String bindAuthentication;
    private String agreementUrl;
    private String noticeUrl;
    /**
     * Held as text; no unit or conversion is applied in this class.
     */
    private String checkloginTime;
    private String privacyPolicyUrl;
    /**
     * Nested objects and lists are stored as passed; the getters hand back the same instances, not
     * copies.
     */
    private FloatBallInfo floatBallInfo;
    private List<MobileArea> mobileAreas;
    private List<ShareType> shareTypes;
    private List<LoginType> loginTypes;
    private List<PayType> payTypes;
    private KefuInfo kefuInfo;

    public String getCheckloginTime() {
        return checkloginTime;
    }

    public void setCheckloginTime(String checkloginTime) {
        this.checkloginTime = checkloginTime;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
        this.privacyPolicyUrl = privacyPolicyUrl;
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

    public void setQuickReg(String quickReg) {
        this.quickReg = quickReg;
    }

    /**
     * Leaves every field null, so an instance that is never filled returns null from all of its
     * getters.
     */
    public ConfigInfo() {
    }

    public String getAutoPass() {
        return autoPass;
    }

    public void setAutoPass(String autoPass) {
        this.autoPass = autoPass;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(String bindPhone) {
        this.bindPhone = bindPhone;
    }

    public String getBindAuthentication() {
        return bindAuthentication;
    }

    public void setBindAuthentication(String bindAuthentication) {
        this.bindAuthentication = bindAuthentication;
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

    public String getNoticeUrl() {
        return noticeUrl;
    }

    public void setNoticeUrl(String noticeUrl) {
        this.noticeUrl = noticeUrl;
    }
}
