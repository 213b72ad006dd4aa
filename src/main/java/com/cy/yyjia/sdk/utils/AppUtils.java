/*
 * Static helpers used across the SDK: reading manifest meta-data, writing cookies into the Tencent
 * WebView SDK's CookieManager, checking for and launching other apps, validating account and
 * password input, hiding the keyboard and showing tips. The class keeps no state of its own. The
 * cookie methods act on the process-wide CookieManager singleton, so a cookie set for a URL is
 * seen by any of that SDK's WebViews that later load it. resolveMessage builds on isValidAccount
 * and turns its result into a user-facing string from the app's resources.
 */
package com.cy.yyjia.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cy.yyjia.sdk.bean.CookiesInfo;
import com.tencent.smtt.sdk.CookieManager;

public class AppUtils {

    // 清单中的值可能是数字也可能是文本
    public static int parseInt(Object value) {
        // Number covers Integer, Float and the rest; intValue truncates, so 3.9f gives 3.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            // String.valueOf turns null into "null", which fails to parse, so null and any
            // non-numeric text such as "12a" give 0; trim lets " 42 " parse as 42.
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getMetaString(Context context, String key) {
        try {
            // GET_META_DATA is needed for metaData to be filled in; a failed lookup is mapped to
            // null, the same result as an absent key.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all, so that case and a
            // missing key both yield null; a numeric value comes back as text, e.g. 5144 as
            // "5144".
            Object value = appInfo.metaData == null ? null : appInfo.metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    // 清除 WebView 中的登录 cookie
    public static void clearLoginCache(Context context) {
        // Removes every cookie held by the shared CookieManager, whatever site set it.
        CookieManager.getInstance().removeAllCookie();
    }

    // header 形如 a=1;&b=2;&
    public static void syncCookie(Context context, String url, String header) {
        // A null or empty header is a no-op and leaves cookie acceptance unchanged.
        if (TextUtils.isEmpty(header)) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        // Turns cookie acceptance on process-wide before writing, and leaves it on.
        cookieManager.setAcceptCookie(true);
        // Example: "a=1;&b=2;&" splits into "a=1;" and "b=2;" (split drops the trailing empty
        // piece), and each is set as its own cookie for url; empty pieces from "&&" are skipped.
        for (String cookie : header.split("&")) {
            if (!TextUtils.isEmpty(cookie)) {
                cookieManager.setCookie(url, cookie);
            }
        }
    }

    // cookiesJson 为 [{"name":..,"value":..}] 列表
    public static void syncCookies(Context context, String url, String cookiesJson) {
        // A null or empty string is a no-op; malformed JSON makes Gson throw out of parseList
        // before any cookie is written.
        if (TextUtils.isEmpty(cookiesJson)) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (CookiesInfo info : JsonUtil.parseList(cookiesJson, CookiesInfo.class)) {
            // Each entry becomes "name=value;", e.g. name sid and value x give "sid=x;"; a null
            // field is written as the text "null".
            cookieManager.setCookie(url, info.getName() + "=" + info.getValue() + ";");
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        // A null or empty name returns false without asking PackageManager.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flags 0 suffice, because only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openScheme(Context context, String url) {
        // If no activity handles the URI, startActivity throws ActivityNotFoundException, which is
        // not caught here.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a non-Activity context such as the Application start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // 账号有误时返回提示文字，无误时返回空串
    public static String resolveMessage(Context context, String account) {
        // Checks run in order, so an empty account reports the empty-name message rather than the
        // format tip.
        if (TextUtils.isEmpty(account)) {
            return ResourceUtil.getString(context, "yyj_sdk_user_name_is_empty");
        }
        if (!isValidAccount(account)) {
            return ResourceUtil.getString(context, "yyj_sdk_common_account_input_tip");
        }
        return "";
    }

    // 账号为6-20位字母、数字或下划线
    public static boolean isValidAccount(String account) {
        // matches needs the whole string to fit: "abc_12" passes, while "abc12" (5 characters) and
        // "abc-123" fail.
        return account != null && account.matches("[A-Za-z0-9_]{6,20}");
    }

    // 密码为6-20位字母或数字
    public static boolean isValidPassword(String password) {
        // Same 6 to 20 length as accounts but without underscore: "abc123" passes, "abc_123"
        // fails.
        return password != null && password.matches("[A-Za-z0-9]{6,20}");
    }

    public static void hideKeyboard(Activity activity) {
        // With no focused view, the decor view's window token still names the window, so the
        // keyboard can still be hidden.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showInstallTip(Activity activity, String tip) {
        // Only shows tip as a short toast; nothing is checked or installed here.
        ToastUtil.show(activity, tip);
    }
}
