/*
 * Tests the game page the SDK shows after login, the float ball over it, and payment. Each test
 * logs a fresh server account into the game with enterGame, then reaches the SDK through shadows:
 * the JavaScript object registered on the WebView under the name SDK, the WebViewClient's URL
 * handling, the content view's last child as the ball, and the pay activity started from that
 * JavaScript object. The Pay listener keeps only its last callback as a string, so one comparison
 * checks which callback fired and with what arguments.
 */
package com.cy.yyjia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cy.yyjia.sdk.activity.SdkPayActivity;
import com.cy.yyjia.sdk.bean.PayInfo;
import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.center.SdkManager;
import com.cy.yyjia.sdk.config.AppConfig;
import com.cy.yyjia.sdk.config.ConfigConstants;
import com.cy.yyjia.sdk.config.UrlConfig;
import com.cy.yyjia.sdk.dialog.PortraitWebDialog;
import com.cy.yyjia.sdk.dialog.WebViewDialog;
import com.cy.yyjia.sdk.js.SdkJs;
import com.cy.yyjia.sdk.listener.PayListener;
import com.cy.yyjia.sdk.utils.ResourceUtil;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


/** Jobs 11-13: the game page, the float ball, pay. */
public class GameTest extends AppTestBase {

    /**
     * getView gives the platform WebView behind the wrapper; its shadow returns the object
     * registered as "SDK", or null once it has been removed.
     */
    private static Object jsObject(WebView view) {
        return shadowOf((android.webkit.WebView) view.getView()).getJavascriptInterface("SDK");
    }

    @Test
    public void gamePageBackAndExternalLinks() throws Exception {
        enterGame(account("abc123"), "abc123");
        WebView game = gameView();
        // With history available, the back key must go back in the page once rather than leave the
        // game.
        shadowOf((android.webkit.WebView) game.getView()).setCanGoBack(true);
        main.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf((android.webkit.WebView) game.getView()).getGoBackInvocations());

        // A weixin-scheme URL is handed to the system as an activity start carrying that URL as
        // data, and the client reports it as handled.
        assertTrue(game.getWebViewClient().shouldOverrideUrlLoading(game, "weixin://wap/pay?prepay=1"));
        assertEquals("weixin://wap/pay?prepay=1", shadowOf(app).getNextStartedActivity().getDataString());
        // This scheme is handled only once a package with that name is installed; the same URL
        // returns false before and true after.
        assertFalse(game.getWebViewClient().shouldOverrideUrlLoading(game, "alipays://platformapi/startapp"));
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(app.getPackageManager()).installPackage(alipay);
        assertTrue(game.getWebViewClient().shouldOverrideUrlLoading(game, "alipays://platformapi/startapp"));

        // Without page history, the first back press only shows the exit toast, and the second one
        // calls System.exit, which exits reports as true.
        shadowOf((android.webkit.WebView) game.getView()).setCanGoBack(false);
        main.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(string("toast_exit_app"), ShadowToast.getTextOfLatestToast());
        assertTrue(exits(() -> main.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
    }

    /**
     * The ball is taken to be the last child added to the content frame; null when that child is
     * not an ImageView.
     */
    private ImageView ball() {
        ViewGroup content = main.get().findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof ImageView ? (ImageView) last : null;
    }

    @Test
    public void floatBallShowsHidesGoesAndOpensUserCenter() throws Exception {
        enterGame(account("abc123"), "abc123");
        assertEquals(View.VISIBLE, ball().getVisibility());
        // Pausing the game activity sets the ball to GONE, and resuming shows it again.
        main.pause();
        assertEquals(View.GONE, ball().getVisibility());
        main.resume();

        ball().performClick();
        idle();
        // A ball click opens the user centre as a platform dialog fragment whose WebView loads the
        // float page for this game id.
        PortraitWebDialog dialog = shownFragment(PortraitWebDialog.class);
        assertNotNull(dialog);
        WebView page = dialog.getView().findViewById(ResourceUtil.getId(app, "web_view"));
        assertEquals(AppConfig.BASE_URL + "index.php?ac=float&gameId=" + ConfigConstants.gameId, page.getUrl());
        // one press of another key leaves the page open
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        idle();
        assertTrue(dialog.getDialog() != null && dialog.getDialog().isShowing());

        // Appending op=logout to the page URL makes the SDK log out and start the login screen,
        // which startNext must find.
        page.getWebViewClient().shouldOverrideUrlLoading(page, page.getUrl() + "&op=logout");
        idle();
        assertFalse(com.cy.yyjia.sdk.data.AccountPrefs.isLoggedIn(app));
        startNext(com.cy.yyjia.sdk.activity.LoginActivity.class);

        // Destroying the game activity removes the ball from the content frame.
        main.pause().stop().destroy();
        assertNull(ball());
    }

    @Test
    public void userCenterInLandscapeKeepsItsPageAndTheSdkObjectToItsSite() throws Exception {
        // The landscape qualifier is set before the app starts, so the user centre comes up as a
        // WebViewDialog instead of the portrait dialog.
        org.robolectric.RuntimeEnvironment.setQualifiers("+land");
        enterGame(account("abc123"), "abc123");
        ball().performClick();
        idle();
        // a turned screen: the system rebuilds the activity and the user centre
        main.recreate();
        WebView page = shownFragment(WebViewDialog.class).getView().findViewById(ResourceUtil.getId(app, "web_view"));
        // After recreation the dialog must still show the float URL, and the SDK object must stay
        // registered while the page is on that site.
        assertEquals(UrlConfig.floatUrl + ConfigConstants.gameId, page.getUrl());
        assertFalse(page.getSettings().getAllowFileAccess());
        assertNotNull(jsObject(page));
        // Navigating to another site must remove the SDK object from the page.
        page.getWebViewClient().shouldOverrideUrlLoading(page, "https://example.com/");
        assertNull(jsObject(page));
    }

    @Test
    public void floatBallOffInConfigIsNotShown() throws Exception {
        // Restored in finally, so later tests see floatStatus "yes" even when an assertion here
        // fails.
        server.config.put("floatStatus", "no");
        try {
            enterGame(account("abc123"), "abc123");
            assertNull(ball());
        } finally {
            server.config.put("floatStatus", "yes");
        }
    }

    /**
     * Records the last callback; each new call overwrites result.
     */
    static class Pay implements PayListener {
        String result;

        @Override
        public void onSuccess(String msg, String orderId) {
            result = "success " + msg + " " + orderId;
        }

        @Override
        public void onError() {
            result = "error";
        }

        @Override
        public void onCancel() {
            result = "cancel";
        }
    }

    /**
     * Logs in, installs the listener, then calls pay on the game page's JavaScript object as the
     * page script would. startNext catches the pay activity that call starts.
     */
    private SdkPayActivity payFromGame(Pay pay) throws Exception {
        enterGame(account("abc123"), "abc123");
        SdkManager.getInstance().setPayListener(pay);
        SdkJs js = (SdkJs) jsObject(gameView());
        // Money "6" and order id "cp001" are what the pay test reads back from the PayInfo extra.
        js.pay("1", "一区", "role1", "勇者", "6", "cp001", "ext");
        idle();
        return startNext(SdkPayActivity.class);
    }

    @Test
    public void payFromGamePageOpensPayPageAndBackCancels() throws Exception {
        Pay pay = new Pay();
        SdkPayActivity payPage = payFromGame(pay);
        PayInfo info = (PayInfo) payPage.getIntent().getSerializableExtra("PAY_INFO");
        assertEquals("6", info.getMoney());
        assertEquals("cp001", info.getCpOrderId());
        // The pay page must get a cookie for the pay URL carrying the same yyj_auth value
        // AccountPrefs stored at login.
        assertTrue(com.tencent.smtt.sdk.CookieManager.getInstance().getCookie(UrlConfig.payUrl)
                .contains("yyj_auth=" + com.cy.yyjia.sdk.data.AccountPrefs.getAuth(app)));

        // The back icon reports cancel to the listener and finishes the pay activity.
        payPage.findViewById(ResourceUtil.getId(app, "iv_back")).performClick();
        assertEquals("cancel", pay.result);
        assertTrue(payPage.isFinishing());
    }

    @Test
    public void payPageReportsItsResult() throws Exception {
        Pay pay = new Pay();
        SdkPayActivity payPage = payFromGame(pay);
        WebView view = payPage.findViewById(ResourceUtil.getId(app, "web_view"));
        assertFalse(view.getSettings().getAllowFileAccess());
        // a page of another site gets no SDK object; the SDK's result page does
        view.getWebViewClient().shouldOverrideUrlLoading(view, "https://example.com/pay");
        assertNull(jsObject(view));
        // Returning to the SDK's own pay URL registers the object again, so paySuccess reaches the
        // listener with its message and order id.
        view.getWebViewClient().shouldOverrideUrlLoading(view, UrlConfig.payUrl + "&result=1");
        ((SdkJs) jsObject(view)).paySuccess("ok", "YY1");
        idle();
        assertEquals("success ok YY1", pay.result);
        assertTrue(payPage.isFinishing());

        ((SdkJs) jsObject(view)).payError();
        idle();
        assertEquals("error", pay.result);
    }

    @Test
    public void requestOrderCreatesAnUnpaidOrder() throws Exception {
        enterGame(account("abc123"), "abc123");
        int before = server.orders.size();
        // Money "abc" must end in this toast. After money "6", the order list must grow by one
        // compared with its size taken before both calls.
        SdkCenter.getInstance().requestOrder("1", "一区", "abc", "钻石");
        waitForToast("订单信息有误");
        SdkCenter.getInstance().requestOrder("1", "一区", "6", "钻石");
        waitUntil(() -> server.orders.size() == before + 1);
    }
}
