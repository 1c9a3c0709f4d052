/*
 * Each method subscribes to one DataManager call and forwards its outcome to the view. All
 * subscriptions share one CompositeDisposable that stop clears, so answers arriving after stop are
 * dropped. No state is kept between calls.
 */
package com.milalor.tigoshop.ui.store.recharge;

import com.milalor.tigoshop.App;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.remote.model.ShopModels;
import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.ui.lvi.LviItem;
import com.milalor.tigoshop.ui.lvi.store.products.Product;
import com.milalor.tigoshop.ui.lvi.store.products.ProductLvi;
import com.milalor.tigoshop.ui.lvi.store.recharge.TopUpCreditCardItem;
import com.milalor.tigoshop.util.CurrentUser;
import com.milalor.tigoshop.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Loads the card top-up amounts (state 1, or 2 to retry), checks the number to top up, loads the
 * user's saved cards, and lists the lend products as rows.
 */
public class RechargePresenterImpl implements RechargeContract.RechargePresenter {

    private final RechargeContract.RechargeView view;
    private final DataManager dataManager;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public RechargePresenterImpl(RechargeContract.RechargeView view, DataManager dataManager) {
        this.view = view;
        this.dataManager = dataManager;
        view.setPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        disposables.clear();
    }

    @Override
    public void loadTopUpAmounts() {
        // The view always gets a form item: success gives state 1 with the amounts, and failure
        // gives state 2 without them.
        disposables.add(dataManager.getTopUpAmounts().subscribe(
                amounts -> view.onTopUpItemUpdated(new TopUpCreditCardItem(1, amounts)),
                e -> view.onTopUpItemUpdated(new TopUpCreditCardItem(2))));
    }

    @Override
    public void submitPhoneNumber(String e164PhoneNumber) {
        // An inactive number gets a fixed text, while a failed call passes the exception's own
        // message, which may be null.
        disposables.add(dataManager.getTopUpAccountStatus(e164PhoneNumber).subscribe(status -> {
            if (status.isActive()) {
                view.onNumberAccepted();
            } else {
                view.showErrorMessage(App.getInstance().getString(R.string.top_up_number_inactive));
            }
        }, e -> view.showErrorMessage(e.getMessage())));
    }

    @Override
    public void loadProducts() {
        // Null is passed as the argument to getLendProducts. Rows and analytics maps are built in
        // the same loop, so index i of one matches index i of the other. A failure tells showError
        // whether it was a network error.
        disposables.add(dataManager.getLendProducts(null).subscribe(products -> {
            ArrayList<LviItem> items = new ArrayList<>();
            List<Map<String, Object>> tracking = new ArrayList<>();
            for (ShopModels.LendProduct lend : products) {
                Product product = new Product(lend);
                items.add(new ProductLvi(product));
                tracking.add(product.getAnalyticsData());
            }
            // An empty answer still calls onBalanceLoaded, with two empty lists.
            view.onBalanceLoaded(items, tracking);
        }, e -> view.showError(DataManager.ApiException.from(e).isNetworkError())));
    }

    @Override
    public void fetchSavedCards() {
        // The device id and the current user's number select the cards. Any answer, even an empty
        // one, goes to onPaymentMethodsLoaded; only a failure goes to onNoPaymentMethods.
        disposables.add(dataManager.getCreditCards(DeviceInfo.getId(), CurrentUser.getMsisdn()).subscribe(
                view::onPaymentMethodsLoaded, e -> view.onNoPaymentMethods()));
    }
}
