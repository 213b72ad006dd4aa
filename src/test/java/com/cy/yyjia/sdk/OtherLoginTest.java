/*
 * Tests the logins that skip the password form: the platform app, a helper app reached by activity
 * result, resetting a forgotten password by phone code, and automatic login with the stored auth
 * on the next app start. Installed apps are faked with shadow package entries. restart clears the
 * SdkCenter singleton and builds a new MainActivity over the preferences kept from before.
 * Server-side setup calls server.api directly. The change-account test holds the server's monitor
 * so the auth answer waits while the test presses the button.
 */
package com.cy.yyjia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.cy.yyjia.sdk.activity.AppLoginActivity;
import com.cy.yyjia.sdk.activity.LoginActivity;
import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.center.SdkManager;
import com.cy.yyjia.sdk.config.AppConfig;
import com.cy.yyjia.sdk.data.AccountPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


/** Jobs 7-10: platform app, WeChat helper, forgotten password, auto-login. */
public class OtherLoginTest extends AppTestBase {

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void platformAppLaunchedWhenInstalledElseInstallTip() {
        FragmentActivity login = openLoginScreen();
        View page = loginPage(login, 0);
        clickIn(page, "btn_app_login");
        // Without the platform package, the button only shows AppConfig.installTip. Once the
        // package is installed, it starts that app's MainActivity and finishes the login screen.
        assertEquals(AppConfig.installTip, ShadowToast.getTextOfLatestToast());

        install("com.cy.yyjia.mediator");
        clickIn(page, "btn_app_login");
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals("com.cy.yyjia.mediator.activity.MainActivity", intent.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    private Intent appLoginExtras(String name) {
        // The extras the platform app hands back; cookie is a JSON array of name/value pairs.
        return new Intent(app, AppLoginActivity.class).putExtra("userName", name).putExtra("userId", "77")
                .putExtra("phone", "13900000001").putExtra("idCard", "").putExtra("realName", "李四").putExtra("age", "")
                .putExtra("cookie", "[{\"name\":\"yyj_auth\",\"value\":\"tok77\"},{\"name\":\"yyj_uid\",\"value\":\"77\"}]");
    }

    @Test
    public void platformAppHandsTheLoginBack() {
        startApp(true, true);
        Robolectric.buildActivity(AppLoginActivity.class, appLoginExtras("platform1")).setup();
        waitUntil(() -> gameView() != null);
        assertEquals("tok77", AccountPrefs.getAuth(app));
        // Each cookie is stored as name=value followed by ";&", so the two entries give
        // "yyj_auth=tok77;&yyj_uid=77;&".
        assertEquals("yyj_auth=tok77;&yyj_uid=77;&", AccountPrefs.getCookieString(app));
        assertEquals("platform1", AccountPrefs.getUserName(app));
        assertEquals("13900000001", SdkCenter.getInstance().getPhone());
        assertEquals("李四", SdkCenter.getInstance().getRealName());
    }

    @Test
    public void weChatHelperResultLogsIn() {
        install(AppConfig.mediatorPackage);
        FragmentActivity login = openLoginScreen();
        View page = loginPage(login, 0);
        clickIn(page, "btn_wechat_login");
        // The helper is started for a result with way=weixin; receiveResult then feeds its answer
        // back to the login activity.
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals("weixin", request.getStringExtra("way"));

        String uid = unique("wx");
        Intent result = new Intent().putExtra("action", "onComplete").putExtra("uid", uid).putExtra("openid", "o1")
                .putExtra("unionid", "u1").putExtra("name", "nick").putExtra("iconurl", "");
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, result);
        waitUntil(() -> gameView() != null);
        // The stored user name is the uid prefixed with "wx_", and auto-login is switched on.
        assertEquals("wx_" + uid, AccountPrefs.getUserName(app));
        assertTrue(AccountPrefs.isAutoLogin(app));

        // After logout, the new login screen must stay open without the change-account dialog, so
        // auto-login is not tried again.
        SdkManager.getInstance().logout();
        FragmentActivity again = startNext(LoginActivity.class);
        loginPage(again, 2);
        assertFalse(dialogShowing("btn_change"));
        assertFalse(again.isFinishing());
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        String name = account("old123");
        String phone = "137" + (10000000 + System.nanoTime() % 89999999);
        // The phone must be bound to the account on the server before the reset can find it.
        bindOnServer(name, "old123", phone);

        FragmentActivity login = openLoginScreen();
        clickIn(loginPage(login, 2), "tv_forgetpassword");
        // click acts on the newest showing dialog that has the id, here the reset-password dialog
        // opened from the password page.
        click("btn_save");
        assertEquals(string("yyj_sdk_phone_is_empty"), ShadowToast.getTextOfLatestToast());

        ((android.widget.TextView) dialogView("et_tel")).setText(phone);
        click("btn_send_code");
        waitUntil(() -> server.codeFor(phone) != null);
        click("btn_save");
        assertEquals(string("yyj_sdk_identifying_code_is_empty"), ShadowToast.getTextOfLatestToast());
        ((android.widget.TextView) dialogView("et_identifying_code")).setText(server.codeFor(phone));
        ((android.widget.TextView) dialogView("et_password")).setText("new456");
        click("btn_save");
        waitForToast(string("yyj_sdk_reset_password_success"));
        assertTrue(login.isFinishing());

        FragmentActivity again = startNext(LoginActivity.class);
        View page = loginPage(again, 2);
        type(page, "et_account", name);
        type(page, "et_password", "new456");
        clickIn(page, "btn_login");
        waitUntil(() -> gameView() != null);
    }

    private void bindOnServer(String name, String password, String phone) throws Exception {
        // The token is the value of the first cookie in the login answer's data.
        String token = server.api("login", form("type", "account", "userName", name, "password", password))
                .getJSONObject("data").getJSONArray("cookies").getJSONObject(0).getString("value");
        server.api("captcha", form("phone", phone));
        // Binds the phone with the token and the code the captcha call made the server issue.
        server.api("user", form("token", token, "phone", phone, "code", server.codeFor(phone)));
    }

    @Test
    public void nextStartLogsInWithTheStoredAuth() throws Exception {
        String uid = unique("a");
        weChatLogin(uid);
        main.pause().stop().destroy();

        // restart(true) builds the activity without holding the server, so the init config and the
        // stored-auth login are answered normally.
        restart(true);
        waitUntil(() -> gameView() != null);
        assertEquals("wx_" + uid, SdkCenter.getInstance().getAccount());
        assertFalse(dialogShowing("btn_change"));
    }

    @Test
    public void changeAccountDuringAutoLoginOpensLoginScreen() throws Exception {
        weChatLogin(unique("a"));
        main.pause().stop().destroy();

        // the server answers the init config, then holds the auth answer while the button is pressed
        restart(false);
        // Busy-waits until the main looper has work queued, the init config answer, before the
        // test takes the server's monitor.
        while (shadowOf(android.os.Looper.getMainLooper()).isIdle()) {
            Thread.yield();
        }
        synchronized (server) {
            // Steps one task at a time while holding the monitor, so the change button is pressed
            // before the held auth answer can arrive.
            stepUntil(() -> dialogShowing("btn_change"));
            click("btn_change");
        }
        // Pressing change clears the logged-in flag and opens the login screen.
        assertFalse(AccountPrefs.isLoggedIn(app));
        startNext(LoginActivity.class);
    }

    private void weChatLogin(String uid) {
        install(AppConfig.mediatorPackage);
        FragmentActivity login = openLoginScreen();
        clickIn(loginPage(login, 0), "btn_wechat_login");
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("action", "onComplete").putExtra("uid", uid));
        waitUntil(() -> gameView() != null);
    }

    // the next start of the app: a new SDK instance over the stored preferences
    private void restart(boolean answered) throws Exception {
        // A fresh SdkCenter with the same preferences, as on a new start of the app.
        resetSdkCenter();
        main = Robolectric.buildActivity(com.cy.yyjia.mobilegameh5.sdk5144.MainActivity.class);
        if (answered) {
            main.setup();
        } else {
            // Holding the monitor during setup delays the server's answers for as long as the
            // block lasts.
            synchronized (server) {
                main.setup();
            }
        }
    }

    @Test
    public void refusedAuthOpensLoginScreen() {
        // Preferences set as after an earlier login, but with a token the server does not know.
        AccountPrefs.setLoggedIn(app, true);
        AccountPrefs.setAutoLogin(app, true);
        AccountPrefs.saveAuth(app, "unknown-token");
        AccountPrefs.saveCredentials(app, "wx_someone", "");
        startApp(true, true);
        loginPage(startNext(LoginActivity.class), 2);
        // The refused auth opens the login screen with no toast, clears the logged-in flag and
        // stores an empty auth.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertFalse(AccountPrefs.isLoggedIn(app));
        assertEquals("", AccountPrefs.getAuth(app));
    }
}
