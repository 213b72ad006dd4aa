/*
 * Shows one web page under a title bar. The title and url come from the launching Intent's extras,
 * and views are found by resource name through ResourceUtil. The back icon and the hardware back
 * key both go through goBack. goBack steps back through the WebView history and closes the
 * activity only when there is no earlier page.
 */
package com.cy.yyjia.sdk.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.yyjia.sdk.utils.ResourceUtil;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 协议、隐私政策和客服页面
 */
public class WebViewActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "yyj_sdk_activity_web_view"));
        TextView tvTitle = findViewById(ResourceUtil.getId(this, "tv_title"));
        ImageView ivBack = findViewById(ResourceUtil.getId(this, "iv_back"));
        webView = findViewById(ResourceUtil.getId(this, "web_view"));
        tvTitle.setText(getIntent().getStringExtra("title"));
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // A missing url extra leaves the page blank instead of calling loadUrl with null.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    private void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            // Returning true consumes the key, so the default handler does not also finish the
            // activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
