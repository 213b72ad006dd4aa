/*
 * Fixed login type value for WeChat, plus a settable wechatType string.
 */
package com.cy.yyjia.sdk.config;

public class LoginConsts {
    public final static String WX_LOGIN_TYPE = "weixin";
    public static String wechatType;
}
