/*
 * Checks the screen shown for an account type the app turns away. Each error type sets its own
 * title, description and button texts. Tapping the button finishes the screen and starts another
 * activity. Every start first loads the config through DataManager, because whether the chat
 * button shows depends on it. The ShopRule server config can change between starts, and the next
 * start picks up the new value.
 */
package com.milalor.tigoshop.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.milalor.tigoshop.ShopRule;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.util.AuthUtils.AccountErrorType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class AccountTypeErrorActivityTest {

    @Rule public final ShopRule shop = new ShopRule();

    /** Loads the config, as the splash does, and starts the screen with the intent the splash would. */
    private AccountTypeErrorActivity start(AccountErrorType type) {
        // The config has to be loaded before the activity is built. The chat test relies on this:
        // a server config changed between two starts takes effect only through this reload.
        ShopRule.await(DataManager.getInstance().loadConfig());
        Intent intent = AccountTypeErrorActivity.createIntent(RuntimeEnvironment.getApplication(), type);
        return Robolectric.buildActivity(AccountTypeErrorActivity.class, intent).setup().get();
    }

    private static String text(AccountTypeErrorActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Taps the button and requires the screen to finish. Returns the intent of the activity it
     * started, which is null if nothing was started.
     */
    private static Intent next(AccountTypeErrorActivity activity) {
        activity.findViewById(R.id.account_type_error_next_text).performClick();
        // Idling the main looper runs whatever the click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void inactiveAccountOffersChatOnlyWhenTheConfigAllowsIt() {
        AccountTypeErrorActivity activity = start(AccountErrorType.INACTIVE);
        assertEquals(activity.getString(R.string.account_type_error_inactive_title), text(activity, R.id.account_type_error_title_text));
        assertEquals(activity.getString(R.string.account_type_error_inactive_desc), text(activity, R.id.account_type_error_desc_text));
        assertEquals(activity.getString(R.string.account_type_error_inactive_button), text(activity, R.id.account_type_error_next_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.account_type_error_next_text).getVisibility());
        Intent chat = next(activity);
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals(Uri.parse("https://www.telecom-shop.example/chat"), chat.getData());

        // With chat_enabled off, the next start (which reloads the config) shows the button as
        // INVISIBLE. INVISIBLE keeps the button's space in the layout, unlike GONE.
        shop.server.shop.setConfig("chat_enabled", false);
        activity = start(AccountErrorType.INACTIVE);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.account_type_error_next_text).getVisibility());
    }

    @Test
    public void postpaidAccountOpensTheOtherAppOrItsStorePage() {
        AccountTypeErrorActivity activity = start(AccountErrorType.POSTPAID);
        assertEquals(activity.getString(R.string.account_type_error_postpaid_title), text(activity, R.id.account_type_error_title_text));
        assertEquals(activity.getString(R.string.account_type_error_postpaid_desc), text(activity, R.id.account_type_error_desc_text));
        assertEquals(activity.getString(R.string.account_type_error_postpaid_button), text(activity, R.id.account_type_error_next_text));
        // With no launcher activity installed for the other package, the same button falls back to
        // a store page.
        Intent store = next(activity);
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.tigo.tigoapp"), store.getData());

        // Registers an activity with a MAIN/LAUNCHER filter for the other package, so the package
        // manager reports that app as installed. The button then starts that component instead of
        // the store page.
        ComponentName other = new ComponentName("com.tigo.tigoapp", "com.tigo.tigoapp.Main");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(other);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(other, launcher);
        assertEquals(other, next(start(AccountErrorType.POSTPAID)).getComponent());
    }
}
