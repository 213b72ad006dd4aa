/*
 * Shows a fixed sub-account explanation with a close button, dimming the screen behind it.
 */
package com.cy.yyjia.sdk.dialog;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.cy.yyjia.sdk.utils.ResourceUtil;

/**
 * 子账号提示
 */

public class SubsidiaryTipDialog extends BaseDialog {
    private Button btnClose;

    @Override
    protected String getLayoutName() {
        return "yyj_sdk_dialog_subsidiary_tip";
    }

    @Override
    protected void initView(View view) {
        btnClose = view.findViewById(ResourceUtil.getId(activity, "btn_close"));
        btnClose.setOnClickListener(view1 -> {
            dismissSafely();
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, applying a 50% dim behind the dialog each time; FLAG_DIM_BEHIND
        // must be set for dimAmount to take effect.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.5f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
    }
}
