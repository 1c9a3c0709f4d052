/*
 * Walks the app from its launch intent, screen by screen. Each step starts or reuses an activity
 * in a simulated task, settles the main looper, then prints the screen's texts and any dialog
 * still showing. The next step takes the next intent the app started, or, when there is none,
 * returns to the activity below a finishing top. The task list is the shared state: start, finish
 * and backToPreviousScreen keep it in back-stack order, newest at the end. View intents for http
 * or https pages become the app link their redirect names, and the walk ends after 30 screens or
 * when no intent is left.
 */
package com.milalor.tigoshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the launcher as the host would, lets the app go wherever it goes itself, and prints
 * each screen it reaches with the texts it shows. The host's browser is played here: a web page the app
 * opens is fetched, and the app link it redirects to is handed back to the app. Run by {@link AppMain}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    /** The activities of the task, oldest first. */
    private final List<ActivityController<? extends Activity>> task = new ArrayList<>();

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The 30-screen cap ends the walk even when screens keep starting one another.
        for (int screens = 0; next != null && screens < 30; screens++) {
            Activity activity = start(next);
            settle();
            print(activity);
            next = nextScreen();
            if (next == null) {
                next = backToPreviousScreen();
            }
        }
    }

    /** Starts the intent's activity, or hands the intent to the one in the task that takes it, as the host does. */
    private Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = activityClass(intent);
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(new android.content.ComponentName(RuntimeEnvironment.getApplication(), type), 0);
        // With CLEAR_TOP, any earlier instance of the same class is reused and everything above it
        // is finished.
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        // A singleTop activity is reused only when it is the top of the task, which is why i must
        // equal the last index below.
        boolean singleTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        // CLEAR_TASK finishes every activity, newest first, so the loop below finds nothing and a
        // fresh activity starts an empty task.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!task.isEmpty()) {
                finish(task.remove(task.size() - 1));
            }
        }
        // The search runs from the top down, so the newest matching instance is the one reused.
        for (int i = task.size() - 1; i >= 0; i--) {
            if (task.get(i).get().getClass() == type && (clearTop || (singleTop && i == task.size() - 1))) {
                while (task.size() > i + 1) {
                    finish(task.remove(task.size() - 1));
                }
                ActivityController<? extends Activity> existing = task.get(i);
                // The reused activity receives the intent through onNewIntent and is then
                // restarted and resumed, as when it comes back to the front.
                existing.newIntent(intent).restart().resume();
                return existing.get();
            }
        }
        if (!task.isEmpty()) {
            // The previous top is paused and stopped before the new activity covers it.
            task.get(task.size() - 1).pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        task.add(controller);
        return controller.get();
    }

    /**
     * finish() only marks the activity as finishing; the controller then takes it through pause,
     * stop and destroy.
     */
    private static void finish(ActivityController<? extends Activity> controller) {
        controller.get().finish();
        controller.pause().stop().destroy();
    }

    /** When the top activity has finished and started nothing, the one below it comes back. */
    private Intent backToPreviousScreen() {
        ActivityController<? extends Activity> top = task.isEmpty() ? null : task.get(task.size() - 1);
        // This fires only when the top activity called finish() itself; otherwise the walk ends
        // here.
        if (top == null || !top.get().isFinishing()) {
            return null;
        }
        finish(task.remove(task.size() - 1));
        // The one below is handed its own intent with CLEAR_TOP, so start reuses it instead of
        // building a copy. For example, if the task holds Home and Detail and Detail finishes,
        // Detail is destroyed and Home is restarted.
        return task.isEmpty() ? null : task.get(task.size() - 1).getIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /** Runs the main looper and its clock until the app has been quiet for a while. */
    private static void settle() throws InterruptedException {
        // 50 rounds of 200 ms give 10 s of looper time, and the 40 ms sleeps give about 2 s of
        // real time for background threads to post back.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(40);
        }
    }

    /** The next activity the app started, with a web page opened in the browser standing for its redirect. */
    private static Intent nextScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Started intents are popped in the order they were started, and intents that nothing here
        // can open are skipped until one can be opened.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            Uri uri = intent.getData();
            if (Intent.ACTION_VIEW.equals(intent.getAction()) && uri != null && uri.getScheme().startsWith("http")) {
                System.out.println("-- the browser opens " + uri);
                // The http intent is replaced by the app link from the page's redirect, so the app
                // receives the link as if the browser had handed it back.
                intent = Screens.browse(intent);
            }
            // An explicit component, or an implicit intent that an activity in the app resolves,
            // can be opened; anything else is printed and skipped.
            if (intent.getComponent() != null || app.getPackageManager().resolveActivity(intent, 0) != null) {
                return intent;
            }
            System.out.println("-- nothing here opens " + intent);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // An explicit intent names its class; an implicit one is resolved to the activity declared
        // to handle it.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return (Class<? extends Activity>) Class.forName(name);
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName());
        // The multiline regex puts three spaces at the start of every line to indent the screen's
        // texts.
        System.out.print(Screens.texts(activity).replaceAll("(?m)^", "   "));
        // The latest dialog may belong to an earlier screen, so it is printed only while it is
        // still showing, with each line tagged.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.print(Screens.texts(dialog.getWindow().getDecorView()).replaceAll("(?m)^", "   [dialog] "));
        }
    }
}
