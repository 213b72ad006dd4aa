/*
 * Shows a spinner with a tip text, using a layout chosen by name. showRetry stops the spin and
 * reveals a retry button, and a tap on that button goes to the ChangeCallback set through
 * setCallback.
 */
package com.cy.yyjia.sdk.dialog;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.yyjia.sdk.utils.ResourceUtil;

public class LoadingTipDialog extends BaseDialog implements View.OnClickListener {

	public LoadingTipDialog(){

	}

	/**
	 * The tip is stored before any view exists; initView later copies it into the text view.
	 */
	public LoadingTipDialog(String tip){
		this.tip = tip;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceUtil.getId(activity, "btn_change")) {
			// setCallback must be called before the retry button can be tapped.
			callback.onRetry();
		}
	}

	private String tip;
	private ImageView iconView;
	private TextView tipView;
	private Button button;

	@Override
	protected void initView(View rootView) {
		button = rootView.findViewById(ResourceUtil.getId(activity, "btn_change"));
		tipView = rootView.findViewById(ResourceUtil.getId(activity, "tv_loading_tip"));
		iconView = rootView.findViewById(ResourceUtil.getId(activity, "iv_loading"));
		//加载转圈动画
		Animation animation = AnimationUtils.loadAnimation(activity, ResourceUtil.getIdentifier(activity, "anim", "yyj_sdk_loading_rotate"));
		iconView.startAnimation(animation);
		tipView.setText(tip);
		button.setOnClickListener(this);
	}

	// 登录失败：停止转圈并显示重试按钮
	public void showRetry() {
		// Uses views bound in initView, so this works only after the dialog's view has been
		// created.
		iconView.clearAnimation();
		button.setVisibility(View.VISIBLE);
	}

	public interface ChangeCallback{
		void onRetry();
	}

	private ChangeCallback callback;

	public void setCallback(ChangeCallback callback){
		this.callback = callback;
	}
	@Override
	protected String getLayoutName() {
		// Name of the layout resource this dialog gives its base class.
		return "yyj_sdk_dialog_login_loading";
	}


}
