/*
 * Runs quick registration. At setup it fetches the init config to fill in a suggested account
 * name, and it presets the password according to the config's autoPass value. Registration goes
 * through requestLogin with type "quickreg" once the input passes the checks and the agreement box
 * is ticked. A success is stored exactly like a password login and the activity closes after 1.5
 * seconds. The agreement and privacy links open WebViewActivity with URLs from the config.
 */
package com.cy.yyjia.sdk.dialog;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.yyjia.sdk.activity.WebViewActivity;
import com.cy.yyjia.sdk.data.AccountPrefs;
import com.cy.yyjia.sdk.data.ApiClient;
import com.cy.yyjia.sdk.data.InitInfoParser;
import com.cy.yyjia.sdk.bean.CookiesInfo;
import com.cy.yyjia.sdk.bean.SdkInitInfo;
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

public class QuickRegisterDialog extends BaseFragment implements View.OnClickListener {

    private EditText etAccount;
    private EditText etPassword;
    private Button btnRegister;
    private ImageView ivReadAgreement;
    private TextView tvAgreement;
    private TextView tvPrivacy;
    /**
     * Starts false, so the user must tap the checkbox at least once; each tap flips it and swaps
     * the icon.
     */
    private boolean isReadAgreement;
    /**
     * Set only when the init config request succeeds.
     */
    private SdkInitInfo initInfo;

    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayoutId(context, "yyj_sdk_dialog_quick_register");
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {
        etAccount = rootView.findViewById(ResourceUtil.getId(activity, "et_account"));
        etPassword = rootView.findViewById(ResourceUtil.getId(activity, "et_password"));
        btnRegister = rootView.findViewById(ResourceUtil.getId(activity, "btn_register"));
        ivReadAgreement = rootView.findViewById(ResourceUtil.getId(activity, "iv_read_agreement"));
        tvAgreement = rootView.findViewById(ResourceUtil.getId(activity, "tv_agreement"));
        tvPrivacy = rootView.findViewById(ResourceUtil.getId(activity, "tv_privacy"));

        // The views are bound before the request so its callback can write to etAccount; both
        // callbacks hide the loading indicator.
        LoadingDialog.showLoading(activity);
        ApiClient.getInitConfig(activity, new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                handleInitInfo((String) result);
            }

            public void handleInitInfo(String result) {
                LoadingDialog.hideLoading();
                // The suggested name is taken from getBaseInfo().getQuickName(), and the cursor is
                // moved to the end of it.
                initInfo = InitInfoParser.parse(result);
                String quickName = initInfo.getBaseInfo().getQuickName();
                etAccount.setText(quickName);
                etAccount.setSelection(etAccount.getText().length( ));
            }

            @Override
            public void onError(int errCode, String errMsg, Exception exception) {
                // On failure the account field keeps its laid-out value and the user types a name.
                LoadingDialog.hideLoading();
            }
        });
        // Only the exact, case-sensitive value "yes" fills in the fixed default password; any
        // other value leaves the field empty.
        if(SdkManager.getInstance().getConfigInfo().getAutoPass().equals("yes")){
            etPassword.setText("123456");
        }else{
            etPassword.setText("");
        }

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: account format, empty password, password format,
                // agreement. The first failure shows its toast and stops, so one message appears
                // at a time, and an empty password gets its own tip before the format check.
                if (!AppUtils.isValidAccount(etAccount.getText().toString())) {
                    ToastUtil.showToast(activity, ResourceUtil.getString(activity, "yyj_sdk_common_account_input_tip"));
                    return;
                }
                if (TextUtils.isEmpty(etPassword.getText().toString())) {
                    ToastUtil.showToast(activity, ResourceUtil.getString(activity, "yyj_sdk_input_password"));
                    return;
                }
                if (!AppUtils.isValidPassword(etPassword.getText().toString())) {
                    ToastUtil.showToast(activity, ResourceUtil.getString(activity, "yyj_sdk_password_input_tip"));
                    return;
                }
                if (isReadAgreement == false) {
                    ToastUtil.showToast(activity, ResourceUtil.getString(activity, "yyj_sdk_please_consent_to_registration_agreement"));
                    return;
                }
                LoadingDialog.showLoading(activity);
                // Uses the login endpoint with "quickreg" as the type, sending the field values as
                // they are at click time.
                ApiClient.requestLogin(activity, etAccount.getText().toString(), etPassword.getText().toString(),
                        "quickreg", "", "", "", "", "", new HttpCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                handleResponse((String) result);
                            }

                            public void handleResponse(String result) {
                                LoadingDialog.hideLoading();
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // A missing key makes getString throw, which leads to the
                                    // catch branch.
                                    String cookies = jsonObject.getString("cookies");
                                    AccountPrefs.saveCookies(activity, cookies);
                                    List<CookiesInfo> cookiesInfoList = JsonUtil.parseList(cookies, CookiesInfo.class);
                                    String cookieString = "";
                                    for (CookiesInfo cookiesInfo : cookiesInfoList) {
                                        if (cookiesInfo.getName().contains("auth")) {
                                            AccountPrefs.saveAuth(activity, cookiesInfo.getValue());
                                        }
                                        // Builds "name=value;&" per cookie; for example auth=a1
                                        // and sid=s2 give "auth=a1;&sid=s2;&". The last cookie
                                        // whose name contains "auth" sets the auth value.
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
                                    // The name and password are read from the fields again when
                                    // the response arrives, not taken from the values captured at
                                    // click time.
                                    AccountPrefs.saveUserName(activity, etAccount.getText().toString());
                                    AccountPrefs.savePassword(activity, etPassword.getText().toString());
                                    //设置登录状态
                                    AccountPrefs.setLoggedIn(activity, true);
                                    // Auto-login is left off, so the login page does not sign in
                                    // by itself on its next setup.
                                    AccountPrefs.setAutoLogin(activity, false);
                                    AccountPrefs.saveCredentials(activity, etAccount.getText().toString(), etPassword.getText().toString());

                                    // The flags are true only when telphone or idCard is a
                                    // non-empty string.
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
                                    // The flag is set before the listener runs, so the listener
                                    // sees a logged-in state.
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
                                    // On a parse failure the activity closes at once and the
                                    // listener gets the exception text.
                                    e.printStackTrace();
                                    // 关闭弹窗
                                    activity.finish();
                                    SdkCenter.getInstance().getLoginListener().onError(e.toString());
                                }
                            }

                            @Override
                            public void onError(int errCode, String errMsg, Exception exception) {
                                // On failure only a toast is shown and loading is hidden. The page
                                // stays open for another try, no stored state changes and the
                                // login listener is not called.
                                ToastUtil.showToast(activity, errMsg);
                                LoadingDialog.hideLoading();
                            }
                        });
            }
        });
        ivReadAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isReadAgreement) {
                    ivReadAgreement.setImageResource(ResourceUtil.getDrawableId(activity, "yyj_sdk_ic_uncheck_new"));
                    isReadAgreement = false;
                } else {
                    ivReadAgreement.setImageResource(ResourceUtil.getDrawableId(activity, "yyj_sdk_ic_check_new"));
                    isReadAgreement = true;
                }
            }
        });
        // The title comes from a string resource and the URL is read from the config on each tap.
        tvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("title", ResourceUtil.getString(activity, "yyj_sdk_registration_agreement"));
                intent.putExtra("url", SdkManager.getInstance().getConfigInfo().getAgreementUrl());
                activity.startActivity(intent);
            }
        });
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //注册隐私政策
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("title", ResourceUtil.getString(activity, "yyj_sdk_registration_privacy"));
                intent.putExtra("url", SdkManager.getInstance().getConfigInfo().getPrivacyPolicyUrl());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {

    }

    /**
     * Required by the interface this class implements; every click is handled by the anonymous
     * listeners set in initListener.
     */
    @Override
    public void onClick(View v) {

    }
}
