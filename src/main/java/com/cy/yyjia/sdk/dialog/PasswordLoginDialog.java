/*
 * Signs a player in with an account name and password inside a parent login dialog, and signs in
 * on its own at setup when stored preferences say the account is remembered, auto-login is on and
 * the account was not cleared. initListener finds the views, fills both fields from AccountPrefs
 * and sends the login button to loginWithAccount. loginWithAccount checks the input, hides the
 * parent dialog behind a loading tip and posts the request. On success the response's cookies and
 * user profile go into AccountPrefs, the SdkCenter flag and login listener are updated, and the
 * activity closes after 1.5 seconds. On failure the parent dialog comes back and the stored
 * session values are blanked.
 */
package com.cy.yyjia.sdk.dialog;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cy.yyjia.sdk.data.AccountPrefs;
import com.cy.yyjia.sdk.data.ApiClient;
import com.cy.yyjia.sdk.bean.CookiesInfo;
import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.center.SdkManager;
import com.cy.yyjia.sdk.http.callback.HttpCallback;
import com.cy.yyjia.sdk.utils.AppUtils;
import com.cy.yyjia.sdk.utils.JsonUtil;
import com.cy.yyjia.sdk.utils.ResourceUtil;
import com.cy.yyjia.sdk.utils.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordLoginDialog extends BaseFragment {

    private EditText etAccount;
    private EditText etPassword;
    private TextView tvForgetPassword;
    private Button btnLogin;
    /**
     * Loading tip shown in place of the parent dialog while a request runs; a new one is built on
     * each login call.
     */
    private LoadingTipDialog accountDialog;
    /**
     * Parent dialog that is hidden during a request and shown again on failure.
     */
    private LoginDialog loginDialog;

    public PasswordLoginDialog(LoginDialog loginDialog) {
        this.loginDialog = loginDialog;
    }

    // The system recreates the page with this one, inside its login dialog
    public PasswordLoginDialog() {
    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayoutId(context, "yyj_sdk_dialog_password_login");
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {
        // Taken from the parent fragment here so a page built with the no-argument constructor
        // still has it before loginWithAccount uses it.
        loginDialog = (LoginDialog) getParentFragment();
        // Auto-login runs before the views are looked up; this works because loginWithAccount
        // reads only its arguments and stored preferences, not the input fields.
        if (AccountPrefs.isRemembered(activity) && AccountPrefs.isAutoLogin(activity) && !AccountPrefs.isAccountCleared(activity)) {
            loginWithAccount(AccountPrefs.getUserName(activity), AccountPrefs.getPassword(activity));
        }

        etAccount = rootView.findViewById(ResourceUtil.getId(context, "et_account"));
        etPassword = rootView.findViewById(ResourceUtil.getId(context, "et_password"));
        tvForgetPassword = rootView.findViewById(ResourceUtil.getId(context, "tv_forgetpassword"));
        btnLogin = rootView.findViewById(ResourceUtil.getId(context, "btn_login"));
        tvForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResetPasswordDialog resetPasswordDialog = new ResetPasswordDialog();
                resetPasswordDialog.showDialog(activity);
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithAccount(etAccount.getText().toString(),etPassword.getText().toString());
            }
        });

        // Both fields are filled from stored credentials unless the account is marked cleared; an
        // empty stored value leaves the field as laid out.
        if (!TextUtils.isEmpty(AccountPrefs.getUserName(activity))) {
            if (!AccountPrefs.isAccountCleared(activity)) {
                etAccount.setText(AccountPrefs.getUserName(activity));
            }
        }
        if (!TextUtils.isEmpty(AccountPrefs.getPassword(activity))) {
            if (!AccountPrefs.isAccountCleared(activity)) {
                etPassword.setText(AccountPrefs.getPassword(activity));
            }
        }
    }

    private void loginWithAccount(String account, String password) {
        // Any non-empty result from AppUtils.resolveMessage counts as a rejection, shows the
        // empty-name tip and sends no request.
        if (!TextUtils.isEmpty(AppUtils.resolveMessage(activity, account))) {
            ToastUtil.showToast(activity, ResourceUtil.getString(activity, "yyj_sdk_user_name_is_empty"));
            return;
        }
        if (!AppUtils.isValidPassword(password)) {
            ToastUtil.showToast(activity, ResourceUtil.getString(activity, "yyj_sdk_password_input_tip"));
            return;
        }

        // The tip shows the account being signed in.
        accountDialog = new LoadingTipDialog(account);

        accountDialog.setCallback(new LoadingTipDialog.ChangeCallback() {
            @Override
            public void onRetry() {
                // Retry abandons the attempt rather than resending it: the host activity finishes
                // and the SDK logs out.
                activity.finish();
                SdkManager.getInstance().logout();
            }
        });
        accountDialog.show(activity);
        // The parent is hidden, not dismissed, so onError can show the same dialog again.
        loginDialog.getDialog().hide();

        // "account" selects password login; the five empty strings fill the remaining arguments
        // that this login type leaves blank.
        ApiClient.requestLogin(activity, account, password, "account", "", "", "", "", "", new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }

            public void handleResponse(String result) {
                LoadingDialog.hideLoading();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws JSONException when a key is missing, so any absent field in
                    // the response or in userInfo ends in the catch branch below.
                    String cookies = jsonObject.getString("cookies");
                    AccountPrefs.saveCookies(activity, cookies);
                    List<CookiesInfo> cookiesInfoList = JsonUtil.parseList(cookies, CookiesInfo.class);
                    String cookieString = "";
                    for (CookiesInfo cookiesInfo : cookiesInfoList) {
                        if (cookiesInfo.getName().contains("auth")) {
                            AccountPrefs.saveAuth(activity, cookiesInfo.getValue());
                        }
                        // Each cookie adds "name=value;&"; for example auth=a1 then sid=s2 gives
                        // "auth=a1;&sid=s2;&". Any cookie whose name contains "auth" is also saved
                        // as the auth value, and if several match the last one wins.
                        cookieString = cookieString + cookiesInfo.getName() + "=" + cookiesInfo.getValue() + ";&";
                    }
                    AccountPrefs.saveCookieString(activity, cookieString);

                    String userInfo = jsonObject.getString("userInfo");
                    JSONObject object = new JSONObject(userInfo);
                    String uid = object.getString("uid");
                    String realName = object.getString("realName");
                    String idCard = object.getString("idCard");
                    String age = object.getString("age");
                    String telphone = object.getString("telphone");

                    AccountPrefs.saveUid(activity, uid);
                    // The per-user values below are keyed by AccountPrefs.getUserName, which is
                    // read only after this account name has been saved.
                    AccountPrefs.saveUserName(activity, account);
                    AccountPrefs.savePassword(activity, password);
                    //设置登录状态
                    AccountPrefs.setLoggedIn(activity, true);
                    // Auto-login is turned off after a login from this page, so the next setup
                    // does not sign in by itself unless the setting is turned on again.
                    AccountPrefs.setAutoLogin(activity, false);
                    AccountPrefs.saveCredentials(activity, account, password);

                    // The bound-phone and real-name flags depend only on whether telphone and
                    // idCard are empty strings; for example telphone "" stores false.
                    if (TextUtils.isEmpty(telphone)) {
                        AccountPrefs.setPhoneBound(activity, false, AccountPrefs.getUserName(activity));
                    } else {
                        AccountPrefs.setPhoneBound(activity, true, AccountPrefs.getUserName(activity));
                    }
                    if (TextUtils.isEmpty(idCard)) {
                        AccountPrefs.setRealNameVerified(activity, false, AccountPrefs.getUserName(activity));
                    } else {
                        AccountPrefs.setRealNameVerified(activity, true, AccountPrefs.getUserName(activity));
                    }
                    AccountPrefs.saveRealName(activity, realName, AccountPrefs.getUserName(activity));
                    AccountPrefs.saveIdCard(activity, idCard, AccountPrefs.getUserName(activity));
                    AccountPrefs.saveAge(activity, age, AccountPrefs.getUserName(activity));
                    AccountPrefs.savePhone(activity, telphone, AccountPrefs.getUserName(activity));
                    // The in-memory flag is set before the listener runs, so the listener sees a
                    // logged-in state.
                    SdkCenter.getInstance().loggedIn = true;
                    //回调登录成功
                    SdkCenter.getInstance().getLoginListener().onSuccess();
                    //关闭弹窗
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.finish();
                        }
                    }, 1500);
                } catch (JSONException e) {
                    // On a parse failure the activity closes at once instead of after the delay,
                    // and the listener receives the exception text.
                    e.printStackTrace();
                    // 关闭弹窗
                    activity.finish();
                    SdkCenter.getInstance().getLoginListener().onError(e.toString());
                }
            }

            @Override
            public void onError(int code, String msg, Exception e) {
                // On failure the listener and a toast get the server message, and the parent
                // dialog returns. The session is then reset by setting logged-in to false,
                // blanking the cookie string and auth value and clearing the SdkCenter flag, so no
                // earlier session stays marked active.
                SdkCenter.getInstance().getLoginListener().onError(msg);
                ToastUtil.showToast(activity, msg);
                accountDialog.dismiss();
                loginDialog.getDialog().show();
                AppUtils.hideKeyboard(activity);
                AccountPrefs.setLoggedIn(activity, false);
                //隐藏悬浮窗
                SdkManager.getInstance().hideFloatView(activity);
                AccountPrefs.saveCookieString(activity, "");
                AccountPrefs.saveAuth(activity, "");
                SdkCenter.getInstance().loggedIn = false;
            }
        });
    }

    @Override
    public void initData() {

    }
}
