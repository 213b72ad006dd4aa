/*
 * Shows a single web page in a dialog fragment sized to the full display height and 60% of its
 * width, pinned to the left edge. The URL is stored in the fragment arguments, so onCreateView can
 * recover it and the activity after the system recreates the dialog. initWebView then registers
 * the SdkJs bridge, applies the client and settings, and loads the page with the stored login
 * cookies. Navigations containing op=logout are posted to logoutHandler, which logs out, notifies
 * the change-password listener and dismisses the dialog. Two back releases within 500 ms are
 * routed to onBackKey.
 */
package com.cy.yyjia.sdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.data.AccountPrefs;
import com.cy.yyjia.sdk.js.SdkJs;
import com.cy.yyjia.sdk.utils.AppUtils;
import com.cy.yyjia.sdk.utils.LogUtil;
import com.cy.yyjia.sdk.utils.ResourceUtil;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class WebViewDialog extends DialogFragment {
    
    private WebView webView;
    private Activity activity;
    private String url;
    /**
     * Stays 0 until the first back release, so that release only records its time.
     */
    private long lastBackTime = 0L;
    
    /**
     * The system uses this constructor when it recreates the fragment. onCreateView then restores
     * activity and url.
     */
    public WebViewDialog() {
    }
    
    public WebViewDialog(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
        // Kept in the arguments, which the system hands back to a recreated dialog
        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        setArguments(arguments);
    }
    
    private String getLayoutName() {
        return "yyj_sdk_activity_web_view";
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Re-read here because the constructor fields are unset after a recreation.
        this.activity = getActivity();
        this.url = getArguments().getString("url");
        View view = inflater.inflate(ResourceUtil.getLayoutId(this.activity, getLayoutName()), null);
        initWebView(view);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // A second back key press within 500 ms triggers the back action
                if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
                    return false;
                }
                // Example: a release at 10000 ms only records the time, and one at 10300 ms calls
                // onBackKey. The timestamp is not refreshed on that call, so further presses
                // inside the window also fire.
                if (System.currentTimeMillis() - WebViewDialog.this.lastBackTime> 500) {
                    WebViewDialog.this.lastBackTime = System.currentTimeMillis();
                } else {
                    WebViewDialog.this.onBackKey();
                }
                // The event is left unconsumed, so the dialog's own key handling still runs.
                return false;
            }
        });
        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // System UI flags are chosen by API level: one value after Honeycomb and before KitKat,
        // another from KitKat on.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getDialog().getWindow().getDecorView().setSystemUiVisibility(8);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getDialog().getWindow().getDecorView().setSystemUiVisibility(4102);
        }
        getDialog().setCancelable(true);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().getWindow().getDecorView().setPadding(0, 0, 0, 0);
        // On a 1920 x 1080 display the window is 1152 px wide (0.6 x 1920) and 1080 px tall,
        // anchored left over a dimmed background.
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.height = (int) (display.getHeight() * 1.0d);
        layoutParams.width = (int) (display.getWidth() * 0.6d);
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.gravity = Gravity.LEFT;
        getDialog().getWindow().setAttributes(layoutParams);
    }
    
    /**
     * The bridge, client and settings are installed before loadUrl, so the first load already has
     * them.
     */
    protected void initWebView(View view) {
        this.webView = view.findViewById(ResourceUtil.getId(activity, "web_view"));
        SdkJs sdkJs = new SdkJs(activity);
        webView.addJavascriptInterface(sdkJs, "SDK");
        setupWebView();
        loadUrl();
    }
    
    /**
     * Syncs the stored login cookies for url before loading, so the first request carries the
     * session.
     */
    private void loadUrl() {
        String cookies = AccountPrefs.getCookies(activity);
        AppUtils.syncCookies(activity, url, cookies);
        webView.loadUrl(url);
    }
    
    private void setupWebView() {
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.log("----web view  url----:" + url);
                // A logout URL is reported to logoutHandler with code 9001, and navigation itself
                // carries on.
                if (url.indexOf("op=logout") != -1) {
                    Message msg = logoutHandler.obtainMessage();
                    msg.what = 9001;
                    logoutHandler.sendMessage(msg);
                }
                SdkJs.bindFor(view, activity, url);
                return super.shouldOverrideUrlLoading(view, url);
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                // Closes any LoadingDialog a caller has shown, once each page finishes.
                LoadingDialog.hideLoading();
                super.onPageFinished(view, url);
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient(){

        });
        // File access is off, while JavaScript, DOM storage, geolocation and an app cache with no
        // size cap are on. Page calls to the SDK bridge need JavaScript.
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
    }
    
    /**
     * Uses the instance's own toString() as its tag. commitAllowingStateLoss avoids the exception
     * a plain commit throws after the activity has saved its state.
     */
    public void show(Activity activity) {
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.add(this, toString());
        transaction.commitAllowingStateLoss();
    }
    
    // Logs out and closes the dialog when the page requests a logout
    protected Handler logoutHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            // Only code 9001, set by the WebView client, is handled. The listener is told of
            // success after logout is requested, then the dialog closes.
            if (msg.what == 9001) {
                SdkCenter.getInstance().logout();
                SdkCenter.getInstance().getChangePasswordListener().onSuccess();
                WebViewDialog.this.dismiss();
            }
        }
    };

    public void onBackKey(){

    }
}
