/*
 * Hosts the payment web page. On creation it reads a serialized PayInfo extra and builds a POST
 * body from it, the game id, the stored uid and a Unix-seconds timestamp. It then copies the
 * stored cookie onto payUrl and posts the body to that URL in a WebView. The page can call the
 * SdkJs object under the name "SDK", and a custom client sends wallet-app schemes to installed
 * apps. The back icon, or the back key when the WebView has no history, reports onCancel to
 * SdkCenter's pay listener and finishes the activity.
 */
package com.cy.yyjia.sdk.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cy.yyjia.sdk.bean.PayInfo;
import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.config.ConfigConstants;
import com.cy.yyjia.sdk.config.UrlConfig;
import com.cy.yyjia.sdk.data.AccountPrefs;
import com.cy.yyjia.sdk.data.ApiClient;
import com.cy.yyjia.sdk.utils.AppUtils;
import com.cy.yyjia.sdk.utils.LogUtil;
import com.cy.yyjia.sdk.utils.ResourceUtil;
import com.cy.yyjia.sdk.js.SdkJs;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class SdkPayActivity extends BaseActivity {
    /**
     * Self reference used as the Context for helpers and for the anonymous clients below.
     */
    private Activity mActivity;
    /**
     * 支付页面
     */
    private WebView mWebView;
    private ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(ResourceUtil.getLayoutId(this, "yyj_sdk_activity_pay"));
        // initView must run before initData, because initData posts through mWebView, which
        // initView finds and configures.
        initView();
        initData();
    }

    private void initData() {
        // PAY_INFO must be present: a missing extra yields null and the getter calls below then
        // throw.
        PayInfo payInfo = (PayInfo) getIntent().getSerializableExtra("PAY_INFO");
        // The timestamp is in whole seconds; for example 12345678 ms / 1000L gives 12345, which is
        // then turned into the string "12345".
        String postData = ApiClient.buildPayParams(mActivity, ConfigConstants.gameId + "",
                AccountPrefs.getUid(mActivity), System.currentTimeMillis() / 1000L + "",
                payInfo.getServer(), payInfo.getRole(), payInfo.getGoodsId(), payInfo.getGoodsName(),
                payInfo.getMoney(), payInfo.getCpOrderId(), payInfo.getExt());
        // The cookie is synced before postUrl so that the first request already carries the stored
        // session cookie.
        AppUtils.syncCookie(mActivity, UrlConfig.payUrl, AccountPrefs.getCookieString(mActivity));
        // The body is sent as raw POST bytes; getBytes() uses the platform default charset.
        mWebView.postUrl(UrlConfig.payUrl, postData.getBytes());
    }

    private void initView() {
        /**
         * 支付页面
         */
        mWebView = findViewById(ResourceUtil.getId(mActivity, "web_view"));
        /**
         * 返回按钮
         */
        ivBack = findViewById(ResourceUtil.getId(mActivity, "iv_back"));
        /**
         * 初始化WebView
         */
        initWebView();
        /**
         * 注册js
         */
        SdkJs js = new SdkJs(mActivity);
        // Exposes the SdkJs instance to page scripts as the global object SDK.
        mWebView.addJavascriptInterface(js, "SDK");
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkCenter.getInstance().getPayListener().onCancel();
                finish();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    private void initWebView() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                LogUtil.debug("---web url-------" + url);
                // A weixin pay URL always returns true, so the WebView never tries to load that
                // scheme itself; it is handed to the app only when package com.tencent.mm is
                // installed.
                if (url.startsWith("weixin://wap/pay?")) {
                    if (AppUtils.isAppInstalled(mActivity, "com.tencent.mm")) {
                        AppUtils.openScheme(mActivity, url);
                    }
                    return true;
                } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    // Alipay-scheme URLs are consumed only when that package is installed;
                    // otherwise they fall through to bindFor and default loading. The "alipay"
                    // prefix test also matches "alipays:".
                    if (AppUtils.isAppInstalled(mActivity, "com.eg.android.AlipayGphone")) {
                        AppUtils.openScheme(mActivity, url);
                        return true;
                    }
                }
                // Every URL not consumed above reaches bindFor before the default loading
                // decision.
                SdkJs.bindFor(webView, mActivity, url);
                return super.shouldOverrideUrlLoading(webView, url);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {});
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setAllowFileAccess(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        //缓存
        webSettings.setAppCacheEnabled(true);
        // 启用DOM存储
        webSettings.setDomStorageEnabled(true);
        // 设置支持javascript脚本
        webSettings.setJavaScriptEnabled(true);
        //启用地理定位
        webSettings.setGeolocationEnabled(true);
        //设置缓存大小上限
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        // getDir creates private app directories when needed, so the app cache, database and
        // geolocation stores stay inside the app's own storage.
        String dir = this.getDir("appcache", MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(dir);
        webSettings.setDatabasePath(this.getDir("databases", MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(this.getDir("geolocation", MODE_PRIVATE)
                .getPath());
        //设置是否支持插件
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history; the pay listener gets onCancel and the activity
        // closes only when no earlier page remains.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                SdkCenter.getInstance().getPayListener().onCancel();
                finish();
            }
        }
        // Returns false for every key, including back after it has been handled above.
        return false;
    }
}
