/*
 * Stores strings and booleans in a private-mode file, and each write is committed before it
 * returns. An unset string reads back as empty and an unset boolean as false, so a missing key
 * looks the same as a stored empty or false value. Values tied to one account use a key prefix
 * plus an underscore and the account name, so each account keeps its own copies.
 */
package com.cy.yyjia.sdk.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 账号数据，保存在一个 SharedPreferences 文件中
 */
public class AccountPrefs {
    /**
     * Every accessor opens this file name; renaming it would make all earlier saved values
     * unreachable.
     */
    private static final String FILE = "yyj_sdk_account";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, String value) {
        // commit writes synchronously and blocks the calling thread until the file is saved.
        prefs(context).edit().putString(key, value).commit();
    }

    private static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    private static String getString(Context context, String key) {
        // A missing key yields an empty string. Storing null through put removes the key in
        // SharedPreferences, so that also reads back as empty.
        return prefs(context).getString(key, "");
    }

    private static boolean getBoolean(Context context, String key) {
        // Unset flags read as false, so every flag here starts off.
        return prefs(context).getBoolean(key, false);
    }

    // 登录凭证 auth
    public static void saveAuth(Context context, String value) {
        // ApiClient sends this token in authLogin and checkLoginStatus.
        put(context, "auth", value);
    }

    public static String getAuth(Context context) {
        return getString(context, "auth");
    }

    // cookie 串 a=1;&b=2;&
    public static void saveCookieString(Context context, String value) {
        // Stored exactly as given; nothing here splits or checks the string.
        put(context, "cookie", value);
    }

    public static String getCookieString(Context context) {
        return getString(context, "cookie");
    }

    // cookie 列表 JSON
    public static void saveCookies(Context context, String value) {
        put(context, "cookies", value);
    }

    /**
     * SdkManager.getCookies returns this value to the game unchanged.
     */
    public static String getCookies(Context context) {
        return getString(context, "cookies");
    }

    // 用户 uid
    public static void saveUid(Context context, String value) {
        put(context, "uid", value);
    }

    public static String getUid(Context context) {
        return getString(context, "uid");
    }

    // 账号名
    public static void saveUserName(Context context, String value) {
        put(context, "userName", value);
    }

    public static String getUserName(Context context) {
        return getString(context, "userName");
    }

    // 密码
    public static void savePassword(Context context, String value) {
        put(context, "password", value);
    }

    public static String getPassword(Context context) {
        return getString(context, "password");
    }

    // 自动登录
    public static void setAutoLogin(Context context, boolean value) {
        put(context, "autoLogin", value);
    }

    public static boolean isAutoLogin(Context context) {
        return getBoolean(context, "autoLogin");
    }

    // 登录状态
    public static void setLoggedIn(Context context, boolean value) {
        put(context, "loggedIn", value);
    }

    public static boolean isLoggedIn(Context context) {
        return getBoolean(context, "loggedIn");
    }

    // 已同意用户协议
    public static void setAgreementAccepted(Context context, boolean value) {
        put(context, "agreementAccepted", value);
    }

    public static boolean isAgreementAccepted(Context context) {
        return getBoolean(context, "agreementAccepted");
    }

    public static void setInitialized(Context context, boolean value) {
        put(context, "initialized", value);
    }

    public static void setGuestLogin(Context context, boolean value) {
        put(context, "guestLogin", value);
    }

    public static void saveLoginType(Context context, String value) {
        put(context, "loginType", value);
    }

    // 当前小号
    public static void saveSubId(Context context, String value) {
        put(context, "subId", value);
    }

    // 记住账号和密码
    public static void saveCredentials(Context context, String account, String password) {
        // Name, password and the remembered flag are written as three separate commits in that
        // order, and isRemembered reads the last one.
        saveUserName(context, account);
        savePassword(context, password);
        put(context, "remembered", true);
    }

    public static boolean isRemembered(Context context) {
        return getBoolean(context, "remembered");
    }

    public static boolean isAccountCleared(Context context) {
        // Reads the accountCleared flag, which is false if it was never written.
        return getBoolean(context, "accountCleared");
    }

    // 按账号保存的值
    public static void setPhoneBound(Context context, boolean value, String account) {
        // The key is phoneBound_ plus the account, so account abc gives phoneBound_abc. A null
        // account gives phoneBound_null, and all null calls share that key.
        put(context, "phoneBound_" + account, value);
    }

    public static boolean isPhoneBound(Context context, String account) {
        return getBoolean(context, "phoneBound_" + account);
    }

    public static void setRealNameVerified(Context context, boolean value, String account) {
        put(context, "realNameVerified_" + account, value);
    }

    public static boolean isRealNameVerified(Context context, String account) {
        return getBoolean(context, "realNameVerified_" + account);
    }

    public static void saveRealName(Context context, String value, String account) {
        // Real name, id card, age and phone use the same per-account key scheme as the flags
        // above.
        put(context, "realName_" + account, value);
    }

    public static String getRealName(Context context, String account) {
        return getString(context, "realName_" + account);
    }

    public static void saveIdCard(Context context, String value, String account) {
        put(context, "idCard_" + account, value);
    }

    public static String getIdCard(Context context, String account) {
        return getString(context, "idCard_" + account);
    }

    public static void saveAge(Context context, String value, String account) {
        put(context, "age_" + account, value);
    }

    public static String getAge(Context context, String account) {
        return getString(context, "age_" + account);
    }

    public static void savePhone(Context context, String value, String account) {
        put(context, "phone_" + account, value);
    }

    public static String getPhone(Context context, String account) {
        return getString(context, "phone_" + account);
    }
}
