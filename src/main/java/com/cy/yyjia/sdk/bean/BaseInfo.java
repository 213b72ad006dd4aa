/*
 * Holds the base settings from the init config: float ball settings plus string values such as
 * quickReg, notice, noticeUrl and checkloginTime. The fields have only getters, so their values
 * arrive when SdkInitInfo is parsed from JSON. Flags stay as text, and a key absent from the
 * response leaves its field null.
 */
package com.cy.yyjia.sdk.bean;

public class BaseInfo {
    private FloatBallInfo floatBallInfo;
    private String quickReg;
    private String autoPass;
    private String notice;
    private String bindPhone;
    private String bindAuthentication;
    private String noticeUrl;
    private String checkloginTime;
    private String quickName;

    public FloatBallInfo getFloatBallInfo() {
        return floatBallInfo;
    }

    public String getQuickReg() {
        return quickReg;
    }

    public String getAutoPass() {
        return autoPass;
    }

    public String getNotice() {
        return notice;
    }

    public String getBindPhone() {
        return bindPhone;
    }

    public String getBindAuthentication() {
        return bindAuthentication;
    }

    public String getNoticeUrl() {
        return noticeUrl;
    }

    public String getCheckloginTime() {
        return checkloginTime;
    }

    public String getQuickName() {
        return quickName;
    }
}
