/*
 * Maps each promotion, in the order received, to one PromoLvi row and shows them all as a
 * PromoList. Requests sit in a CompositeDisposable that unsubscribe clears, so a list arriving
 * after that is never shown.
 */
package com.milalor.tigoshop.ui.store.promos;

import com.milalor.tigoshop.data.remote.model.ShopModels;
import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.ui.lvi.LviItem;
import com.milalor.tigoshop.ui.lvi.store.promos.PromoItem;
import com.milalor.tigoshop.ui.lvi.store.promos.PromoLvi;
import com.milalor.tigoshop.ui.store.promos.model.PromoList;

import java.util.ArrayList;

import io.reactivex.disposables.CompositeDisposable;

/** Loads the shop's promotions as PromoLvi rows. */
public class PromosPresenterImpl implements PromosContract.PromosPresenter {

    private final PromosContract.PromosView view;
    private final DataManager dataManager;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public PromosPresenterImpl(PromosContract.PromosView view, DataManager dataManager) {
        this.view = view;
        this.dataManager = dataManager;
        view.setPresenter(this);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        // clear keeps the composite usable for the next loadPromos.
        disposables.clear();
    }

    @Override
    public void loadPromos() {
        disposables.add(dataManager.getPromotions().subscribe(promotions -> {
            ArrayList<LviItem> items = new ArrayList<>();
            PromoLvi last = null;
            for (ShopModels.Promotion promotion : promotions) {
                last = new PromoLvi(new PromoItem(promotion));
                items.add(last);
            }
            // The final row's divider is hidden; an empty list skips this and shows a PromoList
            // with no rows.
            if (last != null) {
                last.hideDivider();
            }
            view.showPromos(new PromoList(items));
        }, e -> view.showError(DataManager.ApiException.from(e).isNetworkError())));
    }
}
