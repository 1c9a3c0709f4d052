/*
 * Runs the balance home screen: a vertical list of balance cards kept in step with a presenter,
 * with taps routed to the store, profile, help and internet-detail screens. onCreate sends
 * logged-out users to the splash screen. Otherwise it creates the presenter and fills the adapter
 * with cards in the LOADING state. The presenter field itself is set only through setPresenter.
 * Later update calls replace each card's state and ask the adapter to redraw it, adding the data
 * and banner cards when they are first used. Lifecycle calls go on to the presenter: start in
 * onStart, resume in onResume and stop in onStop.
 */
package com.milalor.tigoshop.ui.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.ui.BaseActivity;
import com.milalor.tigoshop.ui.deeplink.model.AppLink;
import com.milalor.tigoshop.ui.deeplink.model.AppLinkType;
import com.milalor.tigoshop.ui.help.HelpActivity;
import com.milalor.tigoshop.ui.internetDetails.InternetDetailsActivity;
import com.milalor.tigoshop.ui.lvi.LviAdapter;
import com.milalor.tigoshop.ui.lvi.LviItem;
import com.milalor.tigoshop.ui.lvi.balances.BalanceCardListener;
import com.milalor.tigoshop.ui.lvi.balances.BalanceCardLvi;
import com.milalor.tigoshop.ui.lvi.balances.BalanceCardState;
import com.milalor.tigoshop.ui.lvi.balances.coreBalanceInternet.CoreBalanceInternetCardLvi;
import com.milalor.tigoshop.ui.lvi.balances.coreBalanceInternet.CoreBalanceState;
import com.milalor.tigoshop.ui.lvi.balances.internetBalance.InternetBalanceCardLvi;
import com.milalor.tigoshop.ui.lvi.balances.internetBalance.InternetBalanceState;
import com.milalor.tigoshop.ui.lvi.balances.lendscore.BalanceModel;
import com.milalor.tigoshop.ui.lvi.balances.lendscore.LendScoreCardLvi;
import com.milalor.tigoshop.ui.lvi.balances.mainBalanceHeader.MainBalanceHeaderLvi;
import com.milalor.tigoshop.ui.lvi.homeBanner.HomeBannerCardLvi;
import com.milalor.tigoshop.ui.lvi.homeBanner.HomeBannerItem;
import com.milalor.tigoshop.ui.profile.ProfileActivity;
import com.milalor.tigoshop.ui.splash.SplashActivity;
import com.milalor.tigoshop.ui.store.StoreActivity;
import com.milalor.tigoshop.util.AnalyticsTracker;
import com.milalor.tigoshop.util.AppPreferences;
import com.milalor.tigoshop.util.AppConfig;
import com.milalor.tigoshop.util.CurrentUser;
import com.milalor.tigoshop.util.AppInitUtils;
import com.milalor.tigoshop.util.PhoneFormatter;
import com.pushwoosh.Pushwoosh;
import com.pushwoosh.function.Result;

import java.util.ArrayList;

import timber.log.Timber;

public class HomeActivity extends BaseActivity implements HomeScreen.Navigator {

    @BindView(R.id.home_recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.home_swipe_refresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.error_notification_text)
    TextView errorNotificationText;
    @BindView(R.id.error_notification_layout)
    RelativeLayout errorNotificationLayout;
    @BindView(R.id.tutorial_view_layout)
    RelativeLayout tutorialLayout;
    @BindView(R.id.home_store_floating_button)
    LinearLayout floatingActionButton;
    @BindView(R.id.tbar_app_logo)
    ImageView appIcon;

    /**
     * Cards are kept as fields so that each update method can change the same instance and hand it
     * back to the adapter.
     */
    private MainBalanceHeaderLvi balanceHeaderCard;
    private CoreBalanceInternetCardLvi coreBalanceInternetCard;
    private LendScoreCardLvi lendScoreCard;
    private InternetBalanceCardLvi internetBalanceCard;
    private BalanceCardLvi smsBalanceCard;
    private BalanceCardLvi voiceBalanceCard;
    private HomeBannerCardLvi bannerCard;

    private ArrayList<LviItem> cardList = new ArrayList<>();

    /**
     * Assigned only in setPresenter; onStart, onResume, onStop, the refresh path and the push
     * callback all dereference it.
     */
    private HomeScreen.Presenter presenter;

    private LviAdapter adapter;

    private Handler handler;

    /**
     * Null until the first successful data balance arrives; see updateDataBalance.
     */
    private BalanceCardLvi dataBalanceCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_activity);
        ButterKnife.bind(this);

        // A logged-out user gets the splash screen, and this activity finishes before the
        // presenter, views or cards are set up. Calling finish in onCreate makes Android skip
        // onStart, onResume and onPause and go straight to onDestroy, so those methods never run
        // with the null presenter.
        if (!CurrentUser.isLoggedIn()) {
            startActivity(new Intent(this, SplashActivity.class));
            HomeActivity.this.finish();
            return;
        }

        // The instance is not kept here; presenter stays null unless setPresenter has been called
        // by the time onStart runs.
        new HomePresenter(this, DataManager.getInstance());

        setupToolbar();
        setupSwipeRefresh();
        setupRecyclerView();
        setupTutorial();

        handler = new Handler();

        // This needs the adapter from setupRecyclerView. The adapter keeps the cards in view-type
        // order: header, core, lend score, internet, voice, SMS. The data card and banner are added
        // later, each at its place.
        setupBalanceCards();

        // Register for pushes
        Pushwoosh.getInstance().registerForPushNotifications(result -> onRegistrationResult(result));

        // Skipped when the activity is recreated from saved state, so a rotation does not open the
        // linked screen a second time.
        if (savedInstanceState == null) {
            handleDeepLink();
        }
    }

    /**
     * Any registration result, success or failure, triggers onPushRegistered; the result itself is
     * not inspected.
     */
    private void onRegistrationResult(Result result) {
        presenter.onPushRegistered();
    }

    @Override
    public void onStart() {
        super.onStart();
        AppInitUtils.prepare();
        presenter.start();
        prepareForExternalNavigation();
        AnalyticsTracker.trackScreen("Balances");
        AppInitUtils.applyUserProperties();
        AppInitUtils.applyDeviceProperties();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops any runnables or messages still queued on handler, so they never run after the
        // screen leaves the foreground.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // handler is still null when onCreate returned early for a logged-out user.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.home_toolbar);
        setSupportActionBar(toolbar);

        final TextView headerMsisdn = findViewById(R.id.tbar_msisdn);
        headerMsisdn.setText(PhoneFormatter.format(CurrentUser.getMsisdn()));
    }

    @Override
    public void setPresenter(HomeScreen.Presenter presenter) {
        this.presenter = presenter;
    }

    private void setupSwipeRefresh() {
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.tigo_blue));
        mSwipeRefreshLayout.setOnRefreshListener(() -> onRefresh());
    }

    private void onRefresh() {
        // Pull-to-refresh is reported as Tab.PULL and then takes the same path as any other
        // startRefresh call.
        startRefresh(AnalyticsTracker.Tab.PULL);
    }

    private void setupRecyclerView() {

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mRecyclerView.setLayoutManager(layoutManager);

        adapter = new LviAdapter(cardList);
        mRecyclerView.setAdapter(adapter);
    }

    private void handleDeepLink() {
        final Intent intent = getIntent();
        // A deep link arrives as an AppLink parcelable under APP_LINK_KEY; without one nothing
        // happens.
        final AppLink appLink = intent.getParcelableExtra("APP_LINK_KEY");

        if (appLink == null) {
            return;
        }

        // Removing the extra makes the link one-shot for this intent, so later reads of
        // getIntent() see no link.
        intent.removeExtra("APP_LINK_KEY");

        Intent startIntent = null;

        AppLinkType type = appLink.getType();

        // An auth link carries the screen to open next in getNextType; for example TIGO_ID_AUTH
        // followed by DATA opens the store, while a null next type opens nothing.
        if (type == AppLinkType.TIGO_ID_AUTH) {
            type = appLink.getNextType();
        }

        if (type != null) {
            // Store types are also reported to analytics with the link's source and campaign;
            // profile types are not, and any other type starts nothing.
            switch (type) {
                case PROMO:
                case APPS:
                case DATA:
                case VOICE:
                case RECHARGE:
                case TIGOMONEY_PURCHASE:
                    startIntent = new Intent(this, StoreActivity.class);
                    AnalyticsTracker.trackDeepLink(appLink.getSource(), appLink.getCampaign());
                    break;
                case PROFILE:
                case FAVORITES:
                case EMAIL_LOGIN:
                    startIntent = new Intent(this, ProfileActivity.class);
                    break;
            }

            if (startIntent != null) {
                // The same AppLink is forwarded, so the opened screen can act on the specific link
                // type.
                startIntent.putExtra("APP_LINK_KEY", appLink);
                startActivity(startIntent);
            }
        }
    }

    private void setupBalanceCards() {

        // AdapterBalanceHeader
        balanceHeaderCard = new MainBalanceHeaderLvi(this);
        adapter.addItem(balanceHeaderCard);

        // CoreBalanceAdapter
        coreBalanceInternetCard = new CoreBalanceInternetCardLvi(new CoreBalanceState(BalanceCardState.LoadState.LOADING));
        adapter.addItem(coreBalanceInternetCard);

        // LendScoreCard
        lendScoreCard = new LendScoreCardLvi(new BalanceModel(BalanceCardState.LoadState.LOADING));
        adapter.addItem(lendScoreCard);

        // Create and configure the internet card
        internetBalanceCard = new InternetBalanceCardLvi(
                new InternetBalanceState(BalanceCardState.LoadState.LOADING),
                () -> onInternetDetailsClick(),
                new BalanceCardListener(AppLinkType.DATA) {
                    // Tapping the card body tracks a data-card click and opens the store through
                    // openAppLink with this listener's appLinkType; the lambda passed before it
                    // handles the internet-details action separately.
                    @Override
                    public void onClick(View view) {
                        AnalyticsTracker.trackDataCardClick();
                        openAppLink(appLinkType);
                    }
                });
        adapter.addItem(internetBalanceCard);

        // VoiceBalanceAdapter
        final BalanceCardState voiceState = new BalanceCardState(BalanceCardState.BalanceType.VOICE, BalanceCardState.LoadState.LOADING);
        // Voice and SMS cards both use BalanceCardLvi with a BalanceCardState tagged VOICE or SMS,
        // and each starts in LOADING until the presenter's first update.
        voiceBalanceCard = new BalanceCardLvi(voiceState, 107, new BalanceCardListener(AppLinkType.VOICE) {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.trackVoiceCardClick();
                openAppLink(appLinkType);
            }
        });
        adapter.addItem(voiceBalanceCard);

        // SmsBalanceAdapter
        final BalanceCardState smsState = new BalanceCardState(BalanceCardState.BalanceType.SMS, BalanceCardState.LoadState.LOADING);
        smsBalanceCard = new BalanceCardLvi(smsState, 108, new BalanceCardListener(AppLinkType.VOICE) {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.trackSmsCardClick();
                openAppLink(appLinkType);
            }
        });
        adapter.addItem(smsBalanceCard);
    }

    private void setupTutorial() {
        final AppPreferences store = AppPreferences.getInstance();

        if (!store.isTutorialShown()) {
            //Track this event as the user has seen now the FAB tutorial
            AnalyticsTracker.trackTutorialShown();

            // The tutorial is marked shown as soon as it is displayed, not when it is dismissed,
            // so it appears at most once even if the app closes before the user touches it.
            store.setTutorialShown();

            tutorialLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.semi_transparent));
            tutorialLayout.setVisibility(View.VISIBLE);
            //Disable the button in the background
            floatingActionButton.setClickable(false);
            //Set the touch listener
            tutorialLayout.setOnTouchListener((view, event) -> onTutorialTouch(view, event));
        } else {
            tutorialLayout.setVisibility(View.GONE);
        }
    }

    private boolean onTutorialTouch(View view, MotionEvent event) {
        //Track this event as the user has seen the tutorial
        AnalyticsTracker.trackTutorialDismissed();
        //Hide the tutorial for the user
        hideTutorial();
        // The first touch event of any kind dismisses the overlay; returning false reports the
        // event as not handled by this listener.
        return false;
    }

    private void hideTutorial() {
        tutorialLayout.setVisibility(View.GONE);
        //Enable the Floating Action Button
        floatingActionButton.setClickable(true);
    }

    @Override
    public void startRefresh(AnalyticsTracker.Tab type) {
        // Spinner first, then analytics, then the presenter reload; the spinner stays on until
        // onRefreshDone.
        mSwipeRefreshLayout.setRefreshing(true);
        AnalyticsTracker.trackRefresh(type);
        presenter.refresh();
    }

    @Override
    public void onRefreshDone() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void showError(boolean isConnectionError) {
        // A connection error shows the network message and any other failure shows the generic
        // retry text; the banner stays visible until hideError.
        errorNotificationText.setText(isConnectionError ? getString(R.string.network_error) : getString(R.string.error_please_try_again));
        errorNotificationLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideError() {
        errorNotificationLayout.setVisibility(View.GONE);
    }

    @OnClick({2131297061, 2131297059, 2131297060})
    public void startProfile() {
        startActivity(new Intent(this, ProfileActivity.class));
    }

    @OnClick(2131297058)
    public void startHelp() {
        AnalyticsTracker.trackHelpClick();
        startActivity(new Intent(this, HelpActivity.class));
    }

    @OnClick(R.id.home_store_floating_button)
    public void startStoreActivity() {
        AnalyticsTracker.trackStoreClick();
        startActivity(new Intent(this, StoreActivity.class));
    }

    @Override
    public void updateBalanceHeader(long timestamp) {
        // Each update method follows the same pattern: change the kept card, then call updateItem
        // so that the adapter redraws that card.
        balanceHeaderCard.setLastUpdateMillis(timestamp);
        adapter.updateItem(balanceHeaderCard);
    }

    @Override
    public void updateCoreBalance(CoreBalanceState state) {
        coreBalanceInternetCard.setState(state);
        adapter.updateItem(coreBalanceInternetCard);
        // Only a successful core balance is passed on to AppInitUtils; LOADING and failure states
        // only redraw the card.
        if (state.getLoadState() == BalanceCardState.LoadState.SUCCESS) {
            AppInitUtils.onCoreBalanceLoaded(state);
        }
    }

    @Override
    public void updateInternetBalance(InternetBalanceState model) {
        internetBalanceCard.setState(model);
        adapter.updateItem(internetBalanceCard);
    }

    @Override
    public void updateLendScore(BalanceModel model) {
        lendScoreCard.setModel(model);
        adapter.updateItem(lendScoreCard);
        // As with the core balance, only a SUCCESS model reaches AppInitUtils.
        if(model.getState() == BalanceCardState.LoadState.SUCCESS){
            AppInitUtils.onLendScoreLoaded(model);
        }
    }

    @Override
    public void updateVoiceBalance(BalanceCardState model) {
        voiceBalanceCard.setCardState(model);
        adapter.updateItem(voiceBalanceCard);
    }

    @Override
    public void updateSmsBalance(BalanceCardState model) {
        smsBalanceCard.setCardState(model);
        adapter.updateItem(smsBalanceCard);
    }

    @Override
    public void updateDataBalance(BalanceCardState model) {
        // The data card is created only on its first SUCCESS state and added after the lend score.
        // Earlier non-success states are dropped. Once the card exists, every state, failures
        // included, is shown on it.
        if (dataBalanceCard != null) {
            dataBalanceCard.setCardState(model);
            adapter.updateItem(dataBalanceCard);
        } else if (model.getLoadState() == BalanceCardState.LoadState.SUCCESS) {
            dataBalanceCard = new BalanceCardLvi(model, 104, null);
            adapter.addItem(dataBalanceCard);
        }
    }

    @Override
    public void updateBanner(HomeBannerItem item) {

        // Determine if we need to replace or add the item.
        if (bannerCard == null) {
            // Only the first banner is added. Later banners go through updateItem as a new card
            // instance instead of changing the old one.
            bannerCard = new HomeBannerCardLvi(item);
            adapter.addItem(bannerCard);
            // Ensure the card is on the top
            mRecyclerView.scrollToPosition(0);
        } else {
            // Create a new card
            bannerCard = new HomeBannerCardLvi(item);
            adapter.updateItem(bannerCard);
        }
    }

    private void onInternetDetailsClick() {
        // The in-app details screen takes priority over the web page. The web path prepares for
        // external navigation before opening the configured URL, and with neither enabled the tap
        // is only logged.
        if (AppConfig.isInternetDetailsEnabled()) {
            openInternetDetails();
        } else if (AppConfig.isInternetDetailsWebEnabled()) {
            prepareForExternalNavigation();
            openUri(Uri.parse(AppConfig.getInternetDetailsUrl()));
        } else {
            Timber.e("Internet Details not supported");
        }
    }

    protected void openAppLink(AppLinkType type) {
        // Opens the store with an AppLink of the given type under APP_LINK_KEY, the same extra
        // that handleDeepLink reads.
        Intent intent = new Intent(HomeActivity.this, StoreActivity.class);
        intent.putExtra("APP_LINK_KEY", new AppLink(type));
        startActivity(intent);
    }

    protected void openInternetDetails() {
        final Intent intent = new Intent(HomeActivity.this, InternetDetailsActivity.class);
        startActivity(intent);
    }
}
