/*
 * Profile screen built as a vertical list of cards: user info, then card management, subscriptions
 * and favorites, each present only when its AppConfig flag is on. A removable save-card promo can
 * also appear. The activity is the view side of a ProfileContract presenter. onStart starts the
 * presenter and requests data, and the presenter answers through the show and on callbacks, which
 * replace a card's data and ask the adapter to redraw it. Card saving runs from onStart: a card
 * waiting in PendingCardStore is sent with a device fingerprint, and either transaction outcome
 * clears the store and reloads cards. The screen also handles card deletion behind a confirmation
 * and progress dialog, a favorites deep link, and logout.
 */
package com.milalor.tigoshop.ui.profile;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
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

import com.milalor.tigo.payment.ui.cardmanagement.model.CreditCard;
import com.milalor.tigo.payment.util.CardNumberFormatter;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.ui.BaseActivity;
import com.milalor.tigoshop.ui.deeplink.model.AppLink;
import com.milalor.tigoshop.ui.deeplink.model.AppLinkType;
import com.milalor.tigoshop.ui.favorites.FavoritePlanActivity;
import com.milalor.tigoshop.ui.lvi.LviAdapter;
import com.milalor.tigoshop.ui.lvi.LviItem;
import com.milalor.tigoshop.ui.lvi.profile.cardmanagement.CardManagementLvi;
import com.milalor.tigoshop.ui.lvi.profile.cardmanagement.CardManagementModel;
import com.milalor.tigoshop.ui.lvi.profile.cardmanagement.CardManagementPromo;
import com.milalor.tigoshop.ui.lvi.profile.cardmanagement.SaveCreditCardPromoLvi;
import com.milalor.tigoshop.ui.lvi.profile.favorite.FavoriteItem;
import com.milalor.tigoshop.ui.lvi.profile.favorite.FavoriteModel;
import com.milalor.tigoshop.ui.lvi.profile.favorite.ProfileFavoriteCardLvi;
import com.milalor.tigoshop.ui.lvi.profile.subscription.ProfileSubscriptionCardLvi;
import com.milalor.tigoshop.ui.lvi.profile.subscription.SubscriptionModel;
import com.milalor.tigoshop.ui.lvi.profile.userinfo.UserInfoCardLvi;
import com.milalor.tigoshop.ui.lvi.profile.userinfo.UserInfoModel;
import com.milalor.tigoshop.ui.payment.addcard.AddCardActivity;
import com.milalor.tigoshop.ui.splash.SplashActivity;
import com.milalor.tigoshop.util.AnalyticsTracker;
import com.milalor.tigoshop.util.AppConfig;
import com.milalor.tigoshop.util.CurrentUser;
import com.milalor.tigoshop.util.DeviceFingerprint;
import com.milalor.tigoshop.util.DialogUtils;
import com.milalor.tigoshop.util.PendingCardStore;
import com.milalor.tigoshop.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ProfileActivity extends BaseActivity implements ProfileContract.View {
    /**
     * Lets onActivityResult recognize the result coming back from AddCardActivity.
     */
    private static final int ADD_CARD_REQUEST_CODE = 100;
    /**
     * Extra in the add-card result that carries the card number shown in the saved-card promo.
     */
    private static final String SAVE_CARD_PARAM_KEY = "save_card_param_key";

    private UserInfoCardLvi userInfoCard;
    private ProfileSubscriptionCardLvi subscriptionCard;
    private ProfileFavoriteCardLvi favoriteCard;
    private CardManagementLvi cardManagementCard;
    private SaveCreditCardPromoLvi promoCard;
    /**
     * Holds the last dialog from showProgress; dismissProgress closes it only while it is showing.
     */
    private Dialog progressDialog;

    @BindView(R.id.error_notification_layout)
    RelativeLayout errorNotificationLayout;

    @BindView(R.id.error_notification_text)
    TextView errorNotificationText;

    /**
     * Backing list handed to LviAdapter; cards are added and removed through the adapter rather
     * than this list directly.
     */
    private ArrayList<LviItem> items = new ArrayList<>();

    @BindView(R.id.profile_swipe_refresh)
    SwipeRefreshLayout mSwipeRefreshLayout;

    private LviAdapter adapter;
    private ProfileContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.proflie_activity);
        ButterKnife.bind(this);

        // The new presenter is not stored here; the presenter field is set only in setPresenter,
        // so the presenter must call it before onStart uses the field.
        new ProfilePresenter(this, DataManager.getInstance());
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The presenter is started before updateCards issues loads, and onStop stops it, so each
        // time the screen becomes visible it requests fresh data.
        presenter.start();
        updateCards();
        AnalyticsTracker.trackScreenView("Profile");
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.stop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, or results without data, are ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case ADD_CARD_REQUEST_CODE:
                    // Shows the returned card number as a saved-card promo, then reloads the card
                    // list so the new card appears.
                    showSaveCardPromo(false, "", data.getStringExtra(SAVE_CARD_PARAM_KEY));
                    sendCardSaveRequest();
                    break;
            }
        }
    }

    private void initViews() {
        setupToolbar();
        setupRefresh();
        setupRecyclerView();
        setupCards();
    }

    /**
     * Requests data only for cards that setupCards created under the same flags. Card management
     * also needs user access, and then saveCardIfNeeded either saves a pending card or just loads
     * cards.
     */
    private void updateCards() {
        presenter.loadUserInfo();
        if (AppConfig.isCardManagementEnabled() && CurrentUser.hasCardManagementAccess()) saveCardIfNeeded();
        if (AppConfig.isSubscriptionsEnabled()) presenter.loadSubscriptions();
        if (AppConfig.isFavoritesEnabled()) presenter.loadFavorites();
    }

    /**
     * The cache is cleared first so a pull-to-refresh reloads instead of reusing cached results;
     * the spinner stops in showUserInfo.
     */
    private void onRefresh() {
        presenter.clearCache();
        updateCards();
    }

    private void setupRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.profile_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter receives the items list, so the cards it holds and this field share one
        // list.
        adapter = new LviAdapter(items);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The adapter keeps the list in view-type order: user info, card management, subscriptions,
     * then favorites. A promo card goes above card management.
     */
    private void setupCards() {
        // Starts with an empty model until showUserInfo supplies data.
        userInfoCard = new UserInfoCardLvi(new UserInfoModel());
        adapter.addItem(userInfoCard);

        if (AppConfig.isCardManagementEnabled()) {
            // Users without card-management access get a card built with 3 whose action opens the
            // profile link, with no delete handler. They may also get a login promo.
            if (!CurrentUser.hasCardManagementAccess()) {
                if (CurrentUser.shouldShowSaveCardPromo())
                    showSaveCardPromo(true, CurrentUser.getSaveCardPromoText(), null);

                cardManagementCard = new CardManagementLvi(new CardManagementModel(3),
                        view -> onCardActionClicked(view), null);
            } else {
                // Users with access get a card built with 0 whose action starts AddCardActivity
                // and whose delete requests go through confirmDeleteCard.
                cardManagementCard = new CardManagementLvi(new CardManagementModel(0),
                        view -> onAddCardClicked(view), this::confirmDeleteCard);
            }

            adapter.addItem(cardManagementCard);
        }

        if (AppConfig.isSubscriptionsEnabled()) {
            // Shows a loading state until showSubscription replaces the model; favorites below
            // work the same way.
            subscriptionCard = new ProfileSubscriptionCardLvi(new SubscriptionModel(SubscriptionModel.Status.LOADING));
            adapter.addItem(subscriptionCard);
        }

        if (AppConfig.isFavoritesEnabled()) {
            favoriteCard = new ProfileFavoriteCardLvi(new FavoriteModel(FavoriteModel.FavoriteState.LOADING));
            adapter.addItem(favoriteCard);
        }
    }

    private void onCardActionClicked(View view) {
        openProfileLink();
    }

    private void onAddCardClicked(View view) {
        // Started for a result with ADD_CARD_REQUEST_CODE so onActivityResult can pick up the
        // saved card number.
        startActivityForResult(AddCardActivity.createIntent(getApplicationContext(), null, 1), ADD_CARD_REQUEST_CODE);
    }

    private void setupRefresh() {
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.tigo_blue));
        mSwipeRefreshLayout.setOnRefreshListener(() -> onRefresh());
    }

    /**
     * A pending card takes the fingerprint-then-save path; otherwise only the user's cards are
     * loaded.
     */
    private void saveCardIfNeeded() {
        if (PendingCardStore.get() != null) {
            collectFingerprint();
        } else {
            sendCardSaveRequest();
        }
    }

    private void collectFingerprint() {
        // Both callbacks go on to save, so a missing fingerprint still saves the card, just with a
        // null fingerprint.
        DeviceFingerprint.getInstance().requestFingerprint(new DeviceFingerprint.FingerprintCallback(this) {
            @Override
            public void onFingerprint(String fingerprint) {
                Timber.d("Saving credit card with device fingerprint");
                saveFingerprint(fingerprint);
            }

            @Override
            public void onNoFingerprint() {
                Timber.d("Saving credit card device fingerprint");
                saveFingerprint(null);
            }
        });
    }

    protected void saveFingerprint(String fingerprint) {
        // PendingCardStore is read again when the fingerprint arrives, not captured when the
        // request started.
        presenter.savePendingCard(PendingCardStore.get(), fingerprint);
    }

    private void sendCardSaveRequest() {
        // Loads the saved cards of the current user id.
        presenter.loadCards(CurrentUser.getUserId());
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_container);
        TextView toolbarTitle = toolbar.findViewById(R.id.tbar_title);
        toolbarTitle.setText(getString(R.string.profile_text));
    }

    @Override
    public void setPresenter(ProfileContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showUserInfo(UserInfoModel userInfo) {
        userInfoCard.setData(userInfo);
        adapter.updateItem(userInfoCard);
        // Arrival of user info is what ends a swipe refresh started in onRefresh.
        stopRefreshing();
    }

    @Override
    public void showSubscription(SubscriptionModel subscription) {
        subscriptionCard.setData(subscription);
        adapter.updateItem(subscriptionCard);
    }

    @Override
    public void showFavorites(FavoriteModel favorites) {
        favoriteCard.update(favorites);
        adapter.updateItem(favoriteCard);
        // Runs on every favorites update, but handleFavoriteDeepLink removes the link extra, so
        // the link is handled at most once.
        handleFavoriteDeepLink(favorites.getFavorites());
    }

    @Override
    public void showCardManagement(CardManagementModel cardManagement) {
        cardManagementCard.setData(cardManagement);
        adapter.updateItem(cardManagementCard);
    }

    @Override
    public void onCardDeleted(String deletedCardToken) {
        dismissProgress();
        // The row is redrawn only when the model reports that the token was removed; the analytics
        // count is sent either way.
        if (cardManagementCard.getModel().removeCard(deletedCardToken)) {
            adapter.updateItem(cardManagementCard);
        }

        int count = cardManagementCard.getModel().getCards().size();
        AnalyticsTracker.trackSavedCardCount(count);
    }

    @Override
    public void onLoadFailed(boolean isNetworkError) {
        dismissProgress();
        showErrorNotification(isNetworkError);
    }

    @Override
    public void showErrorNotification(boolean isNetworkError) {
        // Picks the network-error text or a generic retry text; the layout stays visible until
        // hideErrorNotification.
        String errorMessage = getString(isNetworkError ? R.string.network_error : R.string.error_please_try_again);

        errorNotificationText.setText(errorMessage);
        errorNotificationLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTransactionSuccess(String cardNumber) {
        // The pending card is cleared on success and on failure, so the next onStart does not send
        // it again.
        PendingCardStore.clear();
        showSaveCardPromo(false, null, cardNumber);
        // The cache is cleared before reloading so the list includes the card just saved.
        presenter.clearCache();
        sendCardSaveRequest();
        AnalyticsTracker.trackCardSaveSuccess("successful transaction");
    }

    @Override
    public void onTransactionFailed(String errorMessage) {
        PendingCardStore.clear();
        sendCardSaveRequest();
        AnalyticsTracker.trackCardSaveFailure(errorMessage);
    }

    @Override
    public void hideErrorNotification() {
        errorNotificationLayout.setVisibility(View.GONE);
    }

    @Override
    public void stopRefreshing() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void handleFavoriteDeepLink(List<FavoriteItem> favoritesList) {
        // Only a FAVORITES link with a non-empty item id is handled. The extra is removed before
        // matching, even when no favorite matches. Each favorite whose id equals the link's item
        // id starts a FavoritePlanActivity.
        AppLink appLink = getIntent().getParcelableExtra("APP_LINK_KEY");
        if (appLink != null && appLink.getType() == AppLinkType.FAVORITES
                && !StringUtils.isEmpty(appLink.getItemId())) {
            getIntent().removeExtra("APP_LINK_KEY");

            for (FavoriteItem favorite : favoritesList) {
                if (favorite.getId().equals(appLink.getItemId())) {
                    startActivity(FavoritePlanActivity.createIntent(ProfileActivity.this, appLink.getItemId()));
                }
            }
        }
    }

    private void showSaveCardPromo(boolean loginPrompt, String promoText, String cardNumber) {
        // Any existing promo is removed first, so at most one promo card is held at a time.
        removeSaveCardPromo();

        if (loginPrompt) {
            // The login prompt shows promoText with an action that opens the profile link; its
            // dismiss action removes the promo.
            promoCard = new SaveCreditCardPromoLvi(CardManagementPromo.createPromo(promoText, view -> onPromoActionClicked(view)),
                    () -> removeSaveCardPromo());
        } else {
            // In this branch promoText is not used; the card number is masked and shown
            // instead.
            promoCard = new SaveCreditCardPromoLvi(CardManagementPromo.createSavedCard(maskCardNumber(cardNumber)),
                    () -> removeSaveCardPromo());
        }
        adapter.addItem(promoCard);
    }

    private void onPromoActionClicked(View view) {
        openProfileLink();
    }

    private String maskCardNumber(String cardNumber) {
        // Masking is left entirely to CardNumberFormatter.
        return CardNumberFormatter.format(cardNumber);
    }

    void confirmDeleteCard(CreditCard card) {
        // Deletion starts only from the confirm action; the card's masked number is shown in the
        // message.
        DialogUtils.showConfirmationDialog(ProfileActivity.this, null,
                getString(R.string.delete_card_confirm_text, card.getMaskedNumber()),
                getString(R.string.delete).toUpperCase(), ContextCompat.getColor(this, R.color.red),
                getString(R.string.cancel), true,
                null, () -> onDeleteConfirmed(card));
    }

    private void onDeleteConfirmed(CreditCard card) {
        deleteCard(card.getToken());
    }

    void deleteCard(String token) {
        // The progress dialog stays up until onCardDeleted or onLoadFailed dismisses it.
        showProgress();
        presenter.deleteCard(token);
    }

    void removeSaveCardPromo() {
        // Repeated calls are harmless: once the promo is removed, the field is null and nothing
        // more happens.
        if (promoCard != null) {
            adapter.removeItem(promoCard);
            promoCard = null;
        }
    }

    protected void showProgress() {
        // Shows a dialog with an empty title and message, used as a blocking indicator while a
        // deletion runs.
        progressDialog = ProgressDialog.show(this, "", "");
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shared by the limited card-management action and the login promo action; it opens the
     * profile URL from CurrentUser and records the link.
     */
    void openProfileLink() {
        prepareForExternalNavigation();
        openUri(Uri.parse(CurrentUser.getProfileUrl()));
        AnalyticsTracker.trackLinkOpened("profile screen", true);
    }

    @OnClick(R.id.tbar_back_icon)
    public void toolbarBackButtonClickHandler() {
        onBackPressed();
    }

    @OnClick(R.id.profile_logout_text)
    public void logout() {
        // Logout happens only after the user confirms the dialog.
        DialogUtils.showConfirmationDialog(this, getString(R.string.logout_confirmation_title),
                getString(R.string.logout_confirmation_text),
                getString(R.string.confirm),
                ContextCompat.getColor(this, R.color.red),
                getString(R.string.cancel), true,
                null, ()->logoutUser());
    }

    private void logoutUser() {
        // Logout is handed to SplashActivity with the LOGOUT action; finish removes the profile
        // screen from the back stack.
        startActivity(SplashActivity.createIntent(this, SplashActivity.AuthAction.LOGOUT));
        finish();
    }
}
