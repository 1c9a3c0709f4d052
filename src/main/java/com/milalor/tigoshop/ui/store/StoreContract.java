/*
 * Defines the one exchange between the store screen and its presenter: load the balance, then show
 * it as text.
 */
package com.milalor.tigoshop.ui.store;

/** The store screen: its toolbar shows the user's balance. */
public interface StoreContract {

    interface View {
        void setPresenter(Presenter presenter);

        void showBalance(String balance);
    }

    interface Presenter {
        void subscribe();

        void unsubscribe();

        void loadBalance();
    }
}
