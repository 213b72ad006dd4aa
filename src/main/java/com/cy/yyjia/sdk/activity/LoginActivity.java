/*
 * Shows the SDK's login dialog and completes third-party sign-in. A third-party flow returns to
 * onActivityResult with request code 1000. An "onComplete" action with RESULT_OK and a non-empty
 * uid goes to ApiClient.requestLogin. Its JSON response fills AccountPrefs the same way
 * AppLoginActivity does, then the login listener fires and the activity closes 1500 ms later. Any
 * other action shows the dialog again, and a failed request hides loading, reports the error and
 * closes the activity. Back presses do nothing.
 */
package com.cy.yyjia.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;

import com.cy.yyjia.sdk.config.LoginConsts;
import com.cy.yyjia.sdk.bean.CookiesInfo;
import com.cy.yyjia.sdk.dialog.LoadingDialog;
import com.cy.yyjia.sdk.dialog.LoginDialog;
import com.cy.yyjia.sdk.http.callback.HttpCallback;
import com.cy.yyjia.sdk.data.ApiClient;
import com.cy.yyjia.sdk.data.AccountPrefs;
import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.utils.JsonUtil;
import com.cy.yyjia.sdk.utils.LogUtil;
import com.cy.yyjia.sdk.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FragmentActivity {

    private LoginDialog loginDialog;
    private LoginActivity mActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // Requested before any content is attached, which the platform requires for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A turned screen brings the login dialog back by itself: it is shown once
        loginDialog = (LoginDialog) getSupportFragmentManager().findFragmentByTag("loginDialog");
        if (loginDialog == null) {
            loginDialog = new LoginDialog(mActivity);
            loginDialog.show(getSupportFragmentManager(), "loginDialog");
        }
    }

    /**
     * Lets other code close the dialog through its dismissSafely; does nothing when no dialog was
     * created.
     */
    public void dismissDialog() {
        if (loginDialog != null) {
            this.loginDialog.dismissSafely();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1000 is handled. This path expects non-null data carrying an "action"
        // extra, and it hides loading whichever action came back.
        if (requestCode == 1000) {
            String action = data.getStringExtra("action");
            LoadingDialog.hideLoading();
            if (action.equals("onComplete")) {
                //第三方登录成功
                thirdPartyLogin(requestCode, resultCode ,data);
            } else {
                // Any action other than onComplete brings the login dialog back. It is shown
                // through a transaction when the tagged fragment is still added, and otherwise
                // shown anew under the same tag.
                if(getSupportFragmentManager().findFragmentByTag("loginDialog").isAdded()){
                    FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
                    beginTransaction.show(this.loginDialog);
                    beginTransaction.commit();
                }else{
                    loginDialog.show(getSupportFragmentManager(), "loginDialog");
                }
            }
        }
    }

    //第三方登录
    private void thirdPartyLogin(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; other result codes leave the activity as it is, with loading
        // already hidden by the caller.
        if (resultCode == RESULT_OK) {
            final String action = data.getStringExtra("action");
            final String uid = data.getStringExtra("uid");
            String openid = data.getStringExtra("openid");
            String unionid = data.getStringExtra("unionid");
            String headimgurl = data.getStringExtra("iconurl");
            String username = data.getStringExtra("name");
            try {
                // Both the password and the user name come from the URL-encoded uid. For example,
                // a uid "a b" encodes to "a+b", giving password "a+b" and user name "wx_a+b".
                final String password = URLEncoder.encode(uid, "UTF-8");
                final String userName = "wx_" + URLEncoder.encode(uid, "UTF-8");
                if (!"onComplete".equals(action)) {
                    LoadingDialog.hideLoading();
                    mActivity.finish();
                }else {
                    // An empty uid cannot log in, so loading is hidden and the activity closes
                    // without a request.
                    if (!TextUtils.isEmpty(uid)) {
                        if (action.equals("onComplete")) {
                            // The request sends the same user name and password built above, plus
                            // the uid, openid, unionid, display name and icon URL from the result,
                            // tagged with LoginConsts.WX_LOGIN_TYPE.
                            ApiClient.requestLogin(mActivity, "wx_" + URLEncoder.encode(uid, "UTF-8"), URLEncoder.encode(uid, "UTF-8"), LoginConsts.WX_LOGIN_TYPE, uid, openid, unionid, username, headimgurl,new HttpCallback<String>() {
                                @Override
                                public void onSuccess(String response) {
                                    try {
                                        JSONObject object = new JSONObject(response);
                                        // getString throws JSONException when a key is missing.
                                        // Control then goes to the catch below, where the activity
                                        // finishes and the listener gets onError instead of
                                        // onSuccess.
                                        final String cookies = object.getString("cookies");
                                        AccountPrefs.saveCookies(mActivity, cookies);
                                        String cookie = "";
                                        for(CookiesInfo cookiesInfo : JsonUtil.parseList(cookies, CookiesInfo.class)){
                                            // As in AppLoginActivity, the last cookie whose name
                                            // contains "auth" becomes the stored auth value, and
                                            // every cookie is appended as name=value;&.
                                            if(cookiesInfo.getName().contains("auth")){
                                                AccountPrefs.saveAuth(mActivity, cookiesInfo.getValue());
                                            }
                                            cookie = cookie + cookiesInfo.getName() + "=" + cookiesInfo.getValue() + ";&";
                                        }

                                        AccountPrefs.saveCookieString(mActivity, cookie);


                                        // userInfo is itself a JSON string inside the response, so
                                        // it is parsed a second time to read uid, real name, ID
                                        // card, age and telphone.
                                        String info = object.getString("userInfo");
                                        JSONObject jsonObject = new JSONObject(info);
                                        String userId = jsonObject.getString("uid");
                                        String realName = jsonObject.getString("realName");
                                        String idCard = jsonObject.getString("idCard");
                                        String age = jsonObject.getString("age");
                                        String phone = jsonObject.getString("telphone");

                                        AccountPrefs.saveUid(mActivity, userId);
                                        AccountPrefs.saveUserName(mActivity, userName);
                                        AccountPrefs.saveLoginType(mActivity, "");
                                        AccountPrefs.setLoggedIn(mActivity, true);
                                        AccountPrefs.setAutoLogin(mActivity, true);
                                        // Unlike AppLoginActivity, credentials are saved with the
                                        // encoded uid as the password.
                                        AccountPrefs.saveCredentials(mActivity, userName, password);

                                        // An empty telphone marks the phone as not bound, and an
                                        // empty idCard below marks real-name verification false.
                                        // Both are keyed by the user name just saved.
                                        if(TextUtils.isEmpty(phone)){
                                            AccountPrefs.setPhoneBound(mActivity, false, AccountPrefs.getUserName(mActivity));
                                        }else{
                                            AccountPrefs.setPhoneBound(mActivity, true, AccountPrefs.getUserName(mActivity));
                                        }

                                        if(TextUtils.isEmpty(idCard)){
                                            AccountPrefs.setRealNameVerified(mActivity,false, AccountPrefs.getUserName(mActivity));
                                        }else{
                                            AccountPrefs.setRealNameVerified(mActivity,true, AccountPrefs.getUserName(mActivity));
                                        }

                                        AccountPrefs.saveRealName(mActivity, realName, AccountPrefs.getUserName(mActivity));
                                        AccountPrefs.saveIdCard(mActivity, idCard, AccountPrefs.getUserName(mActivity));
                                        AccountPrefs.saveAge(mActivity, age, AccountPrefs.getUserName(mActivity));
                                        AccountPrefs.savePhone(mActivity, phone, AccountPrefs.getUserName(mActivity));

                                        // loggedIn is set before onSuccess fires, and finish is
                                        // delayed 1500 ms on the main thread.
                                        SdkCenter.getInstance().loggedIn = true;
                                        SdkCenter.getInstance().getLoginListener().onSuccess();
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mActivity.finish();
                                            }
                                        }, 1500);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        mActivity.finish();
                                        SdkCenter.getInstance().getLoginListener().onError(e.toString());
                                    }

                                    // Runs after both a parsed response and a caught
                                    // JSONException, so loading is hidden in either case.
                                    LoadingDialog.hideLoading();
                                }

                                @Override
                                public void onError(int code, String msg, Exception e) {
                                    SdkCenter.getInstance().getLoginListener().onError(msg);
                                    ToastUtil.show(mActivity, msg);
                                    LoadingDialog.hideLoading();
                                    mActivity.finish();
                                }
                            });
                        }
                    } else {
                        LoadingDialog.hideLoading();
                        mActivity.finish();
                    }
                }
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported by Java, so this catch is not expected to run.
                e.printStackTrace();
            }

            // Logged on every RESULT_OK call, before the request's response has arrived.
            LogUtil.debug("thirdPartyLogin onComplete");
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            event.getRepeatCount();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Back presses do nothing, so the activity closes only through the login paths above.
        return;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
