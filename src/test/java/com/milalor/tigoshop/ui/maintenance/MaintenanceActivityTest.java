/*
 * Checks that a shop in maintenance at launch sends the splash flow to the maintenance screen as a
 * new task, and that its retry text keeps the user there until the shop answers without
 * maintenance. maintenanceAtStart is the shared setup. It sets the fake shop's flag, runs the
 * splash launch, checks the flags of the started intent and opens the screen, so any sign-in a
 * test needs must come before it.
 */
package com.milalor.tigoshop.ui.maintenance;

import static com.milalor.tigoshop.ui.splash.SplashFlow.launch;
import static com.milalor.tigoshop.ui.splash.SplashFlow.next;
import static com.milalor.tigoshop.ui.splash.SplashFlow.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.milalor.tigoshop.Screens;
import com.milalor.tigoshop.ShopRule;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.home.HomeActivity;
import com.milalor.tigoshop.ui.splash.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaintenanceActivityTest {

    @Rule public final ShopRule shop = new ShopRule();

    private MaintenanceActivity maintenanceAtStart() {
        shop.server.shop.setConfig("maintenance", true);
        launch();
        // Masking with the union and comparing to the union allows extra flags but needs both: an
        // intent with only NEW_TASK gives NEW_TASK & fresh, which is not equal to fresh.
        int fresh = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Peeking leaves the intent queued, so next can still take it and open the screen.
        assertEquals(fresh, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getFlags() & fresh);
        return next(MaintenanceActivity.class);
    }

    @Test
    public void maintenanceAtStartHoldsTheAppUntilRetryFindsTheShopBack() throws Exception {
        // Signing in first lets the final retry go on past the splash to Home, where the balance
        // is checked.
        shop.signIn();
        MaintenanceActivity screen = maintenanceAtStart();
        shows(screen, screen.getString(R.string.maintenance_retry));
        Screens.click(screen.findViewById(R.id.maintenance_retry_text));
        shows(screen, screen.getString(R.string.maintenance_mode_still_on));
        assertFalse(screen.isFinishing());

        // Only once the flag is cleared does the retry leave this screen, through the splash and
        // on to Home.
        shop.server.shop.setConfig("maintenance", false);
        Screens.click(screen.findViewById(R.id.maintenance_retry_text));
        next(SplashActivity.class);
        shows(next(HomeActivity.class), "$20.000");
    }

    @Test
    public void retryWithoutAnAnswerAsksToTryAgain() {
        MaintenanceActivity screen = maintenanceAtStart();
        // With the server stopped the retry gets no answer at all, so the generic try-again text
        // shows instead of the still-on message, and the screen stays open.
        shop.server.stop();
        Screens.click(screen.findViewById(R.id.maintenance_retry_text));
        shows(screen, screen.getString(R.string.error_please_try_again));
        assertFalse(screen.isFinishing());
    }
}
