/*
 * Adds a sub-account or renames one through ApiClient.subsidiaryAccount. The constructor arguments
 * set the mode: a nickname means edit, none means add. submitNickname checks the input, shows the
 * shared LoadingDialog and sends the mode, sub-account id, stored auth and nickname. On success
 * the response is parsed into a SubsidiaryInfo list and handed to the SubsidiaryListener. Both
 * outcomes hide the spinner and close the dialog.
 */
package com.cy.yyjia.sdk.dialog;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.yyjia.sdk.data.AccountPrefs;
import com.cy.yyjia.sdk.data.ApiClient;
import com.cy.yyjia.sdk.bean.SubsidiaryInfo;
import com.cy.yyjia.sdk.http.callback.HttpCallback;
import com.cy.yyjia.sdk.listener.SubsidiaryListener;
import com.cy.yyjia.sdk.utils.JsonUtil;
import com.cy.yyjia.sdk.utils.ResourceUtil;
import com.cy.yyjia.sdk.utils.ToastUtil;

import java.util.List;

public class ModifySubsidiaryDialog extends BaseDialog {
    private Button cancelButton;
    private Button okButton;
    private TextView titleView;
    private ImageView backButton;
    private EditText nicknameEdit;
    private String nickname;
    /**
     * Either "edit" or "add", set in initView and sent as the request's mode.
     */
    private String mode;
    private SubsidiaryListener listener;
    private String subsidiaryId;

    public ModifySubsidiaryDialog() {

    }

    /**
     * Giving a non-null nickname puts the dialog in edit mode for that sub-account id.
     */
    public ModifySubsidiaryDialog(String nickname, String subsidiaryId) {
        this.nickname = nickname;
        this.subsidiaryId = subsidiaryId;
    }

    @Override
    protected void initView(View rootView) {
        cancelButton = rootView.findViewById(ResourceUtil.getId(activity, "btn_cancel"));
        okButton = rootView.findViewById(ResourceUtil.getId(activity, "btn_ok"));
        nicknameEdit = rootView.findViewById(ResourceUtil.getId(activity, "et_nickname"));
        titleView = rootView.findViewById(ResourceUtil.getId(activity, "tv_title"));
        backButton = rootView.findViewById(ResourceUtil.getId(activity, "iv_back"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSafely();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSafely();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitNickname(nicknameEdit.getText().toString());
            }
        });
        // With ("Alt", id) the title is the modify string, the field shows "Alt" with the cursor
        // after its third character, and mode is "edit". With the no-arg constructor both fields
        // are null and mode is "add".
        if (nickname != null) {
            titleView.setText(ResourceUtil.getString(activity, "yyj_sdk_modify_nickname"));
            nicknameEdit.setText(nickname);
            nicknameEdit.setSelection(nicknameEdit.getText().toString().length());//将光标移至文字末尾
            mode = "edit";

        } else {
            mode = "add";
            titleView.setText(ResourceUtil.getString(activity, "yyj_sdk_add_subsidiary"));
        }

    }

    private void submitNickname(final String nickname) {
        // Only zero length is rejected; EditText text converted to a string is never null, so a
        // name of spaces is sent as entered.
        if (nickname == null || nickname.length() <= 0) {
            ToastUtil.show(activity, ResourceUtil.getString(activity, "yyj_sdk_nickname_is_empty"));
            return;
        }
        // Each HTTP callback calls hideLoading first, so the spinner never outlives the request.
        LoadingDialog.showLoading(activity);
        ApiClient.subsidiaryAccount(activity, mode, subsidiaryId, AccountPrefs.getAuth(activity), nickname, new HttpCallback<String>() {
            @Override
            public void onSuccess(String response) {
                LoadingDialog.hideLoading();
                List<SubsidiaryInfo> subsidiaryInfoList = JsonUtil.parseList(response, SubsidiaryInfo.class);
                // setListener must have been called before submitting; it receives the full list
                // parsed from the response.
                listener.updateAccounts(subsidiaryInfoList);
                dismissSafely();
            }

            @Override
            public void onError(int code, String msg, Exception e) {
                LoadingDialog.hideLoading();
                ToastUtil.show(activity, msg);
                // The dialog closes on failure too, after the server message is toasted, so the
                // user must reopen it to retry.
                dismissSafely();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        //设置昏暗度为0.5
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.5f;
        // dimAmount has an effect only while FLAG_DIM_BEHIND is set, so the flag is added
        // alongside it.
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
    }

    public void setListener(SubsidiaryListener listener) {
        this.listener = listener;
    }

    @Override
    protected String getLayoutName() {
        return "yyj_sdk_dialog_modify_subsidiary";
    }
}
