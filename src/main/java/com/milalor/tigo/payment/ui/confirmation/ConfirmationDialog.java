/*
 * Shows an alert asking the user to confirm a payment with a given saved CreditCard, with the
 * card's brand, masked number and holder name in the message. Only the positive button does
 * anything: it passes the card's token to the listener. Cancelling just dismisses the alert.
 */
package com.milalor.tigo.payment.ui.confirmation;

import android.app.Activity;
import android.app.AlertDialog;

import com.milalor.tigo.payment.R;
import com.milalor.tigo.payment.ui.cardmanagement.model.CreditCard;

/**
 * Asks the user to confirm paying with their default saved card. On confirmation the listener gets
 * the card's fingerprint for the charge: its token.
 */
public class ConfirmationDialog {

    public interface OnFingerprintListener {
        void onFingerprint(String fingerprint);
    }

    private final Activity activity;
    private final CreditCard card;
    /**
     * Read only when the positive button is pressed, so it may be set even after show. If it is
     * still null by then, confirming does nothing.
     */
    private OnFingerprintListener listener;

    public ConfirmationDialog(Activity activity, CreditCard card) {
        this.activity = activity;
        this.card = card;
    }

    public void setOnFingerprintListener(OnFingerprintListener listener) {
        this.listener = listener;
    }

    /** Cancelling, or going back, leaves the payment where it was. */
    public void show() {
        // A card with no type gets no brand prefix. Otherwise the friendly name and a space come
        // before the masked number.
        String brand = card.getCardType() == null ? "" : card.getCardType().friendlyName + " ";
        // Each call builds and shows a new alert, so calling show twice stacks two alerts.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.confirmation_dialog_title)
                .setMessage(activity.getString(R.string.confirmation_dialog_message,
                        brand + card.getMaskedNumber(), card.getHolderName()))
                .setPositiveButton(R.string.lib_common_continue_caps, (dialog, which) -> {
                    // The value passed on is getToken, which is null if the card was built without
                    // setToken.
                    if (listener != null) {
                        listener.onFingerprint(card.getToken());
                    }
                })
                .setNegativeButton(R.string.lib_common_cancel, null)
                .show();
    }
}
