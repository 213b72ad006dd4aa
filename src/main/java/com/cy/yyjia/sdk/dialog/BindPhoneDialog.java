/*
 * Binds a phone number to the logged-in account in two steps. sendCode checks the phone field,
 * shows loading, starts a 60-second lock on the send button and requests a code. bindPhone checks
 * both fields and sends them with the stored auth value; on success it records the binding and
 * number under the current username and dismisses. The close icon is visible only when the sdk
 * config's bindPhone value equals "tips". onDestroy cancels the countdown.
 */
package com.cy.yyjia.sdk.dialog;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.http.callback.HttpCallback;
import com.cy.yyjia.sdk.http.callback.PayCallback;
import com.cy.yyjia.sdk.data.AccountPrefs;
import com.cy.yyjia.sdk.data.ApiClient;
import com.cy.yyjia.sdk.utils.ResourceUtil;
import com.cy.yyjia.sdk.utils.ToastUtil;

public class BindPhoneDialog extends BaseDialog {
    private ImageView closeIcon;
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button sendCodeButton;
    private Button completeButton;
    private int dialogWidth = 350;
    private int dialogHeight = 270;

    /**
     * Runs 60 000 ms with a tick every 1000 ms. At 42 300 ms left, (int)(42300/1000) = 42, so the
     * button reads "42s".
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // The button is disabled again on every tick and re-enabled with the get-code label
            // only in onFinish.
            sendCodeButton.setText((int) (millisUntilFinished / 1000) + "s");
            sendCodeButton.setEnabled(false);
        }

        @Override
        public void onFinish() {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText(ResourceUtil.getString(activity, "yyj_sdk_get_code"));
        }
    };

    @Override
    protected void initView(View rootView) {
        closeIcon = rootView.findViewById(ResourceUtil.getId(activity,"iv_dismiss"));
        phoneEdit = rootView.findViewById(ResourceUtil.getId(activity,"et_tel"));
        codeEdit = rootView.findViewById(ResourceUtil.getId(activity,"et_identifying_code"));
        sendCodeButton = rootView.findViewById(ResourceUtil.getId(activity,"btn_send_code"));
        completeButton = rootView.findViewById(ResourceUtil.getId(activity,"btn_verification_complete"));
        // getBindPhone must be non-null, since equals is called on it. INVISIBLE keeps the icon's
        // layout space while hiding it.
        if (SdkCenter.getInstance().getSdkConfig().getBindPhone().equals("tips")) {
            closeIcon.setVisibility(View.VISIBLE);
        } else {
            closeIcon.setVisibility(View.INVISIBLE);
        }

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });

        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPhone();
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 关闭当前窗口
                 */
                dismissSafely();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from touching the button after the dialog is destroyed.
        countDownTimer.cancel();
    }

    private void sendCode() {
        // An empty phone number only shows a toast; no length or format check is done here.
        if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            ToastUtil.show(activity, ResourceUtil.getString(activity, "yyj_sdk_phone_is_empty"));
            return;
        }
        LoadingDialog.showLoading(activity);
        // The countdown starts before the reply arrives, so the button stays locked while the
        // request is in flight.
        countDownTimer.start();
        ApiClient.sendVerifyCode(activity, "+86",
                phoneEdit.getText().toString(), "code", new PayCallback() {
            @Override
            public void onSuccess(Object data) {
                // On success the returned data is cast to String and shown; the countdown keeps
                // running.
                handleResult((String) data);
            }

            public void handleResult(String msg) {
                ToastUtil.show(activity, msg);
                LoadingDialog.hideLoading();
            }

            @Override
            public void onError(int code, String msg, Exception e) {
                ToastUtil.show(activity, msg);
                LoadingDialog.hideLoading();
                // No code was sent: the button is free again
                countDownTimer.cancel();
                // cancel alone would leave the button disabled showing the last count; calling
                // onFinish by hand re-enables it and restores its label at once.
                countDownTimer.onFinish();
            }
        });
    }

    private void bindPhone() {
        if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            ToastUtil.show(activity, ResourceUtil.getString(activity, "yyj_sdk_phone_is_empty"));
            return;
        }
        if (TextUtils.isEmpty(codeEdit.getText().toString())) {
            ToastUtil.show(activity, ResourceUtil.getString(activity, "yyj_sdk_identifying_code_is_empty"));
            return;
        }
        // The phone and code are read from the fields again at send time.
        LoadingDialog.showLoading(activity);
        ApiClient.bindPhone(activity, AccountPrefs.getAuth(activity),
                phoneEdit.getText().toString(), "86", codeEdit.getText().toString(), "false", new HttpCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        handleResult((String) data);
                    }

                    public void handleResult(String msg) {
                        LoadingDialog.hideLoading();
                        // Both writes are keyed by the current username. The phone field is read
                        // again here, so its value at reply time is what gets saved.
                        AccountPrefs.setPhoneBound(activity, true, AccountPrefs.getUserName(activity));
                        AccountPrefs.savePhone(activity, phoneEdit.getText().toString(), AccountPrefs.getUserName(activity));
                        ToastUtil.show(activity, ResourceUtil.getString(activity, "yyj_sdk_binding_successful"));
                        dismissSafely();
                    }

                    @Override
                    public void onError(int code, String msg, Exception e) {
                        // On failure the dialog stays open with the entered values kept.
                        LoadingDialog.hideLoading();
                        ToastUtil.show(activity, msg);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected String getLayoutName() {
        return "yyj_sdk_dialog_bind_phone";
    }
}
