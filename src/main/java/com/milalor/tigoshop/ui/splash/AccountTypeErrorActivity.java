/*
 * Shows a full-screen notice for an account that cannot use the shop, either inactive or postpaid,
 * and offers one follow-up action. A caller builds the launch intent with createIntent, which
 * rejects every other error type; onCreate reads the type back from the extras and fills in the
 * title, description, logo and button text for it. The stored type then decides what the next
 * button does: postpaid opens another installed app or its store listing, and inactive opens a
 * chat address through an ACTION_VIEW intent. Both branches finish this screen afterwards.
 */
package com.milalor.tigoshop.ui.splash;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.BaseActivity;
import com.milalor.tigoshop.util.AppConfig;
import com.milalor.tigoshop.util.AuthUtils;
import com.milalor.tigoshop.util.StringUtils;

public class AccountTypeErrorActivity extends BaseActivity {
    @BindView(R.id.account_type_error_title_text) TextView mTitleText;
    @BindView(R.id.account_type_error_desc_text) TextView mDescText;
    @BindView(R.id.account_type_error_app_logo) ImageView mAppImage;
    @BindView(R.id.account_type_error_next_text) TextView mNextText;

    /**
     * Read once in onCreate from the launch extras; next and showContentForType both branch on it,
     * so it must be set before any click can arrive.
     */
    private AuthUtils.AccountErrorType accountErrorType;

    public static Intent createIntent(Context context, AuthUtils.AccountErrorType accountErrorType) {
        Intent intent = new Intent(context, AccountTypeErrorActivity.class);
        // CLEAR_TOP closes any activities stacked above an existing instance of this screen in the
        // task and hands the intent to that instance instead.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Only the two types this screen has content for pass; any other value fails here at the
        // caller rather than later in showContentForType.
        if (accountErrorType != AuthUtils.AccountErrorType.INACTIVE
                && accountErrorType != AuthUtils.AccountErrorType.POSTPAID) {
            throw new IllegalArgumentException(accountErrorType.name() + " account error type is not supported");
        }

        intent.putExtra("accountErrorType", accountErrorType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_type_error_activity);
        ButterKnife.bind(this);

        // The extra is put by createIntent; an intent built without it stops the activity with an
        // exception instead of showing an empty screen.
        if (getIntent().getExtras().containsKey("accountErrorType")) {
            accountErrorType = (AuthUtils.AccountErrorType) getIntent().getExtras().getSerializable("accountErrorType");
        } else {
            throw new NullPointerException("AccountErrorType can't be null");
        }
        showContentForType();
    }

    @OnClick(R.id.account_type_error_close_image)
    public void closeClicked() {
        onBackPressed();
    }

    @OnClick(R.id.account_type_error_next_text)
    public void next() {
        // Mirrors showContentForType, so the button label set there matches the action taken here
        // for the same type.
        if (accountErrorType == AuthUtils.AccountErrorType.POSTPAID) {
            openAppOrStore();
            finish();
        } else if (accountErrorType == AuthUtils.AccountErrorType.INACTIVE) {
            String chatUrl = "https://www.telecom-shop.example/chat";
            if (!StringUtils.isEmpty(chatUrl)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(chatUrl));
                startActivity(intent);
            }
            finish();
        }
    }

    /**
     * getLaunchIntentForPackage returns null when the package is not installed or has no launcher
     * entry, so null switches to opening its store listing with an ACTION_VIEW intent.
     */
    private void openAppOrStore() {
        final String PACKAGE_NAME = "com.tigo.tigoapp";
        Intent tigoAppIntent = getPackageManager().getLaunchIntentForPackage(PACKAGE_NAME);
        if (tigoAppIntent != null) {
            // We found the activity now start the activity
            startActivity(tigoAppIntent);
        } else {
            // Bring user to the market to download the app.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.tigo.tigoapp")));
        }
    }

    /**
     * The final throw is reached only for a type that is neither value, which createIntent already
     * refuses.
     */
    private void showContentForType() {
        if (accountErrorType == AuthUtils.AccountErrorType.INACTIVE) {
            showInactiveContent();
        } else if (accountErrorType == AuthUtils.AccountErrorType.POSTPAID) {
            showPostpaidContent();
        } else {
            throw new UnsupportedOperationException("Unsupported Account Error Type");
        }
    }

    private void showInactiveContent() {
        mTitleText.setText(getString(R.string.account_type_error_inactive_title));
        mDescText.setText(getString(R.string.account_type_error_inactive_desc));
        mAppImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.shop_logo));

        /*
          Only show the option to chat if it's enabled, otherwise hide it.
         */
        if (AppConfig.isChatEnabled()) {
            mNextText.setText(getString(R.string.account_type_error_inactive_button));
            mNextText.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE still takes the button's space in the layout, unlike GONE, so the
            // surrounding views keep their positions when chat is off.
            mNextText.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * The button's visibility is not touched here, so it keeps the state given by the layout.
     */
    private void showPostpaidContent() {
        mTitleText.setText(getString(R.string.account_type_error_postpaid_title));
        mDescText.setText(getString(R.string.account_type_error_postpaid_desc));
        mNextText.setText(getString(R.string.account_type_error_postpaid_button));
        mAppImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.mitigo_logo));
    }
}
