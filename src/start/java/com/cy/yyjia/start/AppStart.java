/*
 * Drives the whole app under Robolectric with an activity stack kept by hand. start brings up the
 * server, the float-ball service binding and MainActivity, then alternates the scripted steps with
 * settle. settle plays the system's part each round: it advances the main looper, grants
 * permission requests, launches the activities the app asked for and tears down finished ones.
 * start, act and find all read the top of the activities deque. At the end the visible view tree
 * and the dialogs over it are printed, and save renders the same layers to a PNG with layout's
 * help.
 */
package com.cy.yyjia.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cy.yyjia.mobilegameh5.sdk5144.MainActivity;
import com.cy.yyjia.sdk.floatball.FloatViewService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import stub.server.SdkServer;

/**
 * The app's start. Robolectric is the Android system here: this class starts the stand-in server
 * from stubs/, binds the app's FloatViewService, starts MainActivity and the activities the app
 * starts, grants the permissions the app requests, then prints what the app shows and saves it as
 * a PNG (target/start.png, or -Dstart.png=FILE).
 * -Dstart.steps=STEP,STEP,... acts as a person would first: click:NAME taps the view with that id
 * or that text, type:NAME:TEXT types into it, code:NAME:PHONE types the code the server texted to PHONE.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * The Robolectric application; service binding, permission grants and started-activity intents
     * are all set or read through its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Back stack with the visible activity at the head: pushed on start, peeked for the current
     * screen, popped once finishing; settle never pops the last entry.
     */
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /**
     * The request already answered. getLastRequestedPermission can hand back the same request on
     * later rounds, and the identity check keeps settle from answering it twice.
     */
    private ShadowActivity.PermissionsRequest answered;
    /**
     * Kept so code: steps can ask it for the code it texted to a phone.
     */
    private SdkServer server;

    @Test
    public void start() throws IOException {
        // Started before MainActivity so network calls made during the launch have a server to
        // reach.
        server = SdkServer.ensureStarted();
        // Robolectric does not carry out a real bind; registering this service's binder under its
        // component makes the app's bindService calls connect to this instance.
        FloatViewService service = Robolectric.buildService(FloatViewService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FloatViewService.class), service.onBind(new Intent()));
        // setup runs create, start and resume and makes the window visible, so views can be found
        // and drawn.
        activities.push(Robolectric.buildActivity(MainActivity.class).setup());
        settle();
        // An unset property gives one empty piece, skipped below; the limit of 3 keeps colons
        // inside TEXT, e.g. type:et_pw:a:b yields [type, et_pw, a:b].
        for (String step : System.getProperty("start.steps", "").split(",")) {
            if (!step.isEmpty()) {
                act(step.split(":", 3));
                // Each step is followed by a settle, so the next step finds views on the screen
                // the app shows by then.
                settle();
            }
        }

        System.out.println("=== the app shows ===");
        // Only the top activity is printed, followed by the dialogs still showing over it.
        Activity top = activities.peek().get();
        System.out.println("[" + top.getClass().getSimpleName() + "]");
        print(top.getWindow().getDecorView(), "  ");
        for (Dialog dialog : dialogs()) {
            System.out.println("[dialog]");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        // The default path is relative, so it lands under the working directory the run started
        // in.
        File file = new File(System.getProperty("start.png", "target/start.png"));
        save(top.getWindow().getDecorView(), file);
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private void act(String[] step) {
        // Dialogs are searched before the activity, so a name present on both resolves to the
        // dialog's view.
        View view = find(step[1]);
        if (view == null) {
            throw new IllegalArgumentException("nothing shown is called " + step[1]);
        }
        System.out.println("> " + String.join(":", step));
        // type without TEXT, e.g. type:et_tel, clears the field; any kind other than type or code
        // is treated as a click.
        if (step[0].equals("type")) {
            ((TextView) view).setText(step.length > 2 ? step[2] : "");
        } else if (step[0].equals("code")) {
            ((TextView) view).setText(server.codeFor(step[2]));
        } else {
            // A text match is often a label inside a clickable row or button, so climbing to the
            // nearest clickable ancestor taps where a finger would; if none is clickable, the
            // topmost view reached gets the click.
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
        }
    }

    // the system's part: run the main thread, start what the app starts, answer permission requests
    private void settle() {
        // 40 rounds of 100 ms give the main thread 4 s of simulated time; the 30 ms real sleep per
        // round, about 1.2 s in all, lets background work such as network calls finish and post
        // back.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Activity top = activities.peek().get();
            // Only the top activity is asked, because the app requests permissions from the
            // activity in front.
            ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                // Grants at application level first so later permission checks see them, then
                // reports every requested permission as granted to the activity.
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            Intent intent;
            // Drains every intent started this round, so an activity that starts another at once
            // is followed within the same round.
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                start(intent);
            }
            // Example: LoginActivity finishes after a login; it is paused, stopped and destroyed,
            // and MainActivity below it is resumed. The size check keeps the bottom activity even
            // when it is finishing.
            while (activities.size() > 1 && activities.peek().get().isFinishing()) {
                activities.pop().pause().stop().destroy();
                activities.peek().resume();
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private void start(Intent intent) {
        ComponentName component = intent.getComponent();
        try {
            // Permission requests also show up as started intents; they are dropped here because
            // the permission branch of settle answers them.
            if (android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                return;
            }
            // Only activities of the app's own package are run; an implicit intent such as the
            // ACTION_VIEW from openScheme has no component and falls through to the printout.
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
                // The covered activity is paused before the new one starts, as the system would
                // do.
                activities.peek().pause();
                // Built with the intent so the new activity's getIntent returns it, extras
                // included.
                activities.push(Robolectric.buildActivity(cls, intent).setup());
                return;
            }
        } catch (ClassNotFoundException e) {
            // not one of the app's activities
        }
        // Implicit intents, other packages' activities and class names that do not load end here,
        // and nothing is launched.
        System.out.println("(the app asks the system to open " + intent + ")");
    }

    private List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        // getShownDialogs also keeps dialogs already dismissed, hence the isShowing filter.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    // the view with that id or text, on the newest window that shows one
    private View find(String name) {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : dialogs()) {
            // Inserting each dialog at index 0 reverses the listed order, so later-listed dialogs
            // are searched first and the activity last.
            roots.add(0, dialog.getWindow().getDecorView());
        }
        roots.add(activities.peek().get().getWindow().getDecorView());
        // 0 when the app has no id of that name, and then only text can match.
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        for (View root : roots) {
            View found = find(root, id, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, int id, String name) {
        // Views that are hidden or have no on-screen area, such as ones scrolled away or of zero
        // size, are skipped together with their subtrees.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        // Depth-first in child order, first hit wins; contentEquals compares characters with any
        // CharSequence the TextView holds, styled text included.
        if ((id != 0 && view.getId() == id) || (view instanceof TextView && name.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // View.NO_ID is -1, so views without an id print an empty name.
        String id = view.getId() > 0 ? app.getResources().getResourceEntryName(view.getId()) : "";
        // EditText is tested first because it is also a TextView; it prints text and hint even
        // when empty, while other TextViews print only when they have text.
        if (view instanceof EditText) {
            System.out.println(indent + "EditText " + id + ": " + ((EditText) view).getText() + " (" + ((EditText) view).getHint() + ")");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + ": " + ((TextView) view).getText());
        } else if (view instanceof android.widget.ImageView) {
            System.out.println(indent + "ImageView " + id);
        } else if (view.getClass().getName().endsWith("WebView")) {
            System.out.println(indent + "WebView " + id + ": " + ((com.tencent.smtt.sdk.WebView) view).getUrl());
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private void save(View screen, File file) throws IOException {
        // Fixed 1080 by 1920 canvas, which the activity's window fills exactly.
        int width = 1080, height = 1920;
        layout(screen, View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        for (Dialog dialog : dialogs()) {
            View view = dialog.getWindow().getDecorView();
            // AT_MOST lets each dialog take its own wrap size, no larger than the screen.
            layout(view, View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            // Translucent black scrim over everything drawn so far; with two dialogs, the first is
            // darkened again by the second's scrim.
            canvas.drawColor(0x66000000);
            canvas.save();
            // Centers the dialog: a 900 by 600 dialog is drawn at (90, 660).
            canvas.translate((width - view.getWidth()) / 2f, (height - view.getHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
        }
        // getAbsoluteFile comes first because a bare name such as start.png has no parent, and
        // getParentFile would return null.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void layout(View view, int widthSpec, int heightSpec) {
        // Drawing needs both measure and layout done at the chosen size; layout places the view at
        // the origin with its measured size.
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
