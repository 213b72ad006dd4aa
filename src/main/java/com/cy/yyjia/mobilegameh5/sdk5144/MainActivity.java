/*
 * Hosts an H5 game in a WebView behind a splash image, driven by SdkManager callbacks. onCreate
 * registers every listener and then calls init. Init success calls login, and login success builds
 * a new WebView in flContent, syncs the SDK's cookies for the game URL, loads that URL and hides
 * the splash. Logout brings the splash back and hides the WebView until the next login replaces
 * it. Lifecycle and permission events are forwarded to SdkManager, and finish ends the whole
 * process, so both the exit listener and a second back press close the app.
 */
package com.cy.yyjia.mobilegameh5.sdk5144;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.cy.yyjia.sdk.center.SdkManager;
import com.cy.yyjia.sdk.listener.ChangePasswordListener;
import com.cy.yyjia.sdk.listener.ExitGameListener;
import com.cy.yyjia.sdk.listener.InitListener;
import com.cy.yyjia.sdk.listener.LoginListener;
import com.cy.yyjia.sdk.listener.LogoutListener;
import com.cy.yyjia.sdk.listener.PayListener;
import com.cy.yyjia.sdk.utils.AppUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class MainActivity extends Activity {

    private ImageView ivSplash;
    private FrameLayout flContent;
    private WebView mWebView;

    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any other launch intent, or an instance that is its task's root, goes on to full setup.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && Intent.ACTION_MAIN.equals(action)) {
                // Only this duplicate closes; the running game keeps its process
                super.finish();
                return;
            }
        }

        setContentView(R.layout.activity_main);

        // Kept so the anonymous listeners below can pass the activity, rather than themselves,
        // wherever a context is needed.
        mActivity = this;
        initView();

        // All listeners are set before init and onCreate are called at the end of this method, so
        // they are in place once the SDK starts reporting results.
        SdkManager.getInstance().setInitListener(new InitListener() {
            @Override
            public void onSuccess() {
                SdkManager.getInstance().login();
            }

            @Override
            public void onError(final String msg) {
                // The toast is posted to the main thread, so it shows whichever thread reports the
                // error.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        SdkManager.getInstance().setLoginListener(new LoginListener() {
            @Override
            public void onSuccess() {
                // A login after a logout lands here again. The old WebView is removed and
                // destroyed first, so only one game page lives in flContent.
                if (mWebView != null) {
                    flContent.removeView(mWebView);
                    mWebView.destroy();
                }
                mWebView = new WebView(mActivity);
                mWebView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                flContent.addView(mWebView);
                // The SDK's JavaScript is added to the new WebView before initWebView sets the
                // clients and loads the game; initWebView adds it again after loadUrl.
                SdkManager.getInstance().addJavaScript(mWebView);
                initWebView();
                // The splash hides only once the new WebView is in place.
                ivSplash.setVisibility(View.GONE);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String msg) {
            }
        });

        SdkManager.getInstance().setPayListener(new PayListener() {
            @Override
            public void onSuccess(String msg, String orderId) {
                // no impl
            }

            @Override
            public void onError() {

            }

            @Override
            public void onCancel() {

            }
        });

        SdkManager.getInstance().setLogoutListener(new LogoutListener() {
            @Override
            public void onSuccess() {
                // The WebView is only hidden, not destroyed; the next login success removes and
                // destroys it.
                ivSplash.setVisibility(View.VISIBLE);
                if (mWebView != null) {
                    mWebView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError() {

            }
        });

        SdkManager.getInstance().setExitGameListener(new ExitGameListener() {
            @Override
            public void onSuccess() {
                // This goes through the overridden finish, so a confirmed exit also ends the
                // process.
                finish();
            }

            @Override
            public void onCancel() {

            }
        });

        SdkManager.getInstance().setChangePasswordListener(new ChangePasswordListener() {
            @Override
            public void onSuccess() {

            }
        });

        SdkManager.getInstance().setDebug(true);
        SdkManager.getInstance().init(mActivity);
        SdkManager.getInstance().onCreate(mActivity);
    }

    private void initView() {
        ivSplash = findViewById(R.id.iv_splash);
        flContent = findViewById(R.id.fl_content);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkManager.getInstance().onResume(mActivity);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SdkManager.getInstance().onPause(mActivity);
    }

    @Override
    protected void onDestroy() {
        // The SDK is told before the activity's own teardown runs.
        SdkManager.getInstance().onDestroy(mActivity);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are passed on unchanged, so the SDK can act on permissions it requested.
        SdkManager.getInstance().requestPermission(requestCode, permissions, grantResults);
    }

    //退出游戏
    private void exitGame() {
        SdkManager.getInstance().exitGame(mActivity);
    }

    @Override
    public void finish() {
        // System.exit(0) right after super.finish ends the process, so every call to finish in
        // this class closes the whole app. Code that must close only this activity calls
        // super.finish directly, as onCreate does.
        super.finish();
        System.exit(0);
    }

    //初始化游戏页面
    private void initWebView() {
        mWebView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A weixin pay URL is opened through AppUtils.openScheme, and returning true keeps
                // the WebView from loading it itself.
                if (url.startsWith("weixin://wap/pay?")) {
                    AppUtils.openScheme(mActivity, url);
                    return true;
                }
                // 已安装支付宝时交由支付宝打开
                else if ((url.startsWith("alipays:") || url.startsWith("alipay"))) {
                    // URLs starting with alipays: or alipay are handed off only when the app with
                    // that package name is installed; otherwise they fall through to the default
                    // handling below.
                    if (AppUtils.isAppInstalled(mActivity, "com.eg.android.AlipayGphone")) {
                        AppUtils.openScheme(mActivity, url);
                        return true;
                    }
                }

                // Below Android O the base class decides. From O on, false lets the WebView load
                // the URL itself.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    return false;
                }
            }

        });

        mWebView.setWebChromeClient(new WebChromeClient());

        WebSettings webSettings = mWebView.getSettings();

        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        //在游戏打开前将登录cookies写入
        AppUtils.syncCookies(mActivity, SdkManager.getInstance().getGameUrl(), SdkManager.getInstance().getCookies(mActivity));
        mWebView.loadUrl(SdkManager.getInstance().getGameUrl());
        SdkManager.getInstance().addJavaScript(mWebView);
    }

    /**
     * Starts at 0, so the first back press with no page history always shows the toast: now minus
     * 0 is far above 2000.
     */
    private long mLastPressTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's page history; the exit check below runs only when there
        // is none.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two back presses within 2000 ms exit. For example, a press at 10000 ms shows the
            // toast and stores 10000. A press at 11500 gives 1500, which is not over 2000, so
            // finish runs. A press at 13000 would instead give 3000, showing the toast again and
            // restarting the window.
            if ((System.currentTimeMillis() - mLastPressTime) > 2000) {
                Toast.makeText(mActivity, R.string.toast_exit_app, Toast.LENGTH_SHORT).show();
                mLastPressTime = System.currentTimeMillis();
            } else {
                // 退出
                finish();
            }
        }

        // Every path that reaches here returns false, including handled back presses, and
        // super.onKeyDown is never called.
        return false;
    }

}
