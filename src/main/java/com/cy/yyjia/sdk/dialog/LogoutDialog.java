/*
 * Logout prompt with three buttons, each of which first dismisses the dialog. OK then logs out
 * through SdkManager, and change hands off to the ChangeAccountListener; cancel only dismisses.
 */
package com.cy.yyjia.sdk.dialog;

import android.view.View;
import android.widget.Button;

import com.cy.yyjia.sdk.center.SdkManager;
import com.cy.yyjia.sdk.listener.ChangeAccountListener;
import com.cy.yyjia.sdk.utils.ResourceUtil;

public class LogoutDialog extends BaseDialog implements View.OnClickListener {
	private Button okButton;
	private Button cancelButton;
	private Button changeButton;

	@Override
	protected void initView(View rootView) {
		okButton = rootView.findViewById(ResourceUtil.getId(activity, "btn_ok"));
		cancelButton = rootView.findViewById(ResourceUtil.getId(activity, "btn_cancel"));
		changeButton = rootView.findViewById(ResourceUtil.getId(activity, "btn_change"));
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		changeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The button ids are looked up by name on each click, and must match the names used in
		// initView.
		if (id == ResourceUtil.getId(activity, "btn_ok")) {
			dismissSafely();
			SdkManager.getInstance().logout();
		} else if (id == ResourceUtil.getId(activity, "btn_cancel")) {
			dismissSafely();
		} else if (id == ResourceUtil.getId(activity, "btn_change")) {
			dismissSafely();
			// setListener must have been called before this button is tapped.
			listener.changeSmallAccount();
		}
	}

	private ChangeAccountListener listener;

	public void setListener(ChangeAccountListener listener) {
		this.listener = listener;
	}

	@Override
	protected String getLayoutName() {
		// Layout resource name given to the base class.
		return "yyj_sdk_dialog_logout";
	}

}
