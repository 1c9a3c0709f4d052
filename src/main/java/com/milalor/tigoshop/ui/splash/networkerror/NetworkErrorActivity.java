/*
 * Shows a no-internet screen whose message depends on the device's radio state, and lets the user
 * retry. onCreate binds the views with ButterKnife, builds a NetworkErrorPresenter and picks the
 * first message. The retry button shows a spinner and re-checks the radios 250 ms later. The
 * presenter is consulted only when mobile data or Wi-Fi is on, and goToSplash and showNoConnection
 * are the view callbacks available for its answer. Each message variant logs its own analytics
 * event.
 */
package com.milalor.tigoshop.ui.splash.networkerror;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.ui.BaseActivity;
import com.milalor.tigoshop.ui.splash.SplashActivity;
import com.milalor.tigoshop.util.AnalyticsTracker;
import com.milalor.tigoshop.util.DialogUtils;
import com.milalor.tigoshop.util.NetworkUtils;

import timber.log.Timber;

public class NetworkErrorActivity extends BaseActivity implements NetworkErrorContract.View {

    @BindView(R.id.error_description1)
    TextView description;
    @BindView(R.id.error_description2)
    TextView subDescription1;
    @BindView(R.id.error_description3)
    TextView subDescription2;
    @BindView(R.id.error_text)
    TextView heading;
    @BindView(R.id.loading_pbar)
    ProgressBar progressBar;
    @BindView(R.id.network_error_next_text)
    TextView retryButton;


    /**
     * Only setPresenter assigns this field, and retryConnection dereferences it, so it must be set
     * before a retry happens while a radio is up.
     */
    private NetworkErrorContract.Presenter presenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.network_error_layout);

        ButterKnife.bind(this);
        // The new presenter is not stored here, so the field is filled only through setPresenter.
        new NetworkErrorPresenter(this, DataManager.getInstance());
        showNetworkError();
    }

    private void showAirplaneModeError() {
        Timber.d("Display Airplane Mode is ON Error message");
        heading.setText(getString(R.string.airplane_mode_error_text));
        description.setText(getString(R.string.airplane_mode_error_description));

        // The two help links are hidden because only the generic variant shows them.
        subDescription1.setVisibility(View.GONE);
        subDescription2.setVisibility(View.GONE);
        AnalyticsTracker.trackEvent("ErrorNoInternetAirplaneModeOn");
    }

    private void showMobileDataError() {
        Timber.d("Display Mobile Data Error message");
        heading.setText(getString(R.string.mobile_data_error_text));
        description.setText(getString(R.string.mobile_data_error_description));

        subDescription1.setVisibility(View.GONE);
        subDescription2.setVisibility(View.GONE);
        AnalyticsTracker.trackEvent("ErrorNoInternetMobileDataOff");
    }

    private void showGenericNetworkError() {
        Timber.d("Display Generic Network Error UI Message");
        heading.setText(getString(R.string.network_error_text));
        description.setText(getString(R.string.network_error_description));

        subDescription1.setVisibility(View.VISIBLE);
        subDescription2.setVisibility(View.VISIBLE);
        // OR-ing the underline flag keeps the existing paint flags, and calling this again changes
        // nothing.
        subDescription1.setPaintFlags(subDescription1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        subDescription2.setPaintFlags(subDescription2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        subDescription1.setText(getString(R.string.network_error_sub_description1));
        subDescription2.setText(getString(R.string.network_error_sub_description2));
        AnalyticsTracker.trackEvent("ErrorNoInternetNoConnection");
    }

    /**
     * Airplane mode is checked first, so airplane mode with Wi-Fi connected still shows the
     * airplane message. If mobile data or Wi-Fi is up, the radios are fine but the network is
     * unreachable, so the generic message is shown. Otherwise the mobile-data-off message is
     * shown.
     */
    private void showNetworkError() {
        if (NetworkUtils.isAirplaneModeOn()) {
            showAirplaneModeError();
        } else if (NetworkUtils.isMobileDataEnabled() || NetworkUtils.isWifiConnected()) {
            showGenericNetworkError();
        } else {
            showMobileDataError();
        }
    }

    /**
     * Follows the same order as showNetworkError. In the radio-up branch the spinner is left
     * showing, and only showNoConnection hides it again, so the loading state ends only through a
     * view callback.
     */
    private void retryConnection() {
        if (NetworkUtils.isAirplaneModeOn()) {
            showAirplaneModeError();
            hideLoading();
        } else if (NetworkUtils.isMobileDataEnabled() || NetworkUtils.isWifiConnected()) {
            presenter.checkConnection();
        } else {
            showMobileDataError();
            hideLoading();
        }
    }

    /**
     * The retry button is replaced by the spinner, so it cannot be tapped again while a check is
     * pending.
     */
    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
    }

    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.network_error_next_text)
    public void retryButtonClicked() {
        showLoading();
        // A Handler built without a Looper uses the current thread's looper, which is the main
        // thread for a click. retryConnection therefore runs 250 ms later, after the spinner has
        // been drawn.
        new Handler().postDelayed(this::retryConnection, 250);
    }

    @OnClick(R.id.error_description2)
    public void displayAlertToCheckConfig() {
        DialogUtils.showMessageDialog(this, getString(R.string.network_error_help_screen1),
                getString(R.string.clear_caps), null, true);
        AnalyticsTracker.trackEvent("ErrorNoInternetNoConnectionLearnMore");
    }

    @OnClick(R.id.error_description3)
    public void displayAlertToFirstTimeUser() {
        DialogUtils.showMessageDialog(this, getString(R.string.network_error_help_screen2),
                getString(R.string.clear_caps), null, true);
        // This uses the same event name as the other help link, so analytics cannot tell the two
        // apart.
        AnalyticsTracker.trackEvent("ErrorNoInternetNoConnectionLearnMore");
    }

    @Override
    public void setPresenter(NetworkErrorContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void goToSplash() {
        // Finishing removes this screen from the back stack, so Back from the splash does not
        // return here.
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    @Override
    public void showNoConnection() {
        // Ends the loading state begun by retryButtonClicked and restores the generic message with
        // its help links.
        hideLoading();
        showGenericNetworkError();
    }
}
