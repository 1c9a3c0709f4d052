/*
 * Lets the user choose which API endpoint the app talks to, saves the choice and restarts the app
 * when it changes. setupSelection seeds selectedEndpoint and the checked radio button from
 * ApiConfig, onApiChecked tracks later choices, and the apply button saves them. If the choice is
 * unchanged, apply just leaves the screen.
 */
package com.milalor.tigoshop.ui.appsettings;

import android.os.Bundle;
import android.os.Handler;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.milalor.tigoshop.ApiConfig;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.BaseActivity;
import com.milalor.tigoshop.util.AppRestarter;
import com.milalor.tigoshop.util.AppPreferences;

public class AppSettingsActivity extends BaseActivity {

    @BindView(R.id.radio_group_api)
    RadioGroup radioButtonGrp;

    private ApiConfig.ApiEndpoint selectedEndpoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_settings_activity);
        ButterKnife.bind(this);
        setupSelection();
    }

    @OnClick(R.id.tbar_back_icon)
    public void onToolBarBackButtonClick() {
        onBackPressed();
    }

    @OnClick(R.id.button_apply)
    public void onApplyChangesButtonClicked() {
        // Example: the current endpoint is PRODUCTION and the user checks STAGING, so STAGING is
        // saved and a restart is scheduled. If the user checks PRODUCTION again, the values match
        // and the screen only goes back.
        if ((selectedEndpoint != null) && ApiConfig.getEndpoint() != selectedEndpoint) {
            AppPreferences.getInstance().save(selectedEndpoint);

            // The Handler attaches to the looper of the click thread, and the restart runs 1000 ms
            // after the save.
            new Handler().postDelayed(this::restartApp, 1000);
        } else {
            onToolBarBackButtonClick();
        }
    }

    private void restartApp() {
        AppRestarter.restart(this);
    }

    private void setupSelection() {
        selectedEndpoint = ApiConfig.getEndpoint();

        // If the endpoint matches none of the three, no button is checked, but selectedEndpoint
        // still holds it.
        if (selectedEndpoint == ApiConfig.ApiEndpoint.PRODUCTION) {
            radioButtonGrp.check(R.id.radio_api_production);
        } else if (selectedEndpoint == ApiConfig.ApiEndpoint.STAGING) {
            radioButtonGrp.check(R.id.radio_api_staging);
        } else if (selectedEndpoint == ApiConfig.ApiEndpoint.DEV) {
            radioButtonGrp.check(R.id.radio_api_dev);
        }

        // The listener is attached after the initial check, so the programmatic check does not go
        // through onApiChecked.
        radioButtonGrp.setOnCheckedChangeListener((radioGroup, selectedButton) -> onApiChecked(radioGroup, selectedButton));
    }

    private void onApiChecked(RadioGroup radioGroup, int selectedButton) {
        // An id not listed leaves selectedEndpoint unchanged.
        switch (selectedButton) {
            case R.id.radio_api_dev:
                selectedEndpoint = ApiConfig.ApiEndpoint.DEV;
                break;
            case R.id.radio_api_production:
                selectedEndpoint = ApiConfig.ApiEndpoint.PRODUCTION;
                break;
            case R.id.radio_api_staging:
                selectedEndpoint = ApiConfig.ApiEndpoint.STAGING;
                break;
        }
    }
}
