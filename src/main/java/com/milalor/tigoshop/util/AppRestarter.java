/*
 * Restarts the app by relaunching its launcher activity as the root of a new task and finishing
 * the current task's activities.
 */
package com.milalor.tigoshop.util;

import android.app.Activity;
import android.content.Intent;

/** Starts the app again at its launcher activity, in a fresh task. */
public final class AppRestarter {

    private AppRestarter() {
    }

    public static void restart(Activity activity) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // Without a launch intent for the package, nothing is started or finished.
        if (launch == null) {
            return;
        }
        activity.startActivity(Intent.makeRestartActivityTask(launch.getComponent()));
        activity.finishAffinity();
    }
}
