/*
 * Top-level shape of the init config: base settings, lists of mobile areas and of login, share and
 * pay types, agreement and privacy policy strings, and kefu info. InitInfoParser rejects an
 * instance whose baseInfo is null, so baseInfo is the part a usable config must have.
 */
package com.cy.yyjia.sdk.bean;

import java.util.List;

public class SdkInitInfo {
    private BaseInfo baseInfo;
    private List<MobileArea> mobileAreas;
    private List<LoginType> loginTypes;
    private List<ShareType> shareTypes;
    private List<PayType> payTypes;
    private String agreement;
    private String privacyPolicy;
    private KefuInfo kefuInfo;

    public BaseInfo getBaseInfo() {
        return baseInfo;
    }

    public List<MobileArea> getMobileAreas() {
        return mobileAreas;
    }

    public List<LoginType> getLoginTypes() {
        return loginTypes;
    }

    public List<ShareType> getShareTypes() {
        return shareTypes;
    }

    public List<PayType> getPayTypes() {
        return payTypes;
    }

    public String getAgreement() {
        return agreement;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public KefuInfo getKefuInfo() {
        return kefuInfo;
    }
}
