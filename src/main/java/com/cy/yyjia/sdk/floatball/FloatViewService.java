/*
 * Bound service that places a float ball ImageView in the current Activity's content view and
 * opens a user-center web dialog on tap. Clients bind, get the service through LocalBinder and
 * then call showFloat, hideFloat or removeFloat. openUserCenter uses the last activity given to
 * attach or showFloat. The view is built once; later showFloat calls only make it visible again
 * until removeFloat clears it.
 */
package com.cy.yyjia.sdk.floatball;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cy.yyjia.sdk.config.ConfigConstants;
import com.cy.yyjia.sdk.config.UrlConfig;
import com.cy.yyjia.sdk.dialog.PortraitWebDialog;
import com.cy.yyjia.sdk.dialog.WebViewDialog;
import com.cy.yyjia.sdk.utils.ResourceUtil;

/**
 * 悬浮球服务：在游戏页面上显示悬浮球，点击打开用户中心
 */
public class FloatViewService extends Service {
    private final LocalBinder binder = new LocalBinder();
    private Activity activity;
    private ImageView floatView;

    public class LocalBinder extends Binder {
        public FloatViewService getService() {
            return FloatViewService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void showFloat(Activity activity) {
        this.activity = activity;
        if (floatView == null) {
            // 48 dp converted to pixels, so 144 px at density 3.0.
            int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
            floatView = new ImageView(activity);
            floatView.setImageResource(ResourceUtil.getDrawableId(activity, "yyj_sdk_float_ball"));
            floatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUserCenter();
                }
            });
            // Anchored at the left edge and vertically centered in the activity's content frame.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.LEFT | Gravity.CENTER_VERTICAL);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(floatView, params);
        }
        floatView.setVisibility(View.VISIBLE);
    }

    public void hideFloat(Activity activity) {
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
        }
    }

    public void removeFloat(Activity activity) {
        if (floatView != null && floatView.getParent() != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        // Cleared even when the view had no parent, so the next showFloat builds and adds a fresh
        // view.
        floatView = null;
    }

    // 用户中心：竖屏与横屏各用一种弹窗
    private void openUserCenter() {
        // The game id is appended as text with no separator added, so gameId 7 adds the single
        // character 7.
        String url = UrlConfig.floatUrl + ConfigConstants.gameId;
        // Only portrait picks PortraitWebDialog; landscape and any other orientation value use
        // WebViewDialog.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            new PortraitWebDialog(activity, url).show(activity);
        } else {
            new WebViewDialog(activity, url).show(activity);
        }
    }
}
