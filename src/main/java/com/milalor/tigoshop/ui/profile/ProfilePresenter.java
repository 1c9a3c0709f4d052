/*
 * Feeds each profile section on its own. Every load call starts its own request and adds it to one
 * CompositeDisposable; success maps to a section model, and failure to that section's error state
 * plus a notification. Only the user info may come from DataManager's kept profile, unless
 * clearCache set cacheCleared. stop drops every request in flight, so no callback reaches the view
 * after it.
 */
package com.milalor.tigoshop.ui.profile;

import com.milalor.tigoshop.App;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.remote.model.ShopModels;
import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.ui.lvi.profile.cardmanagement.CardManagementModel;
import com.milalor.tigoshop.ui.lvi.profile.favorite.FavoriteItem;
import com.milalor.tigoshop.ui.lvi.profile.favorite.FavoriteModel;
import com.milalor.tigoshop.ui.lvi.profile.subscription.SubscriptionModel;
import com.milalor.tigoshop.ui.lvi.profile.userinfo.UserInfoModel;
import com.milalor.tigoshop.ui.payment.model.PaymentDetails;
import com.milalor.tigoshop.util.CurrentUser;
import com.milalor.tigoshop.util.DeviceInfo;
import com.milalor.tigoshop.util.PhoneFormatter;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Loads the profile's cards: the user (GET users/profile, kept by DataManager as the cache), the
 * saved cards (GET /api/v2/credit_cards, with DELETE and the pending card's POST), the
 * subscriptions and the favourite-number plans.
 */
public class ProfilePresenter implements ProfileContract.Presenter {

    private final ProfileContract.View view;
    private final DataManager dataManager;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Stays true from clearCache until a profile fetch succeeds; a failed fetch leaves it set, so
     * the next load fetches again.
     */
    private boolean cacheCleared;

    public ProfilePresenter(ProfileContract.View view, DataManager dataManager) {
        this.view = view;
        this.dataManager = dataManager;
        view.setPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        // clear, unlike dispose, leaves the composite usable, so loads added after a later start
        // still run.
        disposables.clear();
    }

    @Override
    public void clearCache() {
        cacheCleared = true;
    }

    @Override
    public void loadUserInfo() {
        ShopModels.UserProfile cached = cacheCleared ? null : dataManager.getProfile();
        if (cached != null) {
            showUserInfo(cached);
            return;
        }
        disposables.add(dataManager.getUserProfile().subscribe(profile -> {
            cacheCleared = false;
            showUserInfo(profile);
        }, e -> {
            view.onLoadFailed(isNetworkError(e));
            // Refreshing is stopped only on this failure path; the success path leaves it to the
            // view.
            view.stopRefreshing();
        }));
    }

    private void showUserInfo(ShopModels.UserProfile profile) {
        // Any earlier error notification is hidden whenever user info shows, whether it came from
        // the cache or from a fetch.
        view.hideErrorNotification();
        view.showUserInfo(new UserInfoModel(profile.getName(), PhoneFormatter.format(profile.getMsisdn()), profile.getEmail()));
    }

    @Override
    public void loadSubscriptions() {
        disposables.add(dataManager.getSubscriptions().subscribe(
                subscriptions -> view.showSubscription(new SubscriptionModel(SubscriptionModel.Status.SUCCESS, subscriptions)),
                e -> {
                    view.showSubscription(new SubscriptionModel(SubscriptionModel.Status.ERROR));
                    view.showErrorNotification(isNetworkError(e));
                }));
    }

    @Override
    public void loadFavorites() {
        disposables.add(dataManager.getFavoritePlans().subscribe(plans -> {
            List<FavoriteItem> items = new ArrayList<>();
            for (ShopModels.FavoritePlan plan : plans) {
                // The numbers text gets the count of numbers in the plan and its slot count as
                // format arguments, for example 2 and 5 for two numbers in five slots.
                items.add(new FavoriteItem(plan.getId(), plan.getName(),
                        App.getInstance().getString(R.string.favorite_plan_numbers, plan.getNumbers().size(), plan.getSlots()),
                        App.getInstance().getString(linkOf(plan.getStatus())), plan.getStatus()));
            }
            view.showFavorites(new FavoriteModel(FavoriteModel.FavoriteState.SUCCESS, items));
        }, e -> {
            view.showFavorites(new FavoriteModel(FavoriteModel.FavoriteState.ERROR));
            view.showErrorNotification(isNetworkError(e));
        }));
    }

    /** What a tap on the plan does: buy it again, wait for it, or manage its numbers. */
    private static int linkOf(String status) {
        // Case is ignored: "UNAVAILABLE" gives buy and "Pending" gives the pending text. Any other
        // status gives manage, including null, since equalsIgnoreCase(null) is false.
        if ("unavailable".equalsIgnoreCase(status)) {
            return R.string.buy;
        }
        return "pending".equalsIgnoreCase(status) ? R.string.favorite_plan_pending : R.string.favorite_plan_manage;
    }

    @Override
    public void loadCards(String userId) {
        // The two-argument model carries the loaded cards; the one-argument model carries none and
        // stands for the error state.
        disposables.add(dataManager.getCreditCards(DeviceInfo.getId(), userId).subscribe(
                cards -> view.showCardManagement(new CardManagementModel(1, cards)),
                e -> {
                    view.showCardManagement(new CardManagementModel(2));
                    view.showErrorNotification(isNetworkError(e));
                }));
    }

    @Override
    public void deleteCard(String token) {
        // On success the view gets back the same token it asked to delete; a failure goes to
        // onLoadFailed instead of the error notification.
        disposables.add(dataManager.deleteCreditCard(token).subscribe(() -> view.onCardDeleted(token),
                e -> view.onLoadFailed(isNetworkError(e))));
    }

    @Override
    public void savePendingCard(PaymentDetails details, String fingerprint) {
        // On failure the error's message, which may be null, goes to onTransactionFailed.
        disposables.add(dataManager.saveCreditCard(details.getCardNumber(), details.getSecurityCode(),
                String.valueOf(details.getExpiryYear()), String.valueOf(details.getExpiryMonth()),
                details.getCardType() == null ? null : details.getCardType().name(), fingerprint,
                DeviceInfo.getId(), CurrentUser.getUserId())
                .subscribe(card -> view.onTransactionSuccess(card.getMaskedNumber()),
                        e -> view.onTransactionFailed(e.getMessage())));
    }

    /**
     * Every error that reaches this must be a DataManager.ApiException, since the cast throws
     * ClassCastException for any other type.
     */
    private static boolean isNetworkError(Throwable e) {
        return ((DataManager.ApiException) e).isNetworkError();
    }
}
