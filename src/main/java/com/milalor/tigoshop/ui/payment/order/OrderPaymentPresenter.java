/*
 * Turns a filled-in payment into one top-up order and hands the result screen a single
 * OrderResultModel. placeOrder builds the request and chains placing the order to reading that
 * order back. It then maps either the order or the error into a result, through result or failure,
 * which both begin with start. Results go through deliver, which shows them at once while the
 * screen is subscribed and otherwise keeps the latest one in pendingResult until subscribe runs
 * again.
 */
package com.milalor.tigoshop.ui.payment.order;

import com.milalor.tigo.payment.ui.orederResult.model.OrderResultModel;
import com.milalor.tigoshop.App;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.remote.model.ShopModels;
import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.ui.payment.addcard.AddCardPresenter;
import com.milalor.tigoshop.ui.payment.model.AdditionalDetails;
import com.milalor.tigoshop.ui.payment.model.CardPaymentInfo;
import com.milalor.tigoshop.ui.payment.model.PaymentDetails;
import com.milalor.tigoshop.ui.payment.model.PaymentModel;
import com.milalor.tigoshop.util.PhoneFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Pays a card top-up: places the order (POST orders) with the saved card's token or the new card,
 * then reads the order back (GET orders/{id}) for its result.
 */
public class OrderPaymentPresenter implements OrderPaymentContract.Presenter {

    private final OrderPaymentContract.View view;
    private final DataManager dataManager;
    /**
     * Set by subscribe and cleared by unsubscribe; deliver reads it to choose between showing a
     * result now and keeping it.
     */
    private boolean subscribed;
    /** A result that came while the screen was stopped, handed over when it starts again. */
    private OrderResultModel pendingResult;

    public OrderPaymentPresenter(OrderPaymentContract.View view, DataManager dataManager) {
        this.view = view;
        this.dataManager = dataManager;
        view.setPresenter(this);
    }

    @Override
    public void subscribe() {
        subscribed = true;
        if (pendingResult != null) {
            deliver(pendingResult);
        }
    }

    /** An order under way goes on: the screen places it only once, and gets its result on its next start. */
    @Override
    public void unsubscribe() {
        subscribed = false;
    }

    private void deliver(OrderResultModel result) {
        // Only one result is kept. A later result that comes while stopped replaces an earlier
        // one, and showing a result clears the slot, so a later subscribe does not show it twice.
        pendingResult = subscribed ? null : result;
        if (subscribed) {
            view.onOrderResult(result);
        }
    }

    @Override
    public void placeOrder(PaymentModel paymentModel) {
        CardPaymentInfo info = paymentModel.getCardPaymentInfo();
        // The phone number is normalized for the request, while start formats the same number for
        // display.
        ShopModels.TopUpRequest request = new ShopModels.TopUpRequest(PhoneFormatter.normalize(info.getPhoneNumber()),
                info.getAmount(), paymentModel.getDeviceFingerprint());
        // Kept for result, where a payment with a saved card always counts as a saved card,
        // whatever the order reports.
        boolean savedCard = paymentModel.getPaymentType() == PaymentModel.PaymentType.EXISTING_CARD;
        if (savedCard) {
            request.setSavedCard(paymentModel.getExistingCard().getCardInfo().getToken());
        } else {
            // A new card is saved afterwards, from the result's add-card action, through the profile.
            PaymentDetails card = paymentModel.getPaymentDetails();
            request.setNewCard(card.getCardNumber(), card.getSecurityCode(), String.valueOf(card.getExpiryMonth()),
                    String.valueOf(card.getExpiryYear()), card.getCardType() == null ? null : card.getCardType().name(),
                    card.getHolderName(), card.getHolderEmail(), false);
            AdditionalDetails invoice = card.getAdditionalDetails();
            if (invoice != null) {
                request.setInvoice(invoice.getNationalId(), invoice.getAddress());
            }
        }
        // The order is read back with the id the POST returned, so the result shows the order as
        // stored. An error in either call ends in failure.
        dataManager.placeOrder(request)
                .flatMap(placed -> dataManager.getOrder(placed.getId()))
                .subscribe(order -> deliver(result(order, info, savedCard)),
                        e -> deliver(failure(AddCardPresenter.message(e), info)));
    }

    private static OrderResultModel result(ShopModels.Order order, CardPaymentInfo info, boolean savedCard) {
        // Status is 0 when the order is paid and 1 otherwise, with the matching text. For example,
        // an unpaid order paid with a new card gives status 1 and the failed text, and sets
        // savedCard only if the order reports it.
        return start(info)
                .setStatus(order.isPaid() ? 0 : 1)
                .setSavedCard(savedCard || order.isSavedCard())
                .setStatusText(App.getInstance().getString(order.isPaid() ? R.string.order_payment_paid : R.string.order_payment_failed))
                .setMaskedCard(order.getMaskedCard())
                .setCardName(order.getCardName())
                .setPaymentDate(date(order.getPaymentDate()))
                .setPaymentMethod(order.getPaymentMethod())
                .setTransactionId(order.getTransactionId())
                .setOrderId(order.getId())
                .setProcessorTransactionId(order.getProcessorTransactionId())
                .setAuthorizationCode(order.getAuthorizationCode())
                .setErrorMessage(order.getErrorMessage())
                .build();
    }

    /**
     * An error result carries only the top-up's phone and amount, status 1 and the error's
     * message; no order fields are set.
     */
    private static OrderResultModel failure(String message, CardPaymentInfo info) {
        return start(info)
                .setStatus(1)
                .setStatusText(App.getInstance().getString(R.string.order_payment_failed))
                .setErrorMessage(message)
                .build();
    }

    private static OrderResultModel.Builder start(CardPaymentInfo info) {
        // A null top-up amount leaves the result's amount null instead of failing.
        ShopModels.TopUpAmount amount = info.getTopUpAmount();
        return new OrderResultModel.Builder()
                .setPhoneNumber(PhoneFormatter.format(info.getPhoneNumber()))
                .setAmount(amount == null ? null : amount.getLabel());
    }

    /** The shop's local date and time ("2030-01-31T10:15:00"), or null. */
    private static Date date(String value) {
        try {
            // No time zone is set, so the text is read in the device's default zone; text that
            // does not parse gives null, like a missing value.
            return value == null ? null : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }
}
