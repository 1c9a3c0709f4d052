/*
 * Runs the number through PhoneFormatter.normalize, asks the data layer for that account's top-up
 * status and reports the answer to the view. Requests are held in a CompositeDisposable that
 * unsubscribe clears.
 */
package com.milalor.tigoshop.ui.payment.editor;

import com.milalor.tigoshop.App;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.ui.payment.addcard.AddCardPresenter;
import com.milalor.tigoshop.util.PhoneFormatter;

import io.reactivex.disposables.CompositeDisposable;

/** Checks a changed top-up number with GET accounts/{msisdn}/status before the editor returns it. */
public class PaymentEditorPresenter implements PaymentEditorContract.Presenter {

    private final PaymentEditorContract.View view;
    private final DataManager dataManager;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public PaymentEditorPresenter(PaymentEditorContract.View view, DataManager dataManager) {
        this.view = view;
        this.dataManager = dataManager;
        view.setPresenter(this);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        disposables.clear();
    }

    @Override
    public void submitAmount(String phoneNumber) {
        // There are three outcomes. An active account calls onSuccess, an inactive one shows the
        // inactive-number text, and a failed request shows AddCardPresenter's message, so network
        // failures read the same as on the add-card screen.
        disposables.add(dataManager.getTopUpAccountStatus(PhoneFormatter.normalize(phoneNumber)).subscribe(status -> {
            if (status.isActive()) {
                view.onSuccess();
            } else {
                view.showError(App.getInstance().getString(R.string.payment_number_inactive));
            }
        }, e -> view.showError(AddCardPresenter.message(e))));
    }
}
