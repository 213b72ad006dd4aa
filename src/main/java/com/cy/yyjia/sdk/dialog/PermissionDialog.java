/*
 * Shows a one-button dialog from the yyj_sdk_dialog_permission layout; tapping the button asks
 * SdkCenter to request permissions and then dismisses the dialog.
 */
package com.cy.yyjia.sdk.dialog;

import android.view.View;
import android.widget.Button;

import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.utils.ResourceUtil;

public class PermissionDialog extends BaseDialog {

    private Button btnPermission;

    @Override
    protected void initView(View view) {
        btnPermission = view.findViewById(ResourceUtil.getId(activity, "btn_permission"));
        btnPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission request starts before the dialog is dismissed.
                SdkCenter.getInstance().requestPermissions();
                dismissSafely();
            }
        });
    }

    @Override
    protected String getLayoutName() {
        return "yyj_sdk_dialog_permission";
    }
}
