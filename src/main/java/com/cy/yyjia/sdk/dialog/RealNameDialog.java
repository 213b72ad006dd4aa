/*
 * Collects a real name and ID number, submits them for verification with the stored auth token,
 * and on success caches the returned identity details in AccountPrefs for the current user before
 * closing. initView looks up the views from the layout named by getLayoutName and wires the close
 * and submit buttons. Whether the user may close the dialog without verifying depends on the SDK
 * config.
 */
package com.cy.yyjia.sdk.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.cy.yyjia.sdk.bean.UserInfo;
import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.data.AccountPrefs;
import com.cy.yyjia.sdk.data.ApiClient;
import com.cy.yyjia.sdk.http.callback.HttpCallback;
import com.cy.yyjia.sdk.utils.JsonUtil;
import com.cy.yyjia.sdk.utils.ResourceUtil;
import com.cy.yyjia.sdk.utils.ToastUtil;

/**
 * 实名认证页面
 */
public class RealNameDialog extends BaseDialog {
    private Button btnSubmit;
    private ImageView ivDismiss;
    private EditText etUserName;
    private EditText etIDNum;

    @Override
    protected void initView(View view) {
        etUserName = view.findViewById(ResourceUtil.getId(activity, "et_user_name"));
        etIDNum = view.findViewById(ResourceUtil.getId(activity, "et_id_num"));
        btnSubmit = view.findViewById(ResourceUtil.getId(activity, "btn_submit"));
        ivDismiss = view.findViewById(ResourceUtil.getId(activity, "iv_dismiss"));
        // Only the "tips" setting lets the user close the dialog without verifying; any other
        // value hides the close button with INVISIBLE, which keeps its space in the layout so the
        // rest does not shift.
        if(SdkCenter.getInstance().getSdkConfig().getBindAuthentication().equals("tips")){
            ivDismiss.setVisibility(View.VISIBLE);
        }else{
            ivDismiss.setVisibility(View.INVISIBLE);

        }
        ivDismiss.setOnClickListener(view1 -> {
            dismissSafely();
        });
        btnSubmit.setOnClickListener(view1 -> {
            // Checks run in order, name then ID number, so only the first blank field is reported;
            // TextUtils.isEmpty tests length only, so text made only of spaces goes on to the
            // server.
            if(TextUtils.isEmpty(etUserName.getText().toString())){
                ToastUtil.show(activity, ResourceUtil.getString(activity,"yyj_sdk_input_name"));
                return;
            }
            if(TextUtils.isEmpty(etIDNum.getText().toString())){
                ToastUtil.show(activity, ResourceUtil.getString(activity,"yyj_sdk_id_card"));
                return;
            }
            // The loading dialog is hidden in both callbacks, so either outcome of the request
            // clears it.
            LoadingDialog.showLoading(activity);
            ApiClient.realNameVerify(activity, AccountPrefs.getAuth(activity),
                    etUserName.getText().toString(), etIDNum.getText().toString(), new HttpCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            LoadingDialog.hideLoading();
                            ToastUtil.show(activity, ResourceUtil.getString(activity,"yyj_sdk_verify_successful"));

                            // The response body is read as a JSON string describing the user, and
                            // the stored fields come from it rather than from what was typed.
                            UserInfo user = JsonUtil.fromJson((String) data, UserInfo.class);

                            // Each value is stored under the current username, so values kept for
                            // other accounts on the device are left alone.
                            AccountPrefs.setRealNameVerified(activity, true, AccountPrefs.getUserName(activity));
                            AccountPrefs.saveRealName(activity, user.getRealName(), AccountPrefs.getUserName(activity));
                            AccountPrefs.saveIdCard(activity, user.getIdCard(), AccountPrefs.getUserName(activity));
                            AccountPrefs.saveAge(activity, user.getAge(), AccountPrefs.getUserName(activity));

                            dismissSafely();
                        }

                        @Override
                        public void onError(int code, String msg, Exception error) {
                            LoadingDialog.hideLoading();
                            // The dialog stays open on failure so the user can correct the input
                            // and submit again.
                            ToastUtil.show(activity,msg);
                        }
                    });

        });
    }

    @Override
    protected String getLayoutName() {
        return "yyj_sdk_dialog_realname";
    }


}
