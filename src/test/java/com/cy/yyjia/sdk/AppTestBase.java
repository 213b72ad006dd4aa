/*
 * Shared fixture for SDK tests under Robolectric. Each test starts with the local SdkServer set to
 * normal service, a fresh SdkCenter and a float-ball service bound in the shadow application.
 * Helpers then drive the game activity and the login screen. Control runs from startApp or
 * openLoginScreen through startNext, which turns the next started intent into a live activity kept
 * in started, then through loginPage, type and clickIn to the server and back. HTTP answers arrive
 * on background threads, so waitUntil alternates idling the main looper with short sleeps.
 * stepUntil runs single tasks so a test can stop the moment a state appears.
 */
package com.cy.yyjia.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.cy.yyjia.mobilegameh5.sdk5144.MainActivity;
import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.data.AccountPrefs;
import com.cy.yyjia.sdk.dialog.LoginDialog;
import com.cy.yyjia.sdk.floatball.FloatViewService;
import com.cy.yyjia.sdk.utils.ResourceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.Permission;
import java.time.Duration;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import stub.server.SdkServer;

/** Robolectric does the Android system's part here; the SDK talks to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Granted by startApp when asked to, so the app finds both permissions already held and skips
     * its runtime request.
     */
    protected static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    protected SdkServer server;
    protected Application app;
    protected ActivityController<MainActivity> main;
    /**
     * The last activity built by startNext; enterGame and the tests pause, stop and destroy it
     * through this controller.
     */
    protected ActivityController<?> started;
    /**
     * Static, so the suffix keeps growing across every test in the same JVM and unique never
     * repeats a value within one run.
     */
    private static int counter;

    @Before
    public void startSystem() throws Exception {
        // Tests change server.config and restore it themselves; maintenance is set back to "no"
        // here before the app reads its init config.
        server = SdkServer.ensureStarted();
        server.config.put("maintenance", "no");
        app = RuntimeEnvironment.getApplication();
        resetSdkCenter();
        // A real FloatViewService is created and its binder registered for that component, so a
        // bindService call from the SDK connects to this instance.
        FloatViewService service = Robolectric.buildService(FloatViewService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FloatViewService.class), service.onBind(new Intent()));
    }

    /**
     * Clearing again after each test cancels any Timer the SDK started, so its thread cannot fire
     * tasks into the next test.
     */
    @After
    public void stopTimer() throws Exception {
        resetSdkCenter();
    }

    // SdkCenter is a singleton that outlives one test: start each test with a fresh one
    protected static void resetSdkCenter() throws Exception {
        SdkCenter center = SdkCenter.getInstance();
        for (Field f : SdkCenter.class.getDeclaredFields()) {
            // Only mutable instance fields are cleared; statics, including the singleton reference
            // itself, and Handler fields keep their values.
            if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()) || f.getType() == android.os.Handler.class) {
                continue;
            }
            f.setAccessible(true);
            // The Timer is cancelled before its reference is dropped; otherwise its background
            // thread would keep running scheduled tasks.
            if (f.get(center) instanceof Timer) {
                ((Timer) f.get(center)).cancel();
            }
            // int and boolean fields get 0 and false because a primitive field cannot take null;
            // every other field type is set to null.
            f.set(center, f.getType() == int.class ? (Object) 0 : f.getType() == boolean.class ? (Object) false : null);
        }
    }

    protected static String unique(String prefix) {
        // Concatenation, not addition, since the left side is a String: nanoTime ending in
        // 123456789 with counter 3 gives "user" + 456789 + 3 = "user4567893". The counter keeps
        // two calls distinct even when their nanoTime remainders match.
        return prefix + System.nanoTime() % 1000000 + (counter++);
    }

    /** An account on the server, registered as the quick-register page would. */
    protected String account(String password) throws Exception {
        String name = unique("user");
        // Sends the same type=quickreg form the quick-register page sends. The answer is ignored
        // and only the generated name is returned.
        server.api("login", form("type", "quickreg", "userName", name, "password", password));
        return name;
    }

    /** A form as the app would send it to the server. */
    protected static java.util.Map<String, String> form(String... pairs) {
        java.util.Map<String, String> map = new java.util.HashMap<>();
        // Arguments are read as alternating key and value. A repeated key keeps its last value,
        // and an odd count fails on the final key's missing value.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** A dialog fragment the SDK added to the game activity. */
    protected <T> T shownFragment(Class<T> cls) {
        // Searches the game activity's platform fragment manager, so only android.app.Fragment
        // dialogs are found; returns null when none is an instance of cls.
        for (android.app.Fragment f : main.get().getFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    /** Logs in through the password page of the login screen; returns the login activity. */
    protected FragmentActivity passwordLogin(String name, String password) {
        return passwordLogin(openLoginScreen(), name, password);
    }

    /** Logs in through the password page of a login screen that is open; returns it. */
    protected FragmentActivity passwordLogin(FragmentActivity login, String name, String password) {
        // Position 2 is the password page in loginPage's numbering.
        View page = loginPage(login, 2);
        type(page, "et_account", name);
        type(page, "et_password", password);
        clickIn(page, "btn_login");
        return login;
    }

    protected com.tencent.smtt.sdk.WebView gameView() {
        // The game WebView is the first child of fl_content. Tests read a null result as the game
        // page not being added yet.
        android.widget.FrameLayout content = main.get().findViewById(ResourceUtil.getId(app, "fl_content"));
        return content.getChildCount() == 0 ? null : (com.tencent.smtt.sdk.WebView) content.getChildAt(0);
    }

    /** Password login through the app until the game page shows and the login screen is gone. */
    protected void enterGame(String name, String password) {
        passwordLogin(name, password);
        waitUntil(() -> gameView() != null);
        // Advancing the looper clock 1600 ms runs the delayed work after login; LoginTest checks
        // after the same delay that the login activity is finishing.
        idleFor(1600);
        // The login activity is torn down, then main is paused and resumed, as when the login
        // screen closes and the game comes back to the front.
        started.pause().stop().destroy();
        main.pause().resume();
    }

    /** Runs the main looper one task at a time until the condition holds (nothing after it runs). */
    protected static void stepUntil(BooleanSupplier condition) {
        org.robolectric.shadows.ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Ten-second wall-clock limit. fail throws an AssertionError, which is the only way out of
        // the loop besides the condition holding.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            // An idle looper means the awaited work has not been posted yet, so the thread sleeps
            // briefly to let background threads post it instead of spinning.
            if (looper.isIdle()) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            } else {
                looper.runOneTask();
            }
        }
    }

    /** MainActivity started on a machine where the agreement and the permissions may already be given. */
    protected MainActivity startApp(boolean agreed, boolean granted) {
        if (agreed) {
            AccountPrefs.setAgreementAccepted(app, true);
        }
        if (granted) {
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        // setup runs create, start, post-create, resume and visible in order; idle then runs
        // whatever those callbacks posted.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main.get();
    }

    /** App started, init config fetched, the login screen opened by the SDK. */
    protected FragmentActivity openLoginScreen() {
        startApp(true, true);
        return startNext(com.cy.yyjia.sdk.activity.LoginActivity.class);
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T startNext(Class<T> cls) {
        Intent intent = null;
        long end = System.currentTimeMillis() + 10000;
        // Intents for other activities are taken off the queue and dropped while searching. The
        // timeout is checked only once the queue is empty.
        while (intent == null || intent.getComponent() == null || !intent.getComponent().getClassName().equals(cls.getName())) {
            idle();
            intent = shadowOf(app).getNextStartedActivity();
            if (intent == null && System.currentTimeMillis() > end) {
                fail("not started: " + cls.getSimpleName());
            }
        }
        // Built from the intercepted intent, so the new activity receives the extras the SDK put
        // in it.
        started = Robolectric.buildActivity(cls, intent).setup();
        return (T) started.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        // Unlike idle, this moves the looper clock forward, so tasks delayed by up to millis also
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the background HTTP answers reach the main thread until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before each check delivers answers that background threads posted during the
            // previous sleep.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        // Compares with the latest toast only; a matching toast later covered by another never
        // satisfies the wait.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected String string(String name) {
        return ResourceUtil.getString(app, name);
    }

    /** A view of the newest showing dialog that has it. */
    @SuppressWarnings("unchecked")
    protected <V extends View> V dialogView(String idName) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the end of the shown list, so the most recently shown dialog containing the
        // id wins and dismissed dialogs are skipped.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                View v = dialogs.get(i).findViewById(ResourceUtil.getId(app, idName));
                if (v != null) {
                    return (V) v;
                }
            }
        }
        return null;
    }

    protected boolean dialogShowing(String idName) {
        return dialogView(idName) != null;
    }

    protected void click(String idName) {
        View v = dialogView(idName);
        assertNotNull(idName, v);
        v.performClick();
        // Idling after the click runs the work the click handler posted before the test inspects
        // the result.
        idle();
    }

    protected static void type(View root, String idName, String text) {
        ((TextView) root.findViewById(ResourceUtil.getId(root.getContext(), idName))).setText(text);
    }

    /** Page of the login dialog: 0 quick, 1 phone, 2 password, 3 register. */
    protected View loginPage(FragmentActivity login, int position) {
        LoginDialog dialog = (LoginDialog) login.getSupportFragmentManager().findFragmentByTag("loginDialog");
        android.support.v4.view.ViewPager pager = dialog.getView().findViewById(ResourceUtil.getId(login, "yyjia_sdk_loginViewPage"));
        com.flyco.tablayout.SlidingTabLayout tabs = dialog.getView().findViewById(ResourceUtil.getId(login, "yyjia_sdk_loginTablayout"));
        ((View) tabs.getTitleView(position).getParent()).performClick();
        idle();
        // FragmentPagerAdapter names its page fragments "android:switcher:" + pager id + ":" +
        // position, so the page is looked up under that tag.
        Fragment page = dialog.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
        return page.getView();
    }

    protected static void clickIn(View root, String idName) {
        View v = root.findViewById(ResourceUtil.getId(root.getContext(), idName));
        assertNotNull(idName, v);
        v.performClick();
        idle();
    }

    /** Runs what should end the app; System.exit is stopped and reported instead. */
    protected static boolean exits(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        // The previous manager is saved and put back in finally, so later code runs under its
        // usual setting.
        System.setSecurityManager(new SecurityManager() {
            // Allowing every permission keeps this manager from blocking anything but exit,
            // including the call that restores the previous manager.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Exit becomes a SecurityException, caught below as true; the process keeps
                // running.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            // Idling inside the try means an exit posted to the looper by the action is also
            // caught. Reaching return false means no exit happened.
            idle();
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
