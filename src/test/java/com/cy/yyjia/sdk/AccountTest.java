/*
 * Robolectric tests of the in-game account features. Each one drives the real SDK classes through
 * SdkManager and SdkCenter against the local SdkServer. Most tests first call inGame to log in and
 * enter the game. They then press dialog buttons by id name with helpers inherited from
 * AppTestBase, and check AccountPrefs, the latest toast and which dialogs or fragments are
 * showing. The server.api calls talk to the server directly, acting as a second client, to change
 * an account's state without the app knowing before a login check runs.
 */
package com.cy.yyjia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cy.yyjia.sdk.activity.LoginActivity;
import com.cy.yyjia.sdk.adapter.SubsidiaryAccountAdapter;
import com.cy.yyjia.sdk.bean.SubsidiaryInfo;
import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.center.SdkManager;
import com.cy.yyjia.sdk.data.AccountPrefs;
import com.cy.yyjia.sdk.dialog.BindPhoneDialog;
import com.cy.yyjia.sdk.dialog.LogoutDialog;
import com.cy.yyjia.sdk.dialog.NoticeDialog;
import com.cy.yyjia.sdk.dialog.PortraitWebDialog;
import com.cy.yyjia.sdk.listener.ExitGameListener;
import com.cy.yyjia.sdk.utils.ResourceUtil;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


/** Jobs 14-23: logout, exit, sub-accounts, real name, phone, notice, coupon, login check, account center, getters. */
public class AccountTest extends AppTestBase {
    /**
     * ID numbers the tests hand to the server's real-name check: realNameVerification expects
     * ADULT_ID to pass and store an age of at least 76, and the minor test expects CHILD_ID to end
     * the day's play.
     */
    private static final String ADULT_ID = "11010519491231002X";
    private static final String CHILD_ID = "110105201501010017";

    /**
     * Every account here uses the password abc123, which loginCheckEndsRevokedSessions reuses to
     * log the same account in again from the server side.
     */
    private String inGame() throws Exception {
        String name = account("abc123");
        enterGame(name, "abc123");
        return name;
    }

    /**
     * Writes straight into the field of a shown dialog; no key events or focus changes are sent.
     */
    private void setText(String idName, String text) {
        ((TextView) dialogView(idName)).setText(text);
    }

    @Test
    public void logoutReturnsToLoginScreen() throws Exception {
        String name = inGame();
        SdkManager.getInstance().logout();
        // Logout clears the logged-in flag, hides the old game page rather than removing it at
        // once, and shows the splash again.
        assertFalse(AccountPrefs.isLoggedIn(app));
        WebView old = gameView();
        assertEquals(View.GONE, old.getVisibility());
        assertEquals(View.VISIBLE, main.get().findViewById(ResourceUtil.getId(app, "iv_splash")).getVisibility());
        // startNext takes the LoginActivity that logout launched; logging in again with the same
        // name loads a new game page.
        passwordLogin(startNext(LoginActivity.class), name, "abc123");
        // the new game page takes the old one's place
        waitUntil(() -> gameView() != old);
        // Exactly one child: the new page takes the old one's place instead of stacking on top of
        // it.
        assertEquals(1, ((ViewGroup) main.get().findViewById(ResourceUtil.getId(app, "fl_content"))).getChildCount());
    }

    @Test
    public void logoutDialogButtons() throws Exception {
        inGame();
        // One-element arrays let the lambdas store results, since captured locals must be
        // effectively final.
        boolean[] changed = {false};
        SdkCenter.getInstance().setChangeAccountListener(() -> changed[0] = true);
        // The dialogs used for cancel and change are passed to notifyAccountChanged before
        // showing; the last one, used only for ok, is not.
        LogoutDialog dialog = new LogoutDialog();
        SdkCenter.getInstance().notifyAccountChanged(dialog);
        dialog.show(main.get());
        idle();
        // Cancel closes the dialog, both buttons disappear, and the session stays.
        click("btn_cancel");
        assertFalse(dialogShowing("btn_change"));
        assertFalse(dialogShowing("btn_cancel"));
        assertTrue(AccountPrefs.isLoggedIn(app));

        dialog = new LogoutDialog();
        SdkCenter.getInstance().notifyAccountChanged(dialog);
        dialog.show(main.get());
        idle();
        click("btn_change");
        assertTrue(changed[0]);

        new LogoutDialog().show(main.get());
        idle();
        // ok ends the session.
        click("btn_ok");
        assertFalse(AccountPrefs.isLoggedIn(app));
    }

    @Test
    public void exitDialogStayExitLogout() throws Exception {
        inGame();
        // Holds which callback ran last, so each button's mapping can be checked in turn.
        String[] told = {""};
        ExitGameListener listener = new ExitGameListener() {
            @Override
            public void onSuccess() {
                told[0] = "exit";
            }

            @Override
            public void onCancel() {
                told[0] = "stay";
            }
        };
        SdkManager.getInstance().setExitGameListener(listener);
        SdkManager.getInstance().exitGame(main.get());
        idle();
        // a turned screen: the system rebuilds the activity and the dialog
        main.recreate();
        SdkManager.getInstance().setExitGameListener(listener);
        // The rebuilt dialog's negative button still reaches the listener, as onCancel.
        click("dialog_negativeButton");
        assertEquals("stay", told[0]);

        // Each exitGame call opens a fresh dialog; the positive button maps to onSuccess.
        SdkManager.getInstance().exitGame(main.get());
        idle();
        click("dialog_positiveButton");
        assertEquals("exit", told[0]);

        SdkManager.getInstance().exitGame(main.get());
        idle();
        // The third button logs out instead of leaving or staying.
        click("dialog_logoutButton");
        assertFalse(AccountPrefs.isLoggedIn(app));
    }

    private ListView subList() {
        // dialogView returns null while no shown dialog has the view, so subList can be polled
        // before the list appears.
        return dialogView("listView");
    }

    @Test
    public void subAccountsListAddRenameAndEnter() throws Exception {
        inGame();
        // At this point showNotice brings up the sub-account list together with the real-name form
        // (et_id_num); a new account starts with one sub-account.
        SdkCenter.getInstance().showNotice();
        waitUntil(() -> subList() != null && subList().getAdapter() != null);
        assertTrue(dialogShowing("et_id_num"));
        assertEquals(1, subList().getAdapter().getCount());

        click("tv_add_account");
        // An empty nickname is refused with a toast, and the list keeps one entry.
        click("btn_ok");
        assertEquals(string("yyj_sdk_nickname_is_empty"), ShadowToast.getTextOfLatestToast());
        setText("et_nickname", "二号");
        click("btn_ok");
        // The add goes through the server, so the count is polled until the reply arrives.
        waitUntil(() -> subList().getAdapter().getCount() == 2);

        View first = subList().getAdapter().getView(0, null, subList());
        // The first sub-account carries the default name 小号1, which the rename dialog prefills.
        assertEquals("小号1", ((TextView) first.findViewById(ResourceUtil.getId(app, "tv_name"))).getText().toString());
        clickIn(first, "tv_modify");
        assertEquals("小号1", ((TextView) dialogView("et_nickname")).getText().toString());
        setText("et_nickname", "主号");
        View ok = dialogView("btn_ok");
        // Pressing ok twice must still end with the new name shown and no loading overlay left
        // behind.
        ok.performClick();
        ok.performClick();
        waitUntil(() -> "主号".equals(((TextView) subList().getAdapter().getView(0, null, subList())
                .findViewById(ResourceUtil.getId(app, "tv_name"))).getText().toString()));
        assertFalse(dialogShowing("tv_loading_hint"));

        // a row of another status, drawn over a recycled row, keeps nothing of the account before
        SubsidiaryAccountAdapter other = new SubsidiaryAccountAdapter(main.get(), com.cy.yyjia.sdk.utils.JsonUtil.parseList(
                "[{\"id\":\"9\",\"name\":\"九号\",\"status\":\"yes\"}]", SubsidiaryInfo.class), null);
        // Passing the first row as convertView recycles it: the row with status yes must clear
        // tv_name rather than keep 小号1, and its go button must leave the list open.
        View row = other.getView(0, first, subList());
        assertEquals("", ((TextView) row.findViewById(ResourceUtil.getId(app, "tv_name"))).getText().toString());
        clickIn(row, "tv_go");
        assertTrue(dialogShowing("listView"));

        // The explanation panel opens over the list and its close button dismisses it.
        click("iv_explain");
        click("btn_close");
        assertFalse(dialogShowing("btn_close"));

        // Entering the second sub-account closes the list and opens the follow-ups: phone binding,
        // the notice fragment, the coupon popup once loaded, and the real-name toast.
        clickIn(subList().getAdapter().getView(1, null, subList()), "tv_go");
        assertNull(dialogView("listView"));
        assertTrue(dialogShowing("btn_verification_complete"));
        assertTrue(shownFragment(NoticeDialog.class) != null);
        waitUntil(() -> dialogShowing("iv_get_coupon"));
        waitForToast("请完成实名认证");
    }

    @Test
    public void subAccountListThatFailedStillTakesAnAddedAccount() throws Exception {
        inGame();
        String token = AccountPrefs.getAuth(app);
        // A bad token makes the list request fail; the adapter is still set, and once the real
        // token is back, adding a nickname yields a list holding just the new account.
        AccountPrefs.saveAuth(app, "expired");
        SdkCenter.getInstance().showNotice();
        waitUntil(() -> subList() != null && subList().getAdapter() != null);
        AccountPrefs.saveAuth(app, token);
        click("tv_add_account");
        setText("et_nickname", "二号");
        click("btn_ok");
        waitUntil(() -> subList().getAdapter().getCount() == 1);
    }

    @Test
    public void subAccountSwitchAccount() throws Exception {
        inGame();
        SdkCenter.getInstance().showNotice();
        waitUntil(() -> subList() != null && subList().getAdapter() != null);
        // Switching logs out and opens one LoginActivity; the null check proves no second activity
        // was started.
        click("tv_switch_account");
        assertFalse(AccountPrefs.isLoggedIn(app));
        startNext(LoginActivity.class);
        assertNull(org.robolectric.Shadows.shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void realNameVerification() throws Exception {
        // Before any login, opening real name only shows the login-first toast.
        startApp(true, true);
        SdkCenter.getInstance().openRealName();
        assertEquals(string("yyj_sdk_login_first"), ShadowToast.getTextOfLatestToast());

        String name = inGame();
        SdkCenter.getInstance().openRealName();
        idle();
        // Fields are checked in order, name first and then ID, each with its own toast.
        click("btn_submit");
        assertEquals(string("yyj_sdk_input_name"), ShadowToast.getTextOfLatestToast());
        setText("et_user_name", "张三");
        click("btn_submit");
        assertEquals(string("yyj_sdk_id_card"), ShadowToast.getTextOfLatestToast());
        // An ID the server rejects brings its error toast and leaves the account unverified.
        setText("et_id_num", "110105194912310021");
        click("btn_submit");
        waitForToast("身份证号码有误");
        assertFalse(SdkCenter.getInstance().isAuthenticated());

        setText("et_id_num", ADULT_ID);
        click("btn_submit");
        waitForToast(string("yyj_sdk_verify_successful"));
        SdkCenter center = SdkCenter.getInstance();
        assertTrue(center.isAuthenticated());
        assertEquals("张三", center.getRealName());
        assertEquals(ADULT_ID, center.getIdCard());
        // The age is the server's result for ADULT_ID, stored under the account name.
        assertTrue(Integer.parseInt(AccountPrefs.getAge(app, name)) >= 76);
        assertEquals(name, center.getAccount());
        assertEquals(AccountPrefs.getAuth(app), center.getToken());
        // The session id equals the token; with no phone bound the phone reads as empty, not null.
        assertEquals(center.getToken(), center.getSessionId());
        assertEquals(5144, center.getGameId());
        assertEquals("", center.getPhone());
    }

    @Test
    public void bindPhone() throws Exception {
        String name = inGame();
        new BindPhoneDialog().show(main.get());
        idle();
        click("btn_send_code");
        assertEquals(string("yyj_sdk_phone_is_empty"), ShadowToast.getTextOfLatestToast());
        // For a non-negative nanoTime the remainder lies in 0..89999998, so the suffix has eight
        // digits and the number eleven, e.g. a remainder of 5 gives 13510000005; the value differs
        // between runs, so the phone is not already bound.
        String phone = "135" + (10000000 + System.nanoTime() % 89999999);
        setText("et_tel", phone);
        // With a phone but no code, submitting is refused with the empty-code toast.
        click("btn_verification_complete");
        assertEquals(string("yyj_sdk_identifying_code_is_empty"), ShadowToast.getTextOfLatestToast());
        click("btn_send_code");
        // The code is taken from the server once it records one, the way a texted code would be
        // read.
        waitUntil(() -> server.codeFor(phone) != null);
        setText("et_identifying_code", server.codeFor(phone));
        click("btn_verification_complete");
        waitForToast(string("yyj_sdk_binding_successful"));
        assertTrue(AccountPrefs.isPhoneBound(app, name));
        assertEquals(phone, SdkCenter.getInstance().getPhone());
    }

    @Test
    public void noticeLoadsItsPageAndDismisses() throws Exception {
        inGame();
        new NoticeDialog().show(main.get());
        idle();
        NoticeDialog notice = shownFragment(NoticeDialog.class);
        WebView page = notice.getView().findViewById(ResourceUtil.getId(app, "web_view"));
        String url = SdkManager.getInstance().getConfigInfo().getNoticeUrl();
        // The notice page loads the URL from the config.
        assertEquals(url, page.getUrl());
        // The page's client intercepts the URL with ac=dismiss appended, and the dialog is gone
        // after the main thread runs.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(page, url + "&ac=dismiss"));
        idle();
        assertNull(notice.getDialog());
    }

    @Test
    public void couponPopupShowsPictureAndOpensItsPage() throws Exception {
        inGame();
        SdkCenter.getInstance().requestPopup();
        // Waits until the picture is set as a bitmap, meaning the image download finished.
        waitUntil(() -> dialogShowing("iv_coupon_bg")
                && ((ImageView) dialogView("iv_coupon_bg")).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        // a turned screen: the system rebuilds the activity and the popup
        main.recreate();
        // The popup rebuilt after recreate still opens the coupon page for the current uid.
        click("iv_get_coupon");
        PortraitWebDialog page = shownFragment(PortraitWebDialog.class);
        assertNotNull(page);
        WebView view = page.getView().findViewById(ResourceUtil.getId(app, "web_view"));
        assertTrue(view.getUrl().contains("ac=coupon&uid=" + AccountPrefs.getUid(app)));

        // A second popup is dismissed with its close button.
        SdkCenter.getInstance().requestPopup();
        waitUntil(() -> dialogShowing("iv_close"));
        click("iv_close");
        assertFalse(dialogShowing("iv_close"));
    }

    private void checkLogin() {
        // Starts the SDK's login check; callers then wait for the toast it produces.
        SdkCenter.getInstance().startTimerCheck();
    }

    @Test
    public void loginCheckEndsRevokedSessions() throws Exception {
        String name = inGame();
        // A second login through the server API leaves the app's session stale; the check reports
        // a login on another device and logs out.
        server.api("login", form("type", "account", "userName", name, "password", "abc123"));
        checkLogin();
        waitForToast("账号已在其他设备登录");
        assertFalse(AccountPrefs.isLoggedIn(app));

        // An unknown token with the logged-in flag set is reported as expired and logged out.
        AccountPrefs.saveAuth(app, "unknown");
        AccountPrefs.setLoggedIn(app, true);
        checkLogin();
        waitForToast("登录已失效，请重新登录");
        assertFalse(AccountPrefs.isLoggedIn(app));
    }

    @Test
    public void loginCheckAsksForRealNameThenPhoneAndClosesForMinors() throws Exception {
        inGame();
        // The check escalates as the account fills in: no real name gives the real-name prompt and
        // form; a real name but no phone gives the bind prompt and dialog; a minor with a phone
        // gives the play-time-over toast.
        checkLogin();
        waitForToast("请完成实名认证");
        assertTrue(dialogShowing("et_id_num"));

        String token = AccountPrefs.getAuth(app);
        // Verification goes straight to the server, outside the app's dialogs.
        server.api("idcard", form("token", token, "name", "李四", "idNumber", ADULT_ID));
        checkLogin();
        waitForToast("请绑定手机号");
        assertTrue(dialogShowing("btn_verification_complete"));

        // Re-verifying as CHILD_ID and binding a fresh phone, with the code read from the server,
        // leaves only the minor limit to report.
        server.api("idcard", form("token", token, "name", "小明", "idNumber", CHILD_ID));
        String phone = "136" + (10000000 + System.nanoTime() % 89999999);
        server.api("captcha", form("phone", phone));
        server.api("user", form("token", token, "phone", phone, "code", server.codeFor(phone)));
        checkLogin();
        waitForToast("未成年人今日游戏时间已结束");
    }

    @Test
    public void accountCenterShowsTheAccount() throws Exception {
        startApp(true, true);
        SdkCenter.getInstance().openAccountCenter();
        assertEquals(string("yyj_sdk_login_first"), ShadowToast.getTextOfLatestToast());

        String name = inGame();
        SdkCenter.getInstance().openAccountCenter();
        idle();
        // The account center text lists the user name and the AUTH token.
        String content = ((TextView) dialogView("tv_content")).getText().toString();
        assertTrue(content.contains("用户名：" + name));
        assertTrue(content.contains("AUTH：" + AccountPrefs.getAuth(app)));
    }
}
