/*
 * Row that embeds the payment module's invoice-details edit view in the adapter. bind fills the
 * form from the stored AdditionalInfo and sets the save listener. On a valid form, a new
 * AdditionalInfo is built from the form's current fields and passed to the callback, so the item's
 * own info is left untouched; an invalid form sends nothing.
 */
package com.milalor.tigoshop.ui.lvi.payment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.milalor.tigo.payment.ui.addCard.AdditionalCardDetailsEditView;
import com.milalor.tigo.payment.ui.details.model.AdditionalInfo;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.lvi.LviItem;

/**
 * The payment editor's invoice form, filled with the payment's invoice details. Save hands the
 * edited details to the callback once every field is valid.
 */
public class AdditionalDetailsLvi implements LviItem<AdditionalDetailsLvi.ViewHolder> {

    public interface AdditionalDetailsCallback {
        void onSave(AdditionalInfo info);
    }

    private final AdditionalInfo info;
    private final AdditionalDetailsCallback callback;

    public AdditionalDetailsLvi(AdditionalInfo info, AdditionalDetailsCallback callback) {
        this.info = info;
        this.callback = callback;
    }

    @Override
    public int getViewType() {
        return 601;
    }

    @Override
    public void bind(ViewHolder holder, int position) {
        AdditionalCardDetailsEditView form = holder.form;
        // Refilled on every bind because the holder may come back from reuse still showing earlier
        // edits. Unsaved typing is therefore lost whenever the row is rebound.
        form.setEditTextValue(info);
        // The listener is replaced on each bind, so it always refers to this item's callback and
        // to the form of the holder it is bound to.
        holder.save.setOnClickListener(v -> {
            if (form.isValid()) {
                // Reads name, NIT and address, in that constructor order, at tap time, so the
                // values are the ones on screen when save is pressed.
                callback.onSave(new AdditionalInfo(form.getInvoiceName(), form.getNit(), form.getAddress()));
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final AdditionalCardDetailsEditView form;
        final View save;

        ViewHolder(View v) {
            super(v);
            // Both ids must exist in the inflated layout; the save view's id is the same one the
            // card form's layout uses.
            form = v.findViewById(R.id.payment_additional_details_form);
            save = v.findViewById(R.id.payment_details_save);
        }

        public static ViewHolder create(ViewGroup parent) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.payment_additional_details_lvi, parent, false));
        }
    }
}
