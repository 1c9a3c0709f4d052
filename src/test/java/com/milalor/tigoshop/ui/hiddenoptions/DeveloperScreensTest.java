/*
 * Covers the hidden developer screens. The options list is exported so the host can start it, and
 * tapping an item opens that screen. App info shows the saved API endpoint. App settings either
 * just closes when nothing changed, or saves a new endpoint and, after a short delay, restarts the
 * app at its launcher in a fresh task.
 */
package com.milalor.tigoshop.ui.hiddenoptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milalor.tigoshop.ApiConfig;
import com.milalor.tigoshop.ShopRule;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.appinfo.AppInfoActivity;
import com.milalor.tigoshop.ui.appsettings.AppSettingsActivity;
import com.milalor.tigoshop.util.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DeveloperScreensTest {

    @Rule
    public final ShopRule shop = new ShopRule();

    @Test
    public void theHostStartsTheHiddenOptionsWhichOpenTheScreenTapped() throws Exception {
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), HiddenOptionActivity.class);
        // The activity must be exported, because it is started from outside the app.
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(name, 0).exported);
        HiddenOptionActivity options = Robolectric.buildActivity(HiddenOptionActivity.class, new Intent().setComponent(name)).setup().get();
        ListView list = options.findViewById(R.id.hidden_options_recycle_view);
        // Items are labelled with screen class names. Item 1 opens AppSettingsActivity.
        assertEquals("AppInfoActivity", list.getAdapter().getItem(0));

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(AppSettingsActivity.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appInfoShowsTheSavedEndpoint() {
        // The endpoint is saved before the screen is built, so it reads STAGING. Idling lets the
        // list fill before its seven rows are counted.
        AppPreferences.getInstance().save(ApiConfig.ApiEndpoint.STAGING);
        AppInfoActivity info = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = info.findViewById(R.id.app_info_recycle_view);
        assertEquals(7, rows.getAdapter().getItemCount());
        // Row 5 is the endpoint row. Its title ends with a space.
        RecyclerView.ViewHolder endpoint = rows.findViewHolderForAdapterPosition(5);
        assertEquals("API Endpoint ", ((TextView) endpoint.itemView.findViewById(R.id.app_info_title)).getText());
        assertEquals("STAGING", ((TextView) endpoint.itemView.findViewById(R.id.app_info_value)).getText());
    }

    @Test
    public void appSettingsSavesANewEndpointAndRestartsTheAppElseGoesBack() {
        // The launcher the restart goes to (the splash, which joins in a later part).
        ComponentName launcher = new ComponentName(RuntimeEnvironment.getApplication(), "com.milalor.tigoshop.ui.splash.SplashActivity");
        // The launcher is registered with a MAIN/LAUNCHER filter so that the restart's launch
        // intent can resolve to it.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(launcher, filter);

        AppSettingsActivity unchanged = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        // With nothing else saved, production is checked. Applying it unchanged finishes the
        // screen and starts nothing, even after two seconds.
        assertEquals(R.id.radio_api_production, ((RadioGroup) unchanged.findViewById(R.id.radio_group_api)).getCheckedRadioButtonId());
        unchanged.findViewById(R.id.button_apply).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(unchanged.isFinishing());
        assertNull(shadowOf(unchanged).getNextStartedActivity());

        AppSettingsActivity settings = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        ((RadioGroup) settings.findViewById(R.id.radio_group_api)).check(R.id.radio_api_dev);
        settings.findViewById(R.id.button_apply).performClick();
        assertEquals(ApiConfig.ApiEndpoint.DEV, ApiConfig.getEndpoint());
        assertNull(shadowOf(settings).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(launcher, restart.getComponent());
        assertTrue((restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)) == (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(settings.isFinishing());
    }
}
