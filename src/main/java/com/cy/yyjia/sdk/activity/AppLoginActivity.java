/*
 * Takes a finished login from intent extras and stores it in AccountPrefs: raw cookies, an auth
 * value, a cookie string, uid, user name and login flags, plus phone, real-name, ID card and age
 * data keyed by the saved user name. It then sets SdkCenter's loggedIn, fires the login listener's
 * onSuccess and closes itself 1500 ms later. Back presses are ignored in the meantime.
 */
package com.cy.yyjia.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.cy.yyjia.sdk.bean.CookiesInfo;
import com.cy.yyjia.sdk.dialog.LoginDialog;
import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.data.AccountPrefs;
import com.cy.yyjia.sdk.utils.JsonUtil;

public class AppLoginActivity extends FragmentActivity {

    private LoginDialog loginDialog;
    private AppLoginActivity mActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        if (getIntent() != null) {
            String userName = getIntent().getStringExtra("userName");
            String userId = getIntent().getStringExtra("userId");
            String phone = getIntent().getStringExtra("phone");
            String idCard = getIntent().getStringExtra("idCard");
            String realName = getIntent().getStringExtra("realName");
            String age = getIntent().getStringExtra("age");
            String cookies = getIntent().getStringExtra("cookie");

            AccountPrefs.saveCookies(mActivity, cookies);
            String cookie = "";
            for(CookiesInfo cookiesInfo : JsonUtil.parseList(cookies, CookiesInfo.class)){
                // Any cookie whose name contains "auth" is stored as the auth value; if several
                // match, the last one wins.
                if(cookiesInfo.getName().contains("auth")){
                    AccountPrefs.saveAuth(mActivity, cookiesInfo.getValue());
                }
                // Each cookie is appended as name=value;& so two cookies a=1 and b=2 give
                // "a=1;&b=2;&".
                cookie = cookie + cookiesInfo.getName() + "=" + cookiesInfo.getValue() + ";&";
            }
            AccountPrefs.saveCookieString(mActivity, cookie);

            AccountPrefs.saveUid(mActivity, userId);
            AccountPrefs.saveUserName(mActivity, userName);
            AccountPrefs.saveLoginType(mActivity, "");
            AccountPrefs.setLoggedIn(mActivity, true);
            AccountPrefs.setAutoLogin(mActivity, true);
            // No password arrives in the extras, so credentials are saved with an empty one.
            AccountPrefs.saveCredentials(mActivity, userName, "");

            // TextUtils.isEmpty treats a missing extra (null) and an empty string alike, so either
            // one marks the phone as not bound.
            if(TextUtils.isEmpty(phone)){
                // Per-account values are keyed by the user name read back from AccountPrefs, which
                // was saved just above.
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

            // loggedIn is set before the listener fires, so SdkCenter already counts as logged in
            // during onSuccess.
            SdkCenter.getInstance().loggedIn = true;
            SdkCenter.getInstance().getLoginListener().onSuccess();
            // The Handler is created on the main thread in onCreate, so finish runs there after
            // 1500 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mActivity.finish();
                }
            }, 1500);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back presses do nothing; the activity closes only through the delayed finish.
        return;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
