/*
 * Runs the phone-number login page nested inside a LoginDialog: it requests an SMS code, checks
 * the input and the agreement tick, calls the phone login API, and stores the returned session and
 * profile. initListener finds the views, wires every listener and takes the parent dialog from
 * getParentFragment. Sending a code starts a 60-second countdown on the button, which an error
 * cancels. Logging in hides the parent dialog behind a LoadingTipDialog. On success it writes
 * cookies, the auth value and user details into AccountPrefs, notifies the SDK login listener and
 * finishes the activity 1.5 s later. A parse failure finishes the activity at once and reports the
 * error to the same listener.
 */
package com.cy.yyjia.sdk.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.yyjia.sdk.activity.WebViewActivity;
import com.cy.yyjia.sdk.bean.CookiesInfo;
import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.center.SdkManager;
import com.cy.yyjia.sdk.core.SdkCore;
import com.cy.yyjia.sdk.data.AccountPrefs;
import com.cy.yyjia.sdk.data.ApiClient;
import com.cy.yyjia.sdk.http.callback.HttpCallback;
import com.cy.yyjia.sdk.http.callback.PayCallback;
import com.cy.yyjia.sdk.utils.JsonUtil;
import com.cy.yyjia.sdk.utils.ResourceUtil;
import com.cy.yyjia.sdk.utils.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TelLoginDialog extends BaseFragment implements View.OnClickListener {
    
    private EditText phoneInput;
    private EditText codeInput;
    private TextView sendCodeView;
    private Button loginButton;
    private ImageView agreementCheck;
    private TextView agreementText;
    private TextView privacyText;
    /**
     * Whether the agreement box is ticked. It starts false, so login is refused until the user
     * taps the box.
     */
    private boolean agreed;
    private int retryCount = 0;
    /**
     * initListener overwrites this with the parent fragment, so it is set even after a recreation
     * through the no-argument constructor.
     */
    private LoginDialog parentDialog;
    /**
     * Held in a field so that the login error callback can switch this tip dialog to its retry
     * state.
     */
    private LoadingTipDialog phoneVerifyDialog;
    
    public TelLoginDialog(LoginDialog loginDialog) {
        this.parentDialog = loginDialog;
    }

    // The system recreates the page with this one, inside its login dialog
    public TelLoginDialog() {
    }
    
    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayoutId(context, "yyj_sdk_dialog_tel_login");
    }
    
    // Disables the send-code button for 60 seconds and shows the remaining time
    private CountDownTimer codeTimer = new CountDownTimer(60000L, 1000L) {
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, truncated: 59400 ms left gives "59s".
            sendCodeView.setText((int) (millisUntilFinished / 1000L) + "s");
            sendCodeView.setEnabled(false);
        }
        
        public void onFinish() {
            // The send-code error path also calls this directly, to restore the button at once.
            sendCodeView.setEnabled(true);
            sendCodeView.setText(ResourceUtil.getString(activity, "yyj_sdk_get_code"));
        }
    };
    
    @Override
    public void initView() {
    }
    
    @Override
    public void initListener() {
        // This page must be a child of a LoginDialog: both this cast and the later
        // getDialog().hide() call depend on it.
        this.parentDialog = (LoginDialog) getParentFragment();
        // Views are looked up in the inherited rootView, so this must run after rootView holds the
        // inflated layout.
        this.phoneInput = rootView.findViewById(ResourceUtil.getId(activity, "et_tel"));
        this.codeInput = rootView.findViewById(ResourceUtil.getId(activity, "et_identifying_code"));
        this.sendCodeView = rootView.findViewById(ResourceUtil.getId(activity, "btn_send_code"));
        this.loginButton = rootView.findViewById(ResourceUtil.getId(activity, "btn_login"));
        this.agreementCheck = rootView.findViewById(ResourceUtil.getId(activity, "iv_read_agreement"));
        this.agreementText = rootView.findViewById(ResourceUtil.getId(activity, "tv_agreement"));
        this.privacyText = rootView.findViewById(ResourceUtil.getId(activity, "tv_privacy"));
        this.agreementCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Flips the flag and swaps the check icon to match it.
                if (TelLoginDialog.this.agreed) {
                    TelLoginDialog.this.agreementCheck.setImageResource(ResourceUtil.getDrawableId(TelLoginDialog.this.activity, "yyj_sdk_ic_uncheck_new"));
                    TelLoginDialog.this.agreed = false;
                } else {
                    TelLoginDialog.this.agreementCheck.setImageResource(ResourceUtil.getDrawableId(TelLoginDialog.this.activity, "yyj_sdk_ic_check_new"));
                    TelLoginDialog.this.agreed = true;
                }
            }
        });
        this.agreementText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the agreement page in WebViewActivity, passing a title and the agreement
                // URL from the SDK config as extras.
                Intent agreementIntent = new Intent(TelLoginDialog.this.activity, WebViewActivity.class);
                agreementIntent.putExtra("title", ResourceUtil.getString(TelLoginDialog.this.activity, "yyj_sdk_registration_agreement"));
                agreementIntent.putExtra("url", SdkManager.getInstance().getConfigInfo().getAgreementUrl());
                TelLoginDialog.this.activity.startActivity(agreementIntent);
            }
        });
        this.sendCodeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty phone number is rejected before any spinner, countdown or request
                // starts.
                if (TextUtils.isEmpty(TelLoginDialog.this.phoneInput.getText().toString())) {
                    ToastUtil.show(TelLoginDialog.this.activity, ResourceUtil.getString(TelLoginDialog.this.activity, "yyj_sdk_phone_is_empty"));
                    return;
                }
                LoadingDialog.showLoading(TelLoginDialog.this.activity);
                // The countdown starts before the request returns, so the button stays disabled
                // while the request is in flight. The error path undoes this.
                TelLoginDialog.this.codeTimer.start();
                ApiClient.sendVerifyCode(TelLoginDialog.this.activity, "86", TelLoginDialog.this.phoneInput.getText().toString(), "reg", new PayCallback() {
                    public void onSuccess(Object data) {
                        // The response data is cast to String and shown as a toast.
                        onCodeSent((String) data);
                    }
                    
                    public void onCodeSent(String message) {
                        ToastUtil.show(TelLoginDialog.this.activity, message);
                        LoadingDialog.hideLoading();
                    }
                    
                    public void onError(int code, String msg, Exception e) {
                        ToastUtil.show(TelLoginDialog.this.activity, msg);
                        LoadingDialog.hideLoading();
                        // No code was sent: the button is free again
                        TelLoginDialog.this.codeTimer.cancel();
                        TelLoginDialog.this.codeTimer.onFinish();
                    }
                });
            }
        });
        this.loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checks run in the order phone, code, agreement. The first failure shows its
                // toast and nothing is sent.
                if (TextUtils.isEmpty(TelLoginDialog.this.phoneInput.getText().toString())) {
                    ToastUtil.show(TelLoginDialog.this.activity, ResourceUtil.getString(TelLoginDialog.this.activity, "yyj_sdk_phone_is_empty"));
                    return;
                }
                if (TextUtils.isEmpty(TelLoginDialog.this.codeInput.getText().toString())) {
                    ToastUtil.show(TelLoginDialog.this.activity, ResourceUtil.getString(TelLoginDialog.this.activity, "yyj_sdk_identifying_code_is_empty"));
                } else if (!TelLoginDialog.this.agreed) {
                    ToastUtil.show(TelLoginDialog.this.activity, ResourceUtil.getString(TelLoginDialog.this.activity, "yyj_sdk_please_consent_to_registration_agreement"));
                } else {
                    LoadingDialog.showLoading(TelLoginDialog.this.activity);
                    // The tip dialog is built with the phone number and shown. The parent login
                    // dialog's window is only hidden, not dismissed.
                    TelLoginDialog.this.phoneVerifyDialog = new LoadingTipDialog(TelLoginDialog.this.phoneInput.getText().toString());
                    TelLoginDialog.this.phoneVerifyDialog.setCallback(new LoadingTipDialog.ChangeCallback() {
                        @Override
                        public void onRetry() {
                            // Retry finishes the host activity and logs out through SdkManager.
                            // The login request is not repeated.
                            TelLoginDialog.this.activity.finish();
                            SdkManager.getInstance().logout();
                        }
                    });
                    TelLoginDialog.this.phoneVerifyDialog.show(TelLoginDialog.this.activity);
                    TelLoginDialog.this.parentDialog.getDialog().hide();
                    ApiClient.loginByPhone(TelLoginDialog.this.activity, TelLoginDialog.this.phoneInput.getText().toString(), TelLoginDialog.this.codeInput.getText().toString(), new HttpCallback() {
                        public void onSuccess(Object data) {
                            handleLoginResult((String) data);
                        }
                        
                        @Override
                        public void onError(int code, String msg, Exception e) {
                            // On failure the spinner is closed, the server message is toasted and
                            // the tip dialog switches to its retry state.
                            LoadingDialog.hideLoading();
                            ToastUtil.show(TelLoginDialog.this.activity, msg);
                            TelLoginDialog.this.phoneVerifyDialog.showRetry();
                        }
                        
                        public void handleLoginResult(String result) {
                            LoadingDialog.hideLoading();
                            try {
                                // A missing key or malformed JSON throws JSONException into the
                                // catch below. Values saved before the failing read stay in
                                // AccountPrefs.
                                JSONObject object = new JSONObject(result);
                                String cookiesStr = object.getString("cookies");
                                AccountPrefs.saveCookies(TelLoginDialog.this.activity, cookiesStr);
                                List<CookiesInfo> cookiesList = JsonUtil.parseList(cookiesStr, CookiesInfo.class);
                                String cookieString = "";
                                // Every cookie is appended as name=value;&, so cookies a=1 and
                                // auth_k=2 give "a=1;&auth_k=2;&". Any cookie whose name contains
                                // auth is also saved as the auth value, and the last such cookie
                                // wins.
                                for (CookiesInfo cookie : cookiesList) {
                                    if (cookie.getName().contains("auth")) {
                                        AccountPrefs.saveAuth(TelLoginDialog.this.activity, cookie.getValue());
                                    }
                                    cookieString += cookie.getName() + "=" + cookie.getValue() + ";&";
                                }
                                AccountPrefs.saveCookieString(TelLoginDialog.this.activity, cookieString);
                                String userInfoStr = object.getString("userInfo");
                                // userInfo is read as text and parsed into its own object. Each
                                // field read below must be present, or getString throws.
                                JSONObject userInfoObj = new JSONObject(userInfoStr);
                                String uid = userInfoObj.getString("uid");
                                String realName = userInfoObj.getString("realName");
                                String idCard = userInfoObj.getString("idCard");
                                String age = userInfoObj.getString("age");
                                String phone = userInfoObj.getString("telphone");
                                AccountPrefs.saveUid(TelLoginDialog.this.activity, uid);
                                // The typed phone number becomes the stored user name and
                                // credentials, with an empty password, and auto-login is switched
                                // off.
                                AccountPrefs.saveUserName(TelLoginDialog.this.activity, TelLoginDialog.this.phoneInput.getText().toString());
                                AccountPrefs.savePassword(TelLoginDialog.this.activity, "");
                                AccountPrefs.setLoggedIn(TelLoginDialog.this.activity, true);
                                AccountPrefs.setAutoLogin(TelLoginDialog.this.activity, false);
                                AccountPrefs.saveCredentials(TelLoginDialog.this.activity, TelLoginDialog.this.phoneInput.getText().toString(), "");
                                // The per-user values below are keyed by AccountPrefs.getUserName,
                                // read after the phone was saved as the user name. An empty
                                // telphone marks the phone unbound, and an empty idCard marks
                                // real-name verification as not done.
                                if (TextUtils.isEmpty(phone)) {
                                    AccountPrefs.setPhoneBound(TelLoginDialog.this.activity, false, AccountPrefs.getUserName(TelLoginDialog.this.activity));
                                } else {
                                    AccountPrefs.setPhoneBound(TelLoginDialog.this.activity, true, AccountPrefs.getUserName(TelLoginDialog.this.activity));
                                }
                                if (TextUtils.isEmpty(idCard)) {
                                    AccountPrefs.setRealNameVerified(TelLoginDialog.this.activity, false, AccountPrefs.getUserName(TelLoginDialog.this.activity));
                                } else {
                                    AccountPrefs.setRealNameVerified(TelLoginDialog.this.activity, true, AccountPrefs.getUserName(TelLoginDialog.this.activity));
                                }
                                AccountPrefs.saveRealName(TelLoginDialog.this.activity, realName, AccountPrefs.getUserName(TelLoginDialog.this.activity));
                                AccountPrefs.saveIdCard(TelLoginDialog.this.activity, idCard, AccountPrefs.getUserName(TelLoginDialog.this.activity));
                                AccountPrefs.saveAge(TelLoginDialog.this.activity, age, AccountPrefs.getUserName(TelLoginDialog.this.activity));
                                AccountPrefs.savePhone(TelLoginDialog.this.activity, phone, AccountPrefs.getUserName(TelLoginDialog.this.activity));
                                // The SDK is marked logged in and the login listener is notified
                                // before the activity closes.
                                SdkCenter.getInstance().loggedIn = true;
                                SdkCenter.getInstance().getLoginListener().onSuccess();
                                // The activity is finished after a 1500 ms delay rather than at
                                // once.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        TelLoginDialog.this.activity.finish();
                                    }
                                }, 1500);
                            } catch (JSONException e) {
                                // A parse failure closes the activity immediately and passes the
                                // exception text to the login listener's onError.
                                e.printStackTrace();
                                TelLoginDialog.this.activity.finish();
                                SdkCenter.getInstance().getLoginListener().onError(e.toString());
                            }
                        }
                    });
                }
            }
        });
        this.phoneInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Hide the soft keyboard when Enter is released
                if (keyCode != KeyEvent.KEYCODE_ENTER || event.getAction() != KeyEvent.ACTION_UP) {
                    return false;
                }
                ((InputMethodManager) TelLoginDialog.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                // Returning true consumes the Enter release, while every other key passes through
                // unhandled.
                return true;
            }
        });
    }

    @Override
    public void initData() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown, so its ticks no longer touch the views of a destroyed page.
        codeTimer.cancel();
    }

    @Override
    public void onClick(View v) {
    
    }
}
