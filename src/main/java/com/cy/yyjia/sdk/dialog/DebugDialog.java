/*
 * Shows a read-only dump of the account state stored in AccountPrefs: username, login flag, auth,
 * uid, and the per-user real name, id card, age, verification flag and phone-bound flag, each
 * looked up by the current username. The text is built once in initView and does not refresh while
 * the dialog is open; the close icon dismisses it.
 */
package com.cy.yyjia.sdk.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.yyjia.sdk.data.AccountPrefs;
import com.cy.yyjia.sdk.utils.ResourceUtil;

public class DebugDialog extends BaseDialog {
    private ImageView closeIcon;
    private TextView contentText;
    private int dialogWidth = 350;
    private int dialogHeight = 270;

    @Override
    protected void initView(View rootView) {
        closeIcon = rootView.findViewById(ResourceUtil.getId(activity, "iv_dismiss"));
        contentText = rootView.findViewById(ResourceUtil.getId(activity, "tv_content"));
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSafely();
            }
        });
        // Each value is appended as text, so a null string or object shows as the text "null"; the
        // labels are the Chinese field names.
        StringBuilder sb = new StringBuilder();
        sb.append("用户名：").append(AccountPrefs.getUserName(activity)).append("\n")
                .append("登录状态：").append(AccountPrefs.isLoggedIn(activity)).append("\n")
                .append("AUTH：").append(AccountPrefs.getAuth(activity)).append("\n")
                .append("UID：").append(AccountPrefs.getUid(activity)).append("\n")
                .append("真实姓名：").append(AccountPrefs.getRealName(activity, AccountPrefs.getUserName(activity))).append("\n")
                .append("身份证号：").append(AccountPrefs.getIdCard(activity, AccountPrefs.getUserName(activity))).append("\n")
                .append("年龄：").append(AccountPrefs.getAge(activity, AccountPrefs.getUserName(activity))).append("\n")
                .append("是否实名：").append(AccountPrefs.isRealNameVerified(activity, AccountPrefs.getUserName(activity))).append("\n")
                .append("是否绑定手机号：").append(AccountPrefs.isPhoneBound(activity, AccountPrefs.getUserName(activity))).append("\n");
        contentText.setText(sb.toString());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected String getLayoutName() {
        return "yyj_sdk_dialog_debug";
    }
}
