/*
 * Keeps at most one spinner dialog in static fields. showLoading first hides any current spinner,
 * then builds and shows a new one for the given activity. hideLoading dismisses it and clears both
 * fields.
 */
package com.cy.yyjia.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.yyjia.sdk.utils.ResourceUtil;

public class LoadingDialog {

	/**
	 * Null whenever no spinner is showing; hideLoading resets it.
	 */
	private static Dialog loadingDialog;


	private static Activity activity;

	public static void showLoading(Activity activity) {
		// A spinner still shown goes first, so the static reference always holds the one on screen
		hideLoading();
		LoadingDialog.activity = activity;
		createDialog();
		loadingDialog.show();
	}


	public static void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		// Both fields are cleared even when nothing was showing, so calling hideLoading twice does
		// no harm.
		loadingDialog = null;
		activity = null;
	}

	private static void createDialog(){
		loadingDialog = new Dialog(activity, ResourceUtil.getStyleId(activity, "yyj_sdk_dialog_loading_style"));
		View v = View.inflate(activity, ResourceUtil.getLayoutId(activity,"yyj_sdk_dialog_loading"), null);//通过布局解析器得到view对象
		// Back presses and outside taps do not close it; only hideLoading does.
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(v);

		ImageView iv_loading = v.findViewById(ResourceUtil.getId(activity, "iv_loading"));
		//加载转圈动画
		TextView tv_loading_hint = v.findViewById(ResourceUtil.getId(activity, "tv_loading_hint"));
		// The hint text is always hidden, so only the spinning icon shows.
		tv_loading_hint.setVisibility(View.GONE);
		Animation animation = AnimationUtils.loadAnimation(activity, ResourceUtil.getIdentifier(activity, "anim", "yyj_sdk_loading_rotate"));
		iv_loading.startAnimation(animation);
	}
}
