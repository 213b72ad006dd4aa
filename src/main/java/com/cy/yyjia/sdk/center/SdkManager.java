/*
 * Entry point for the game: a lazily created singleton. Every method except getCookies forwards to
 * SdkCenter.getInstance(); getCookies reads the saved cookie JSON straight from AccountPrefs.
 * onCreate, onResume, onPause and onDestroy pass the game's Activity to the matching SdkCenter
 * hooks, and requestPermission relays a permission result. The listener setters, login, logout,
 * float view control and exit dialog are likewise one-line hand-offs.
 */
package com.cy.yyjia.sdk.center;

import android.app.Activity;
import android.content.Context;

import com.cy.yyjia.sdk.config.ConfigInfo;
import com.cy.yyjia.sdk.data.AccountPrefs;
import com.cy.yyjia.sdk.listener.ChangePasswordListener;
import com.cy.yyjia.sdk.listener.ExitGameListener;
import com.cy.yyjia.sdk.listener.InitListener;
import com.cy.yyjia.sdk.listener.LoginListener;
import com.cy.yyjia.sdk.listener.LogoutListener;
import com.cy.yyjia.sdk.listener.PayListener;
import com.tencent.smtt.sdk.WebView;

/**
 * 游戏调用 SDK 的入口，转交 SdkCenter 处理
 */
public class SdkManager {
    /**
     * The JVM creates the instance the first time getInstance touches this holder class. Class
     * initialization runs only once even when calls race, so no lock is needed.
     */
    private static final class InstanceHolder {
        private static final SdkManager instance = new SdkManager();
    }

    public static SdkManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * SdkCenter is looked up on every call instead of being cached, so this facade keeps no state
     * of its own.
     */
    private SdkCenter center() {
        return SdkCenter.getInstance();
    }

    public void setInitListener(InitListener listener) {
        center().setInitListener(listener);
    }

    public void setLoginListener(LoginListener listener) {
        center().setLoginListener(listener);
    }

    public void setPayListener(PayListener listener) {
        center().setPayListener(listener);
    }

    public void setLogoutListener(LogoutListener listener) {
        center().setLogoutListener(listener);
    }

    public void setExitGameListener(ExitGameListener listener) {
        center().setExitGameListener(listener);
    }

    public void setChangePasswordListener(ChangePasswordListener listener) {
        center().setChangePasswordListener(listener);
    }

    public void setDebug(boolean debug) {
        center().setDebug(debug);
    }

    public void init(Activity activity) {
        center().init(activity);
    }

    public void onCreate(Activity activity) {
        center().onActivityCreate(activity);
    }

    public void onResume(Activity activity) {
        center().onActivityResume(activity);
    }

    public void onPause(Activity activity) {
        center().onActivityPause(activity);
    }

    public void onDestroy(Activity activity) {
        center().onActivityDestroy(activity);
    }

    public void requestPermission(int requestCode, String[] permissions, int[] grantResults) {
        center().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // 退出确认弹窗
    public void exitGame(Activity activity) {
        center().showExitDialog();
    }

    public String getGameUrl() {
        return center().getDataUrl();
    }

    public String getCookies(Context context) {
        // Returns the JSON cookie list stored by AccountPrefs.saveCookies. Before any save it
        // returns an empty string, because AccountPrefs defaults strings to empty.
        return AccountPrefs.getCookies(context);
    }

    public void addJavaScript(WebView webView) {
        center().addJsBridge(webView);
    }

    public void login() {
        center().login();
    }

    public void logout() {
        center().logout();
    }

    public void showFloatView(Activity activity) {
        center().showFloatView(activity);
    }

    public void hideFloatView(Activity activity) {
        center().hideFloatView(activity);
    }

    public ConfigInfo getConfigInfo() {
        return center().getSdkConfig();
    }
}
