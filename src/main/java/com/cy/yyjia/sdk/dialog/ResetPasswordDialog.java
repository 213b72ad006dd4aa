/*
 * Resets a forgotten password by phone: the user picks an area code, requests an SMS code, then
 * submits phone, code and a new password. A 60-second countdown on the send button, shared by
 * sendCode and its callbacks, stops repeated requests and is cancelled when the dialog is
 * destroyed. After a successful reset the host activity is finished and the SDK login flow starts
 * again, while the back button reopens LoginActivity instead. The selected area code lives in
 * tvArea's text, which is what both requests send.
 */
package com.cy.yyjia.sdk.dialog;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cy.yyjia.sdk.activity.LoginActivity;
import com.cy.yyjia.sdk.activity.WebViewActivity;
import com.cy.yyjia.sdk.adapter.AreaCodeAdapter;
import com.cy.yyjia.sdk.bean.MobileArea;
import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.center.SdkManager;
import com.cy.yyjia.sdk.data.ApiClient;
import com.cy.yyjia.sdk.http.callback.HttpCallback;
import com.cy.yyjia.sdk.http.callback.PayCallback;
import com.cy.yyjia.sdk.utils.AppUtils;
import com.cy.yyjia.sdk.utils.ResourceUtil;
import com.cy.yyjia.sdk.utils.ToastUtil;

import java.util.List;

/**
 * 重置密码Dialog
 */
public class ResetPasswordDialog extends BaseDialog {

    private ImageView ivBack;
    private ImageView ivDismiss;
    private EditText etIdentifyingCode;
    private EditText etNewPassword;
    private EditText etTel;
    private TextView tvArea;
    private ListView lvList;
    private TextView tvKf;
    private ImageView ivArrow;
    private Button btnSave;
    private Button btnSend;
    /**
     * Index into mobileAreaList of the selected area; starting at 0 makes the first configured
     * area the default.
     */
    private int currentPos = 0;
    private List<MobileArea> mobileAreaList;

    /**
     * Runs 60 s in 1 s ticks; integer division truncates, so 59,400 ms left shows as "59s". Each
     * tick also keeps the button disabled, and onFinish restores its label and enabled state.
     */
    private CountDownTimer cutDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            btnSend.setText(((int) (millisUntilFinished / 1000)) + "s");
            btnSend.setEnabled(false);
        }

        @Override
        public void onFinish() {
            btnSend.setEnabled(true);
            btnSend.setText(ResourceUtil.getString(activity, "yyj_sdk_get_code"));
        }
    };
    @Override
    protected void initView(View view) {
        ivBack = view.findViewById(ResourceUtil.getId(activity, "iv_back"));
        ivDismiss = view.findViewById(ResourceUtil.getId(activity, "iv_dismiss"));
        etIdentifyingCode = view.findViewById(ResourceUtil.getId(activity, "et_identifying_code"));
        etNewPassword = view.findViewById(ResourceUtil.getId(activity, "et_password"));
        etTel = view.findViewById(ResourceUtil.getId(activity, "et_tel"));
        tvArea = view.findViewById(ResourceUtil.getId(activity, "tv_area"));
        lvList = view.findViewById(ResourceUtil.getId(activity, "lv_area_list"));
        ivArrow = view.findViewById(ResourceUtil.getId(activity, "iv_area"));
        tvKf = view.findViewById(ResourceUtil.getId(activity, "tv_contact"));
        btnSave = view.findViewById(ResourceUtil.getId(activity, "btn_save"));
        btnSend = view.findViewById(ResourceUtil.getId(activity, "btn_send_code"));

        // With no configured areas the list gets no adapter or click listener, so the dropdown
        // stays empty and the code falls back to a default from the string resources.
        mobileAreaList = SdkManager.getInstance().getConfigInfo().getMobileAreas();
        if (mobileAreaList != null && mobileAreaList.size() > 0) {
            tvArea.setText("+" + mobileAreaList.get(currentPos).getCode());
            lvList.setAdapter(new AreaCodeAdapter(activity, mobileAreaList));
            lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The chosen code is written into tvArea, which is the value later sent to the
                    // server, and the list collapses.
                    tvArea.setText("+" + mobileAreaList.get(i).getCode());
                    currentPos = i;
                    lvList.setVisibility(View.GONE);
                }
            });
        } else {
            tvArea.setText("+" + ResourceUtil.getString(activity, "yyj_sdk_phone_code_86"));
        }

        tvKf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("title", ResourceUtil.getString(activity, "yyj_sdk_customer_service"));
                // The customer service URL is read from the config each time the link is tapped.
                intent.putExtra("url", SdkManager.getInstance().getConfigInfo().getKefuInfo().getKefuUrl());
                activity.startActivity(intent);
            }
        });
        ivArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the area list between shown and GONE, so a hidden list takes no layout
                // space.
                if (lvList.getVisibility() == View.VISIBLE) {
                    lvList.setVisibility(View.GONE);
                } else {
                    lvList.setVisibility(View.VISIBLE);
                }
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back returns to the login screen, while the close button also finishes the host
                // activity.
                dismissSafely();
                activity.startActivity(new Intent(activity, LoginActivity.class));
            }
        });

        ivDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissSafely();
                activity.finish();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCode();
            }
        });

        btnSave.setOnClickListener(v -> {
            // Validation stops at the first failure: phone, code, new password, then the format
            // rule in AppUtils.isValidPassword.
            if (TextUtils.isEmpty(etTel.getText().toString())) {
                ToastUtil.show(activity, ResourceUtil.getString(activity, "yyj_sdk_phone_is_empty"));
                return;
            }
            if (TextUtils.isEmpty(etIdentifyingCode.getText().toString())) {
                ToastUtil.show(activity, ResourceUtil.getString(activity, "yyj_sdk_identifying_code_is_empty"));
                return;
            }
            if (TextUtils.isEmpty(etNewPassword.getText().toString())) {
                ToastUtil.show(activity, ResourceUtil.getString(activity, "yyj_sdk_input_new_password"));
                return;
            }
            if (!AppUtils.isValidPassword(etNewPassword.getText().toString())) {
                ToastUtil.show(activity, ResourceUtil.getString(activity, "yyj_sdk_password_input_tip"));
                return;
            }
            LoadingDialog.showLoading(activity);
            // The area code is sent without its plus sign, so "+852" becomes "852"; only the phone
            // number is trimmed.
            ApiClient.resetPassword(activity, tvArea.getText().toString().replace("+", ""), etTel.getText().toString().trim(), etNewPassword.getText().toString(), etIdentifyingCode.getText().toString(), new HttpCallback() {
                @Override
                public void onSuccess(Object data) {
                    // On success the host activity is closed and login is started from the SDK
                    // center so the user can sign in with the new password.
                    dismissSafely();
                    activity.finish();
                    SdkCenter.getInstance().login();
                    LoadingDialog.hideLoading();
                    ToastUtil.show(activity, ResourceUtil.getString(activity, "yyj_sdk_reset_password_success"));
                }

                @Override
                public void onError(int code, String msg, Exception error) {
                    ToastUtil.show(activity, msg);
                    LoadingDialog.hideLoading();
                }
            });
        });

    }

    /**
     * Needs only a phone number; the area code comes from tvArea and the request carries the
     * purpose string "lostPasswd".
     */
    private void sendCode() {
        if (TextUtils.isEmpty(etTel.getText().toString())) {
            ToastUtil.show(activity, ResourceUtil.getString(activity, "yyj_sdk_phone_is_empty"));
            return;
        }
        LoadingDialog.showLoading(activity);
        // The countdown starts before the request returns and is cancelled on error.
        cutDownTimer.start();
        // A PayCallback is used here rather than HttpCallback; it is handled the same way, through
        // onSuccess and onError.
        ApiClient.sendVerifyCode(activity, tvArea.getText().toString().replace("+", ""), etTel.getText().toString(), "lostPasswd", new PayCallback() {
            @Override
            public void onSuccess(Object data) {
                ToastUtil.show(activity, ResourceUtil.getString(activity, "yyj_sdk_send_identifying_code_success"));
                LoadingDialog.hideLoading();
            }

            @Override
            public void onError(int code, String msg, Exception error) {
                ToastUtil.show(activity, msg);
                LoadingDialog.hideLoading();
                // cancel alone would leave the button disabled showing the last count, so onFinish
                // is called directly to re-enable it and restore its label at once.
                cutDownTimer.cancel();
                cutDownTimer.onFinish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops ticks that would otherwise keep updating the button after the dialog is gone.
        cutDownTimer.cancel();
    }

    @Override
    protected String getLayoutName() {
        return "yyj_sdk_dialog_reset_password";
    }


}
