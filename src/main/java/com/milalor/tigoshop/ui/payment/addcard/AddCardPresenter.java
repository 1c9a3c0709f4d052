/*
 * Sends the card entered on the add-card screen to the data layer, together with the device id and
 * the user id, and turns the answer into onCardSaved or showError. Its static message helper, also
 * used by the payment editor, maps a failure to text for the user.
 */
package com.milalor.tigoshop.ui.payment.addcard;

import com.milalor.tigo.payment.ui.addCard.model.CardEntry;
import com.milalor.tigoshop.App;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.util.CurrentUser;
import com.milalor.tigoshop.util.DeviceInfo;

import io.reactivex.disposables.CompositeDisposable;

/** Saves a card from the add-card screen (launch mode 1) through POST credit_cards. */
public class AddCardPresenter implements AddCardContract.Presenter {

    private final AddCardContract.View view;
    private final DataManager dataManager;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public AddCardPresenter(AddCardContract.View view, DataManager dataManager) {
        this.view = view;
        this.dataManager = dataManager;
        view.setPresenter(this);
    }

    @Override
    public void start() {
    }

    /** Drops the answer of a save still under way. */
    @Override
    public void stop() {
        disposables.clear();
    }

    @Override
    public void saveCard(CardEntry entry, String fingerprint) {
        // The arguments go in the order number, CVV, year, month. Expiry year and month are sent
        // as plain decimal text, so March is "3", not "03". The card type is sent as its enum
        // name, or null when the form has none.
        disposables.add(dataManager.saveCreditCard(entry.getCardNumber(), entry.getCvv(),
                String.valueOf(entry.getExpirationYear()), String.valueOf(entry.getExpirationMonth()),
                entry.getCardType() == null ? null : entry.getCardType().name(), fingerprint,
                DeviceInfo.getId(), CurrentUser.getUserId())
                .subscribe(card -> view.onCardSaved(card.getMaskedNumber()), e -> view.showError(message(e))));
    }

    /** The shop's message, or the network error when the shop did not answer. */
    public static String message(Throwable e) {
        DataManager.ApiException error = (DataManager.ApiException) e;
        // An error with a null message falls back to the same network-error text as a real network
        // error, so showError never receives null from here.
        return error.isNetworkError() || error.getMessage() == null
                ? App.getInstance().getString(R.string.payment_network_error) : error.getMessage();
    }
}
