/*
 * Row that embeds the payment module's card-details edit view. bind refills the form from the
 * stored details and wires the save button. A valid form is copied field by field into a fresh
 * PaymentCardDetails through its builder and handed to the callback, so the item's own details are
 * never changed. When isValid is false, the tap does nothing.
 */
package com.milalor.tigoshop.ui.lvi.payment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.milalor.tigo.payment.ui.addCard.CardDetailsEditView;
import com.milalor.tigo.payment.ui.details.model.PaymentCardDetails;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.lvi.LviItem;

/**
 * The payment editor's card form, filled with the payment's new card. Save hands the edited card to
 * the callback once every field is valid.
 */
public class CardDetailsLvi implements LviItem<CardDetailsLvi.ViewHolder> {

    public interface CardDetailsCallback {
        void onSave(PaymentCardDetails details);
    }

    private final PaymentCardDetails details;
    private final CardDetailsCallback callback;

    public CardDetailsLvi(PaymentCardDetails details, CardDetailsCallback callback) {
        this.details = details;
        this.callback = callback;
    }

    @Override
    public int getViewType() {
        return 600;
    }

    @Override
    public void bind(ViewHolder holder, int position) {
        CardDetailsEditView form = holder.form;
        // Done on every bind because holders are reused; anything typed but not saved is replaced
        // by the stored details.
        form.setCardDetail(details);
        holder.save.setOnClickListener(v -> {
            if (form.isValid()) {
                // Values are read at tap time. The builder gets holder name, email, card type,
                // security code, expiry month, expiry year and card number, each from the matching
                // form getter.
                callback.onSave(new PaymentCardDetails.Builder().holderName(form.getName())
                        .holderEmail(form.getEmail()).cardType(form.getCardType()).securityCode(form.getCVV())
                        .expiryMonth(form.getExpirationMonth()).expiryYear(form.getExpirationYear())
                        .cardNumber(form.getCardNumber()).build());
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final CardDetailsEditView form;
        final View save;

        ViewHolder(View v) {
            super(v);
            form = v.findViewById(R.id.payment_card_details_form);
            // The same id as the save view of the invoice form, so each layout must hold only one
            // view with it.
            save = v.findViewById(R.id.payment_details_save);
        }

        public static ViewHolder create(ViewGroup parent) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.payment_card_details_lvi, parent, false));
        }
    }
}
