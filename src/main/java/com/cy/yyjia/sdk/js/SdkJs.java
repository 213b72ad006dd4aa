package com.cy.yyjia.sdk.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.cy.yyjia.sdk.center.SdkCenter;

/**
 * 网页中的 SDK 对象：游戏页面发起支付，支付页面回报结果
 */
public class SdkJs {
    private final Activity activity;

    public SdkJs(Activity activity) {
        this.activity = activity;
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
                SdkCenter.getInstance().getPayListener().onError();
                activity.finish();
            }
        });
    }
}
