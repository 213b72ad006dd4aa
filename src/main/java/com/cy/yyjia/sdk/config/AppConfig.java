/*
 * Static server and platform settings: the base url the SDK posts to, the platform app package
 * names, and the text of an install prompt.
 */
package com.cy.yyjia.sdk.config;

/**
 * 服务器地址与平台应用配置
 */
public class AppConfig {
    // 服务器地址，由系统属性 sdk.base.url 指定，默认为本机
    public final static String BASE_URL = System.getProperty("sdk.base.url", "http://127.0.0.1:18080/");
    // 平台APP包名，取自清单的 MEDIATOR_SDK_PACKAGE_NAME
    public static String mediatorPackageName;
    // 微信登录助手APP包名
    public static String mediatorPackage = "com.cy.yyjia.mediatorsdk";
    /**
     * Message asking the user to install the platform app first.
     */
    public static String installTip = "请先安装平台APP";
}
