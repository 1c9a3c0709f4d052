/*
 * Shows an update prompt that either lets the user go on to a caller-chosen activity or blocks
 * them until they update. Callers build the intent with createIntent, passing the class to launch
 * on dismissal. onCreate rejects an intent without that extra, records the display time in
 * AppPreferences, and picks forced or optional setup from AppConfig.isAppExpired(). In optional
 * mode the cancel image, the cancel button and the back key all start the stored class and finish;
 * in forced mode the dismiss controls are hidden. In both modes the update button opens the
 * configured update URL with ACTION_VIEW.
 */
package com.milalor.tigoshop.ui.updateApp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.BaseActivity;
import com.milalor.tigoshop.util.AnalyticsTracker;
import com.milalor.tigoshop.util.AppPreferences;
import com.milalor.tigoshop.util.AppConfig;
import com.milalor.tigoshop.util.DialogUtils;

import java.util.Date;

public class UpdateAppActivity extends BaseActivity {

    @BindView(R.id.cancel_update_image) ImageView mCancelImage;
    @BindView(R.id.update_Button)       TextView  mUpdateButton;
    @BindView(R.id.cancel_Button)       TextView  mCancelButton;
    @BindView(R.id.update_app_desc)     TextView  mUpdateAppDescText;

    /**
     * Extra key under which the next activity's Class travels; Class is Serializable, so it is
     * read back with getSerializableExtra.
     */
    private static final String CLASS_TO_START_WHEN_DISMISSED = "class_to_start_when_dismissed_param_key";
    /**
     * Set once in onCreate from the intent extra; launchNextAndFinish starts whatever class is
     * stored here.
     */
    private Class         mClassToStart;

    /**
     * @param context application context
     *
     * @return intent that starts this activity
     */
    public static Intent createIntent(final Context context, final Class classToStart) {
        final Intent intent = new Intent(context, UpdateAppActivity.class);
        intent.putExtra(CLASS_TO_START_WHEN_DISMISSED, classToStart);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // setContentView and super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_app_activity);
        // Binding runs after setContentView so the four annotated views exist when the generated
        // binding looks them up by id.
        ButterKnife.bind(this);

        // Fails fast when the intent was built without the extra, for example when createIntent
        // was not used.
        if (!getIntent().hasExtra(CLASS_TO_START_WHEN_DISMISSED)) {
            throw new NullPointerException("ClassToStart can't be null");
        }
        mClassToStart = (Class) getIntent().getSerializableExtra(CLASS_TO_START_WHEN_DISMISSED);

        // Records the current time in epoch milliseconds each time the prompt is created, before
        // either mode is set up.
        AppPreferences.getInstance().setUpdateAppShownTime((new Date()).getTime());
        if (AppConfig.isAppExpired()) {
            AnalyticsTracker.trackScreen("appExpired");
            setupForcedUpdate();
        } else {
            AnalyticsTracker.trackScreen("updateApp");
            setupOptionalUpdate();
        }
    }

    @Override
    public void onBackPressed() {
        AnalyticsTracker.trackButtonClick("backButton");
        // Expiry is checked again at press time. Back dismisses to the next activity only while
        // the app is not expired; otherwise default handling runs and the next activity is not
        // started.
        if (!AppConfig.isAppExpired()) {
            launchNextAndFinish();
        } else {
            super.onBackPressed();
        }
    }

    private void setupOptionalUpdate() {
        AnalyticsTracker.trackUpdateAppShown();
        setupUpdateButton();
        mCancelImage.setOnClickListener(this::onCancelClicked);
        mCancelButton.setOnClickListener(this::onCloseClicked);
    }

    private void onCancelClicked(final View view) {
        AnalyticsTracker.trackButtonClick("cancelButton");
        launchNextAndFinish();
    }

    private void onCloseClicked(final View view) {
        AnalyticsTracker.trackButtonClick("closeButton");
        launchNextAndFinish();
    }

    private void setupForcedUpdate() {
        AnalyticsTracker.trackAppExpiredShown();
        setupUpdateButton();
        mUpdateAppDescText.setText(R.string.update_app_to_upgrade_click_here);
        // INVISIBLE keeps the image's layout space, while GONE removes the button from the layout
        // entirely.
        mCancelImage.setVisibility(View.INVISIBLE);
        mCancelButton.setVisibility(View.GONE);
    }

    private void setupUpdateButton() {
        mUpdateButton.setOnClickListener(this::onUpdateClicked);
    }

    private void onUpdateClicked(final View view) {
        AnalyticsTracker.trackUpdateButtonClick();
        openPlayStore();
    }

    private void launchNextAndFinish() {
        // Finishing after the start keeps the prompt off the back stack, so back from the next
        // activity does not return here.
        startActivity(new Intent(this, mClassToStart));
        finish();
    }

    private void openPlayStore() {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.getUpdateAppUrl()));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DialogUtils.showMessage(mUpdateButton, R.string.update_app_google_play_not_installed, Snackbar.LENGTH_LONG);
        }
    }
}
