/*
 * Robolectric checks of how the app starts: the agreement, the permission prompt, the launcher
 * re-entry and an init that fails on the server. Each test starts MainActivity through the base
 * class's startApp. With the first flag false, the agreement dialog appears first. With it true,
 * the permission dialog appears at once. Each test then checks the dialogs shown, the next
 * activity started, the saved agreement flag, or whether the step ends the process (exits).
 */
package com.cy.yyjia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.cy.yyjia.mobilegameh5.sdk5144.MainActivity;
import com.cy.yyjia.sdk.activity.LoginActivity;
import com.cy.yyjia.sdk.activity.WebViewActivity;
import com.cy.yyjia.sdk.data.AccountPrefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 1-3: start and init, the agreement, the permissions. */
public class StartTest extends AppTestBase {

    @Test
    public void firstStartShowsAgreementThenPermissionsThenLogin() {
        startApp(false, false);
        assertTrue(dialogShowing("tv_agree"));
        // a turned screen: the system rebuilds the activity and the agreement
        main.recreate();
        // The instance is taken after recreate() so that the clicks and the permission result
        // reach the rebuilt activity. The agreement fragment is therefore looked up again in it
        // rather than reused.
        MainActivity activity = main.get();

        clickIn(shownFragment(com.cy.yyjia.sdk.dialog.AgreementDialog.class).getView(), "tv_agree");
        assertTrue(AccountPrefs.isAgreementAccepted(app));
        click("btn_permission");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The same request code is passed back below with both permissions granted, which is the
        // path that leads to the login screen.
        assertEquals(10002, request.requestCode);

        activity.onRequestPermissionsResult(10002, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        startNext(LoginActivity.class);
        // Shows that the init answer was stored in the config. "5" equals the checkloginTime
        // default set in SdkServer's constructor.
        assertEquals("5", com.cy.yyjia.sdk.center.SdkManager.getInstance().getConfigInfo().getCheckloginTime());
    }

    @Test
    public void launcherStartOverTheRunningAppClosesOnlyItself() {
        org.robolectric.android.controller.ActivityController<MainActivity> again = org.robolectric.Robolectric.buildActivity(
                MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Not being task root makes this launcher intent look like a second start over a running
        // task. create() must then finish only this activity, and the process must keep running.
        shadowOf(again.get()).setIsTaskRoot(false);
        assertFalse(exits(again::create));
        assertTrue(again.get().isFinishing());
    }

    @Test
    public void refusedPermissionEndsTheApp() {
        MainActivity activity = startApp(true, false);
        assertTrue(dialogShowing("btn_permission"));
        // One denied permission out of two is enough to end the app.
        assertTrue(exits(() -> activity.onRequestPermissionsResult(10002, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED})));
    }

    @Test
    public void decliningTheAgreementEndsTheApp() {
        startApp(false, false);
        assertTrue(exits(() -> click("tv_no")));
        assertFalse(AccountPrefs.isAgreementAccepted(app));
    }

    @Test
    public void agreementLinkOpensItsPage() {
        startApp(false, false);
        click("tv_agreement");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(string("yyj_sdk_registration_agreement"), intent.getStringExtra("title"));
    }

    @Test
    public void serverErrorReachesInitListener() {
        // Under this switch, SdkServer.api refuses every action with code 503 and the message that
        // the toast is expected to show.
        server.config.put("maintenance", "yes");
        startApp(true, true);
        waitForToast("服务器维护中");
        // With init failed, no next screen such as LoginActivity may be started.
        assertTrue(shadowOf(app).getNextStartedActivity() == null);
    }
}
