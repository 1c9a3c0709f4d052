package com.milalor.tigoshop.ui.payment.addcard;

import com.milalor.tigo.payment.ui.addCard.model.CardEntry;

/**
 * The add-card screen's view and presenter: the view hands the entered card to saveCard and gets
 * back either onCardSaved with the masked number or showError with text to show.
 */
public interface AddCardContract {

    interface View {
        void setPresenter(Presenter presenter);

        /** The card is saved; cardId is its masked number, as the profile shows it. */
        void onCardSaved(String cardId);

        void showError(String errorMsg);
    }

    interface Presenter {
        void start();

        void stop();

        /** Saves the entered card to the user's saved cards; fingerprint may be null. */
        void saveCard(CardEntry entry, String fingerprint);
    }
}
