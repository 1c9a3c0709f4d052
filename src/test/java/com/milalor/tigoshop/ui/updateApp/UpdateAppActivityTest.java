/*
 * Checks the update screen and the two config flags that lead to it, update_required and
 * app_expired, as AppConfig reads them after the config is loaded from the test shop. start sets
 * one flag on the server and awaits DataManager's config load. It then builds the screen with
 * Activity.class as the screen to continue to, so a test can see whether the user is let through.
 * An optional update lets the user pass by three routes, and an expired app hides them all. The
 * update button opens the market page, or shows a snackbar when nothing can handle it.
 */
package com.milalor.tigoshop.ui.updateApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.milalor.tigoshop.ShopRule;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.util.AppConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateAppActivityTest {

    @Rule public final ShopRule shop = new ShopRule();

    /** Loads the config with the flag set, as the splash does, and starts the screen as the splash would. */
    private UpdateAppActivity start(String flag) {
        shop.server.shop.setConfig(flag, true);
        ShopRule.await(DataManager.getInstance().loadConfig());
        // Activity.class is where the screen goes when the update is skipped; the tests look for
        // it among the started intents.
        Intent intent = UpdateAppActivity.createIntent(RuntimeEnvironment.getApplication(), Activity.class);
        return Robolectric.buildActivity(UpdateAppActivity.class, intent).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs what the click posted before the test inspects started
        // activities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void configFlagsAsTheScreensReadThem() {
        // Before any flag is set both read false; setting update_required leaves app_expired
        // false, so each flag is read on its own.
        assertFalse(AppConfig.isUpdateRequired());
        assertFalse(AppConfig.isAppExpired());
        shop.server.shop.setConfig("update_required", true);
        ShopRule.await(DataManager.getInstance().loadConfig());
        assertTrue(AppConfig.isUpdateRequired());
        assertFalse(AppConfig.isAppExpired());
        shop.server.shop.setConfig("app_expired", true);
        ShopRule.await(DataManager.getInstance().loadConfig());
        assertTrue(AppConfig.isAppExpired());
    }

    @Test
    public void optionalUpdateGoesOnByCancelCloseOrBack() {
        // Each way gets a screen built fresh by start, since the one before has already finished.
        for (int way = 0; way < 3; way++) {
            UpdateAppActivity activity = start("update_required");
            if (way == 0) click(activity, R.id.cancel_update_image);
            if (way == 1) click(activity, R.id.cancel_Button);
            if (way == 2) activity.onBackPressed();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(Activity.class.getName(), next.getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void expiredAppOffersNoWayPast() {
        UpdateAppActivity activity = start("app_expired");
        // An expired app hides both ways to skip and changes the description, and back starts
        // nothing, so the screen cannot be left for the app.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cancel_update_image).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cancel_Button).getVisibility());
        assertEquals(activity.getString(R.string.update_app_to_upgrade_click_here),
                ((TextView) activity.findViewById(R.id.update_app_desc)).getText().toString());
        activity.onBackPressed();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void updateOpensTheConfigsUrlOrSaysNothingCanOpenIt() {
        UpdateAppActivity activity = start("update_required");
        click(activity, R.id.update_Button);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.milalor.tigoshop.co"), store.getData());

        // With checkActivities on, Robolectric refuses to start an intent that no activity
        // resolves, so the second tap takes the no-handler branch, shows the not-installed
        // snackbar and leaves the screen open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(activity, R.id.update_Button);
        TextView message = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.update_app_google_play_not_installed), message.getText().toString());
        assertFalse(activity.isFinishing());
    }
}
