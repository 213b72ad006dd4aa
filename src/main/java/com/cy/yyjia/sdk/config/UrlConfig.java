/*
 * Endpoint URL constants, each built once when the class initialises by appending a path and query
 * string to AppConfig.BASE_URL. Most are api.php actions pinned to apiVersion=1. floatUrl ends in
 * "gameId=" so callers must append the id, and playUrl targets index.php with no version
 * parameter.
 */
package com.cy.yyjia.sdk.config;

/**
 * 接口访问地址配置
 */
public class UrlConfig {
    public final static String versionUrl = AppConfig.BASE_URL + "api.php?ac=version&apiVersion=1";
    public final static String captchaUrl = AppConfig.BASE_URL + "api.php?ac=captcha&apiVersion=1";
    public final static String registerUrl = AppConfig.BASE_URL + "api.php?ac=register&apiVersion=1";
    public final static String loginUrl = AppConfig.BASE_URL + "api.php?ac=login&apiVersion=1";
    public final static String forgetUrl = AppConfig.BASE_URL + "api.php?ac=forget&apiVersion=1";
    public final static String accountUrl = AppConfig.BASE_URL + "api.php?ac=account&apiVersion=1";
    public final static String roleUrl = AppConfig.BASE_URL + "api.php?ac=role&apiVersion=1";
    /**
     * SdkPayActivity uses this URL both as the cookie target and as the POST target.
     */
    public final static String payUrl = AppConfig.BASE_URL + "api.php?ac=pay&apiVersion=1";
    public final static String idCardUrl = AppConfig.BASE_URL + "api.php?ac=idcard&apiVersion=1";
    public final static String userUrl = AppConfig.BASE_URL + "api.php?ac=user&apiVersion=1";
    /**
     * The caller appends the id: for gameId 1001 the result is BASE_URL +
     * "index.php?ac=float&gameId=1001".
     */
    public final static String floatUrl = AppConfig.BASE_URL + "index.php?ac=float&gameId=";
    public final static String checkCouponUrl = AppConfig.BASE_URL + "api.php?ac=checkyhq&apiVersion=1";
    public final static String checkLoginUrl = AppConfig.BASE_URL + "api.php?ac=checklogin&apiVersion=1";
    public final static String authUrl = AppConfig.BASE_URL + "api.php?ac=auth&apiVersion=1";
    //一键注册
    public final static String quickRegUrl = AppConfig.BASE_URL + "api.php?ac=quickreg&apiVersion=1";
    //游戏内H5页面
    public final static String playUrl = AppConfig.BASE_URL + "index.php?ac=play";
}
