/*
 * Defines the promotions tab: the view asks for promos and gets either a PromoList or an error
 * flagged as network or not.
 */
package com.milalor.tigoshop.ui.store.promos;

import com.milalor.tigoshop.ui.store.promos.model.PromoList;

/** The promotions tab. */
public interface PromosContract {

    interface PromosView {
        void setPresenter(PromosPresenter presenter);

        void showPromos(PromoList promoList);

        void showError(boolean networkError);
    }

    interface PromosPresenter {
        void subscribe();

        void unsubscribe();

        void loadPromos();
    }
}
