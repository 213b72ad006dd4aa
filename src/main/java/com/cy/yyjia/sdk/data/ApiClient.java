/*
 * Each static method builds a form with params and posts it through SdkCore to a UrlConfig
 * address. Every form starts with gameId and channel from ConfigConstants, followed by the call's
 * own pairs in the order given. Results reach the callback on the main thread. checkLoginStatus
 * alone asks for the whole response, and buildPayParams returns encoded text instead of posting.
 */
package com.cy.yyjia.sdk.data;

import android.content.Context;

import com.cy.yyjia.sdk.config.ConfigConstants;
import com.cy.yyjia.sdk.config.UrlConfig;
import com.cy.yyjia.sdk.core.SdkCore;
import com.cy.yyjia.sdk.core.callback.TimerCallback;
import com.cy.yyjia.sdk.http.callback.HttpCallback;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SDK 服务端接口，每个接口一个表单 POST
 */
public class ApiClient {

    /**
     * pairs must alternate key and value; an odd count throws ArrayIndexOutOfBoundsException at
     * the last key. LinkedHashMap keeps insertion order, and a repeated key keeps its first
     * position but takes the new value. Example: with gameId 7 and channel c, params(auth, t)
     * encodes as gameId=7&channel=c&auth=t.
     */
    private static Map<String, String> params(String... pairs) {
        Map<String, String> map = new LinkedHashMap<>();
        // gameId is an int, so an unset value sends 0. An unset channel is null, and encodeForm
        // sends it as an empty value.
        map.put("gameId", String.valueOf(ConfigConstants.gameId));
        map.put("channel", ConfigConstants.channel);
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static void post(String url, Map<String, String> params, HttpCallback callback) {
        // whole is false, so callbacks get only the data field, and any nonzero code becomes
        // onError.
        SdkCore.getInstance().post(url, params, callback, false);
    }

    // 初始化配置
    public static void getInitConfig(Context context, HttpCallback callback) {
        post(UrlConfig.versionUrl, params(), callback);
    }

    public static void sendVerifyCode(Context context, String areaCode, String phone, String type, HttpCallback callback) {
        post(UrlConfig.captchaUrl, params("areaCode", areaCode, "phone", phone, "type", type), callback);
    }

    // type: account 账号登录, quickreg 一键注册, weixin 微信登录
    public static void requestLogin(Context context, String userName, String password, String type, String uid,
                                    String openid, String unionid, String nickname, String headimgurl, HttpCallback callback) {
        post(UrlConfig.loginUrl, params("userName", userName, "password", password, "type", type, "uid", uid,
                "openid", openid, "unionid", unionid, "nickname", nickname, "headimgurl", headimgurl), callback);
    }

    public static void loginByPhone(Context context, String phone, String code, HttpCallback callback) {
        post(UrlConfig.loginUrl, params("type", "phone", "phone", phone, "code", code), callback);
    }

    // 用保存的 auth 自动登录
    public static void authLogin(Context context, HttpCallback callback) {
        // With no saved token this sends an empty auth value, since AccountPrefs returns an empty
        // string.
        post(UrlConfig.authUrl, params("auth", AccountPrefs.getAuth(context)), callback);
    }

    // 登录状态检查，回调收到整个应答
    public static void checkLoginStatus(Context context, TimerCallback callback) {
        // whole is true, so the TimerCallback gets the raw body even for a nonzero code and must
        // check the code itself.
        SdkCore.getInstance().post(UrlConfig.checkLoginUrl, params("auth", AccountPrefs.getAuth(context)), callback, true);
    }

    public static void getPopupInfo(Context context, String loginId, HttpCallback callback) {
        post(UrlConfig.checkCouponUrl, params("loginId", loginId), callback);
    }

    public static void createOrder(Context context, String loginId, String payType, String zoneId, String zoneName,
                                   String gold, String itemName, HttpCallback callback) {
        post(UrlConfig.payUrl, params("loginId", loginId, "payType", payType, "zoneId", zoneId, "zoneName", zoneName,
                "gold", gold, "itemName", itemName), callback);
    }

    public static void bindPhone(Context context, String token, String phone, String areaCode, String code,
                                 String unbind, HttpCallback callback) {
        post(UrlConfig.userUrl, params("token", token, "phone", phone, "areaCode", areaCode, "code", code,
                "unbind", unbind), callback);
    }

    public static void realNameVerify(Context context, String token, String name, String idNumber, HttpCallback callback) {
        post(UrlConfig.idCardUrl, params("token", token, "name", name, "idNumber", idNumber), callback);
    }

    public static void resetPassword(Context context, String areaCode, String phone, String newPassword, String code,
                                     HttpCallback callback) {
        post(UrlConfig.forgetUrl, params("areaCode", areaCode, "phone", phone, "newPassword", newPassword, "code", code),
                callback);
    }

    // action: list 列表, add 添加, edit 改名
    public static void subsidiaryAccount(Context context, String action, String id, String token, String nickname,
                                         HttpCallback callback) {
        post(UrlConfig.accountUrl, params("action", action, "id", id, "token", token, "nickname", nickname), callback);
    }

    // 支付页面提交的表单
    public static String buildPayParams(Context context, String gameId, String uid, String time, String server,
                                        String role, String goodsId, String goodsName, String money, String cpOrderId,
                                        String ext) {
        // params puts the configured gameId first. The put below overwrites it with the gameId
        // argument but keeps its first position.
        Map<String, String> map = params("uid", uid, "time", time, "server", server, "role", role, "goodsId", goodsId,
                "goodsName", goodsName, "money", money, "cpOrderId", cpOrderId, "ext", ext);
        map.put("gameId", gameId);
        // No request is sent here; the caller submits the returned text.
        return SdkCore.encodeForm(map);
    }
}
