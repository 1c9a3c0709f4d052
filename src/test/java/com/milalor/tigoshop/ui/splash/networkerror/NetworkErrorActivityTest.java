/*
 * Covers the screen shown when the app cannot reach the network or the shop server. Its message
 * follows the radios: airplane mode, no data, or a connection that cannot reach the server. Retry
 * shows a loading bar and waits 250 ms. It then either finishes and returns to the splash, or
 * stays with its retry button. Between retries the tests change the radios through
 * SplashFlow.network and the airplane mode setting to steer which way it goes.
 */
package com.milalor.tigoshop.ui.splash.networkerror;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static com.milalor.tigoshop.ui.splash.SplashFlow.launch;
import static com.milalor.tigoshop.ui.splash.SplashFlow.network;
import static com.milalor.tigoshop.ui.splash.SplashFlow.next;
import static com.milalor.tigoshop.ui.splash.SplashFlow.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.milalor.tigoshop.Screens;
import com.milalor.tigoshop.ShopRule;
import com.milalor.tigoshop.Waits;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.splash.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NetworkErrorActivityTest {

    @Rule public final ShopRule shop = new ShopRule();

    /** Taps retry, lets its 250 ms pass, and waits until the screen has its retry button back or has gone. */
    private static void retry(NetworkErrorActivity screen) {
        Screens.click(screen.findViewById(R.id.network_error_next_text));
        // The loading bar appears right after the tap, before the 250 ms pass.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loading_pbar).getVisibility());
        Screens.later(250);
        // After the delay, the screen has either finished or hidden its loading bar again.
        Waits.until(() -> screen.isFinishing() || screen.findViewById(R.id.loading_pbar).getVisibility() == View.GONE);
    }

    @Test
    public void offlineTheSplashSendsHereAndRetryGoesBackOnceOnline() {
        // -1 means no active network and data off, so the splash sends the user here.
        network(-1);
        launch();
        NetworkErrorActivity screen = next(NetworkErrorActivity.class);
        shows(screen, screen.getString(R.string.mobile_data_error_text));
        retry(screen);
        shows(screen, screen.getString(R.string.mobile_data_error_text));
        assertFalse(screen.isFinishing());

        // With Wi-Fi back, retry finishes this screen and starts the splash again.
        network(TYPE_WIFI);
        retry(screen);
        next(SplashActivity.class);
    }

    @Test
    public void theMessageFollowsTheRadiosAndItsLinksExplain() {
        network(-1);
        // Airplane mode on selects its own message and hides the first help link.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        NetworkErrorActivity screen = Screens.open(NetworkErrorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NetworkErrorActivity.class));
        shows(screen, screen.getString(R.string.airplane_mode_error_text));
        assertEquals(View.GONE, screen.findViewById(R.id.error_description2).getVisibility());
        retry(screen);
        shows(screen, screen.getString(R.string.airplane_mode_error_text));
        assertFalse(screen.isFinishing());

        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        // Airplane mode off with mobile data on selects the general network message, with both
        // help links shown.
        network(TYPE_MOBILE);
        screen = Screens.open(NetworkErrorActivity.class, new Intent(RuntimeEnvironment.getApplication(), NetworkErrorActivity.class));
        shows(screen, screen.getString(R.string.network_error_text));
        // Each link opens a dialog whose texts are its help string followed by the clear button
        // label.
        int[] links = {R.id.error_description2, R.id.error_description3};
        int[] help = {R.string.network_error_help_screen1, R.string.network_error_help_screen2};
        for (int i = 0; i < 2; i++) {
            Screens.click(screen.findViewById(links[i]));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(screen.getString(help[i]) + "\n" + screen.getString(R.string.clear_caps) + "\n",
                    Screens.texts(dialog.getWindow().getDecorView()));
            dialog.dismiss();
        }
    }

    @Test
    public void whenTheShopDoesNotAnswerTheSplashSendsHereAndRetrySaysSo() {
        network(TYPE_MOBILE);
        // The radios look connected but the server is stopped, so the failure comes from the
        // request to it. Retry keeps the screen and adds the description text.
        shop.server.stop();
        launch();
        NetworkErrorActivity screen = next(NetworkErrorActivity.class);
        shows(screen, screen.getString(R.string.network_error_text));
        retry(screen);
        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.network_error_next_text).getVisibility());
        shows(screen, screen.getString(R.string.network_error_description));
    }
}
