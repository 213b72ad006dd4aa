/*
 * Tests the login screen's tabs: password, phone with code, and quick registration. Each test
 * drives the pages through loginPage, type and clickIn against server accounts and codes. Success
 * is judged by the game WebView appearing and by AccountPrefs. Refusals are judged by the latest
 * toast: either an SDK string resource checked at once after a click, or server text awaited with
 * waitForToast.
 */
package com.cy.yyjia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.cy.yyjia.sdk.center.SdkManager;
import com.cy.yyjia.sdk.data.AccountPrefs;
import com.cy.yyjia.sdk.dialog.LoginDialog;
import com.cy.yyjia.sdk.utils.ResourceUtil;
import com.tencent.smtt.sdk.CookieManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4-6: password, phone and quick-register login. */
public class LoginTest extends AppTestBase {

    @Test
    public void rightPasswordEntersTheGame() throws Exception {
        String name = account("abc123");
        openLoginScreen();
        // a turned screen: the system rebuilds the login screen with its dialog and pages
        started.recreate();
        FragmentActivity login = (FragmentActivity) started.get();
        // A single support fragment after recreation means the restored login dialog was not added
        // a second time.
        assertEquals(1, login.getSupportFragmentManager().getFragments().size());
        passwordLogin(login, name, "abc123");
        waitUntil(() -> gameView() != null);

        String gameUrl = SdkManager.getInstance().getGameUrl();
        assertEquals(gameUrl, gameView().getUrl());
        // The game URL must be loaded with a cookie whose yyj_auth equals the auth saved in
        // AccountPrefs.
        assertTrue(CookieManager.getInstance().getCookie(gameUrl).contains("yyj_auth=" + AccountPrefs.getAuth(app)));
        assertEquals(name, AccountPrefs.getUserName(app));
        assertTrue(AccountPrefs.isLoggedIn(app));
        // The login activity finishes only after a delay, so the clock is moved 1600 ms before
        // checking.
        idleFor(1600);
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginScreenHasFourTabsThatSwitchPages() {
        FragmentActivity login = openLoginScreen();
        com.flyco.tablayout.SlidingTabLayout tabs = login.getSupportFragmentManager().findFragmentByTag("loginDialog")
                .getView().findViewById(ResourceUtil.getId(app, "yyjia_sdk_loginTablayout"));
        assertEquals(4, tabs.getChildCount());
        assertEquals(string("yyj_sdk_login_phonelogin"), tabs.getTitleView(1).getText().toString());
        // The selected tab has no background; after switching to page 3, tab 3 loses its
        // background and tab 1 gains one.
        assertEquals(null, ((View) tabs.getTitleView(1).getParent()).getBackground());

        View page = loginPage(login, 3);
        assertTrue(page.findViewById(ResourceUtil.getId(app, "btn_register")).isShown());
        assertEquals(null, ((View) tabs.getTitleView(3).getParent()).getBackground());
        assertTrue(((View) tabs.getTitleView(1).getParent()).getBackground() != null);
    }

    @Test
    public void passwordLoginRefusals() throws Exception {
        String name = account("abc123");
        FragmentActivity login = openLoginScreen();
        View page = loginPage(login, 2);
        // An empty account is refused with a toast as soon as the button is pressed, which
        // assertEquals reads right away.
        type(page, "et_account", "");
        clickIn(page, "btn_login");
        assertEquals(string("yyj_sdk_user_name_is_empty"), ShadowToast.getTextOfLatestToast());

        type(page, "et_account", name);
        // A two-character password is refused by the page with the input-tip toast.
        type(page, "et_password", "12");
        clickIn(page, "btn_login");
        assertEquals(string("yyj_sdk_password_input_tip"), ShadowToast.getTextOfLatestToast());

        type(page, "et_password", "wrong99");
        clickIn(page, "btn_login");
        // The wrong password is refused by the server, so its text is awaited. The login dialog
        // stays open and nothing is stored as logged in.
        waitForToast("密码错误");
        assertFalse(AccountPrefs.isLoggedIn(app));
        assertTrue(((LoginDialog) login.getSupportFragmentManager().findFragmentByTag("loginDialog")).getDialog().isShowing());
    }

    @Test
    public void phoneLoginWithItsCode() {
        FragmentActivity login = openLoginScreen();
        View page = loginPage(login, 1);
        clickIn(page, "btn_send_code");
        assertEquals(string("yyj_sdk_phone_is_empty"), ShadowToast.getTextOfLatestToast());

        // nanoTime % 89999999 lies in 0..89999998, so adding 10000000 gives eight digits from
        // 10000000 to 99999998, and the phone has 11 digits.
        String phone = "139" + (10000000 + System.nanoTime() % 89999999);
        type(page, "et_tel", phone);
        clickIn(page, "btn_send_code");
        // The code is read from the server once it has issued one for this phone, then typed into
        // the page.
        waitUntil(() -> server.codeFor(phone) != null);
        type(page, "et_identifying_code", server.codeFor(phone));
        clickIn(page, "btn_login");
        // With the code right but the agreement not ticked, login is refused before any request.
        assertEquals(string("yyj_sdk_please_consent_to_registration_agreement"), ShadowToast.getTextOfLatestToast());

        clickIn(page, "iv_read_agreement");
        clickIn(page, "btn_login");
        waitUntil(() -> gameView() != null);
        assertEquals(phone, AccountPrefs.getUserName(app));
        assertEquals(phone, com.cy.yyjia.sdk.center.SdkCenter.getInstance().getPhone());
        // the send-code countdown outlives the closed login screen
        idleFor(1600);
        started.pause().stop().destroy();
        // Advancing 60 s lets the countdown's remaining ticks run against the destroyed screen;
        // the test passes if none of them throws.
        idleFor(60000);
    }

    @Test
    public void wrongPhoneCodeShowsRetry() {
        FragmentActivity login = openLoginScreen();
        View page = loginPage(login, 1);
        type(page, "et_tel", "13800000000");
        type(page, "et_identifying_code", "000000");
        clickIn(page, "iv_read_agreement");
        clickIn(page, "btn_login");
        waitForToast("验证码错误");
        // After the failure, the loading hint is gone, the change button shows and the loading
        // icon has no animation.
        assertFalse(dialogShowing("tv_loading_hint"));
        assertEquals(View.VISIBLE, dialogView("btn_change").getVisibility());
        assertEquals(null, dialogView("iv_loading").getAnimation());
        assertTrue(gameView() == null);
    }

    @Test
    public void quickRegisterEntersTheGame() {
        FragmentActivity login = openLoginScreen();
        View page = loginPage(login, 3);
        TextView account = page.findViewById(ResourceUtil.getId(app, "et_account"));
        // The register page fills in a generated account name after a server answer, so the test
        // waits for it. With autoPass on, the password is preset to 123456.
        waitUntil(() -> account.getText().length() > 0);
        String name = account.getText().toString();
        assertEquals("123456", ((TextView) page.findViewById(ResourceUtil.getId(app, "et_password"))).getText().toString());

        clickIn(page, "btn_register");
        assertEquals(string("yyj_sdk_please_consent_to_registration_agreement"), ShadowToast.getTextOfLatestToast());
        clickIn(page, "iv_read_agreement");
        clickIn(page, "btn_register");
        waitUntil(() -> gameView() != null);
        assertEquals(name, AccountPrefs.getUserName(app));
    }

    @Test
    public void quickRegisterRefusesATakenName() throws Exception {
        String taken = account("abc123");
        FragmentActivity login = openLoginScreen();
        View page = loginPage(login, 3);
        TextView account = page.findViewById(ResourceUtil.getId(app, "et_account"));
        waitUntil(() -> account.getText().length() > 0);
        // The generated name must differ from the taken one, so typing the taken name over it
        // tests the server's refusal.
        assertNotEquals(taken, account.getText().toString());
        type(page, "et_account", taken);
        clickIn(page, "iv_read_agreement");
        clickIn(page, "btn_register");
        waitForToast("账号已被注册");
        assertFalse(AccountPrefs.isLoggedIn(app));
    }

    @Test
    public void defaultPasswordOffLeavesPasswordEmpty() {
        // With autoPass "no", the register page leaves the password field empty; the value is set
        // back to "yes" afterwards.
        server.config.put("autoPass", "no");
        FragmentActivity login = openLoginScreen();
        View page = loginPage(login, 3);
        assertEquals("", ((TextView) page.findViewById(ResourceUtil.getId(app, "et_password"))).getText().toString());
        server.config.put("autoPass", "yes");
    }
}
