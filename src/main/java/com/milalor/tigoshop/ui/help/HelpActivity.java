/*
 * Hosts the support screen: it switches resources to Spanish and sends each tap to one of three
 * support channels, the Zendesk help center, a Zopim live chat or a Zendesk request form.
 * ButterKnife wires the taps in onCreate, after the layout is set. Chat and request both carry the
 * user's msisdn: chat sets it as the visitor phone number, and the request adds it as a custom
 * field when it is not empty.
 */
package com.milalor.tigoshop.ui.help;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.milalor.tigoshop.CustomFieldKeys;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.BaseActivity;
import com.milalor.tigoshop.util.AccountInfo;
import com.milalor.tigoshop.util.AnalyticsTracker;
import com.milalor.tigoshop.util.CurrentUser;
import com.milalor.tigoshop.util.StringUtils;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.EmailTranscript;
import com.zopim.android.sdk.prechat.PreChatForm;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import zendesk.support.CustomField;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.request.RequestActivity;
import zendesk.support.request.RequestUiConfig;

public class HelpActivity extends BaseActivity {

    /**
     * Built on the first chat tap and reused for later taps while this activity instance lives.
     */
    private PreChatForm chatForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_acitivy);
        ButterKnife.bind(this);
        Toolbar toolbar = findViewById(R.id.help_toolbar);
        setSupportActionBar(toolbar);
    }


    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.trackScreen("Help");
        // Runs on every start, after onCreate has inflated the layout, so it affects resources
        // read later, such as the request subject string in startContactUs.
        setSpanishLocale();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @OnClick(R.id.tbar_back_icon)
    public void backPressed(){
        super.onBackPressed();
    }

    @OnClick(R.id.help_faq_layout)
    public void startFAQ() {
        AnalyticsTracker.trackFaqClick();
        // Categories start collapsed and the contact-us button is hidden; this screen already has
        // its own contact-us row.
        final zendesk.commonui.UiConfig config = HelpCenterActivity.builder().
                withCategoriesCollapsed(true).
                withContactUsButtonVisible(false).
                config();

        HelpCenterActivity.builder().show(this, config);
    }

    @OnClick(R.id.help_chat_layout)
    public void startChat() {
        AnalyticsTracker.trackChatClick();
        // Name, email and phone are required before a chat starts, and the message is optional;
        // the form is built only while chatForm is still null.
        if (chatForm == null) {
            chatForm = new PreChatForm.Builder()
                    .name(PreChatForm.Field.REQUIRED)
                    .email(PreChatForm.Field.REQUIRED)
                    .phoneNumber(PreChatForm.Field.REQUIRED)
                    .message(PreChatForm.Field.OPTIONAL)
                    .build();
        }

        ((ZopimChat.DefaultConfig) ZopimChat.init("YOUR_ZOPIM_ACCOUNT_KEY").preChatForm(chatForm).emailTranscript(EmailTranscript.DISABLED).department("Colombia - B2C - MOVIL")).tags("co", "co_shop_app", "tigoshop_app", "seccion_ayuda", "tigo_app", "shop_app");

        // Setting the phone number as the visitor info.
        ZopimChat.setVisitorInfo(new VisitorInfo.Builder().phoneNumber(CurrentUser.getMsisdn()).build());

        // Chat is configured again on every tap before the chat screen opens, so the account,
        // department, tags and visitor phone are in place when ZopimChatActivity starts.
        Intent intent = new Intent(this, ZopimChatActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.help_contact_us_layout)
    public void startContactUs() {
        // The lower-cased code feeds the tags; for example "CO" gives the tags "shop_app", "co"
        // and "co_shop_app".
        final String country = AccountInfo.getInstance().getCountryCode().toLowerCase();

        AnalyticsTracker.trackContactUsClick();

        RequestUiConfig.Builder builder = RequestActivity.builder()
                .withRequestSubject(getString(R.string.help_request_subject))
                .withTags("shop_app", country, country + "_shop_app");

        // The phone custom field is added only when an msisdn is present; an empty one sends the
        // request without it.
        if (!StringUtils.isEmpty(CurrentUser.getMsisdn())) {
            List<CustomField> fields = Arrays.asList(new CustomField(CustomFieldKeys.PHONE_NUMBER_FIELD_ID,
                    CurrentUser.getMsisdn()));
            builder.withCustomFields(fields);
        }

        builder.show(this);
    }

    private void setSpanishLocale() {
        // Replaces the locale in this activity's resource configuration, so later resource lookups
        // through it resolve Spanish strings whatever the device language is.
        Locale locale = new Locale("es");
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }
}
