/*
 * bindFor adds or removes the SDK object before each page loads. JavaScript calls arrive on a
 * WebView background thread, so each method posts its work to the activity's UI thread before
 * calling SdkCenter. The pay result methods also finish the activity the bridge was created with.
 */
package com.cy.yyjia.sdk.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.config.AppConfig;
import com.tencent.smtt.sdk.WebView;

/**
 * 网页中的 SDK 对象：游戏页面发起支付，支付页面回报结果
 */
public class SdkJs {
    private final Activity activity;

    public SdkJs(Activity activity) {
        this.activity = activity;
    }

    /** 页面将打开 url 时调用：只有 SDK 自己站点的页面拿到 SDK 对象 */
    public static void bindFor(WebView view, Activity activity, String url) {
        // A plain prefix test: a url matches only if it starts with the whole BASE_URL text,
        // scheme, port and trailing slash included.
        if (url.startsWith(AppConfig.BASE_URL)) {
            view.addJavascriptInterface(new SdkJs(activity), "SDK");
        } else {
            view.removeJavascriptInterface("SDK");
        }
    }

    @JavascriptInterface
    public void pay(final String serverId, final String serverName, final String roleId, final String roleName,
                    final String money, final String cpOrderNumber, final String cpCustomInfo) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkCenter.getInstance().startPay(serverId, serverName, roleId, roleName, money, cpOrderNumber, cpCustomInfo);
            }
        });
    }

    @JavascriptInterface
    public void paySuccess(final String msg, final String orderId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reports to the game's pay listener, then finishes the activity.
                SdkCenter.getInstance().getPayListener().onSuccess(msg, orderId);
                activity.finish();
            }
        });
    }

    @JavascriptInterface
    public void payError() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same order as paySuccess: notify the pay listener, then finish.
                SdkCenter.getInstance().getPayListener().onError();
                activity.finish();
            }
        });
    }
}
