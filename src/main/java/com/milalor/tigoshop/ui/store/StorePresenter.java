/*
 * Requests the balances once per loadBalance and passes only the main balance, formatted by
 * Product.formatPrice, to the view.
 */
package com.milalor.tigoshop.ui.store;

import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.ui.lvi.store.products.Product;

import io.reactivex.disposables.CompositeDisposable;
import timber.log.Timber;

/** Loads the main balance the store's toolbar shows. */
public class StorePresenter implements StoreContract.Presenter {

    private final StoreContract.View view;
    private final DataManager dataManager;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public StorePresenter(StoreContract.View view, DataManager dataManager) {
        this.view = view;
        this.dataManager = dataManager;
        view.setPresenter(this);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        // Drops a balance request in flight; the composite stays usable for the next loadBalance.
        disposables.clear();
    }

    @Override
    public void loadBalance() {
        // A failure is only logged: the view gets no call and keeps whatever balance it showed
        // before.
        disposables.add(dataManager.getBalances().subscribe(
                balance -> view.showBalance(Product.formatPrice(balance.getMainBalance())),
                e -> Timber.e(e, "The store's balance did not load")));
    }
}
