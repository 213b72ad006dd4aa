/*
 * Shows the notice page in a WebView. The page address comes from the SDK config, and a cookie
 * carrying the stored uid is synced before it loads. The WebViewClient intercepts navigation: a
 * URL containing "ac=dismiss" closes the dialog. A URL with the app-link marker is started as an
 * Intent. Every other URL loads normally. The close icon dismisses the dialog, and the back icon
 * steps back through the page history, closing the dialog when there is none.
 */
package com.cy.yyjia.sdk.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cy.yyjia.sdk.data.AccountPrefs;
import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.utils.AppUtils;
import com.cy.yyjia.sdk.utils.LogUtil;
import com.cy.yyjia.sdk.utils.ResourceUtil;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class NoticeDialog extends BaseDialog {
    private WebView webView;
    private ImageView backButton;
    private ImageView dismissButton;

    @Override
    protected void initView(View rootView) {
        backButton = rootView.findViewById(ResourceUtil.getId(activity, "iv_back"));
        dismissButton = rootView.findViewById(ResourceUtil.getId(activity, "iv_dismiss"));
        webView = rootView.findViewById(ResourceUtil.getId(activity, "web_view"));
        // Hidden from the start; nothing in this class makes it visible, so its handler below only
        // matters if that changes.
        backButton.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    dismissSafely();
                }
            }
        });

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSafely();
            }
        });
        // loadPage calls loadUrl before initWebSettings turns on JavaScript, storage and zoom.
        loadPage();
        initWebSettings();
    }

    private void initWebSettings() {
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Long.MAX_VALUE leaves the app cache with no practical size cap.
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        // 设置缓存路径
        settings.setAppCachePath(activity.getDir("appcache", Context.MODE_PRIVATE).getPath());
        settings.setGeolocationDatabasePath(activity.getDir("geolocation", Context.MODE_PRIVATE)
                .getPath());
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
    }


    private void loadPage() {
        String uid = AccountPrefs.getUid(activity);
        // The cookie sync runs before loadUrl so the uid cookie is set first.
        AppUtils.syncCookie(activity, "", uid);
        webView.loadUrl(SdkCenter.getInstance().getSdkConfig().getNoticeUrl());
        webView.setWebChromeClient(new WebChromeClient() {

        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Logs every URL the page tries to open.
                LogUtil.debug("FloatView WebView = " + url);
                // Matches the marker anywhere in the URL; returning true stops the WebView from
                // loading it.
                if (url.contains("ac=dismiss")) {
                    dismissSafely();
                    return true;
                } else if (url.indexOf("mqqopensdkapi") != -1) {
                    // 处理跳转至QQ的请求
                    try {
                        // The Intent carries only the URL as data; if startActivity throws, for
                        // example when no app handles it, false lets the WebView try to load the
                        // URL itself.
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(url));
                        activity.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                }
                // Any other URL gets the library's default handling.
                return super.shouldOverrideUrlLoading(webView, url);
            }

            /**
             * 开始加载网页
             */
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
            }

        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected String getLayoutName() {
        return "yyj_sdk_dialog_notice";
    }
}
