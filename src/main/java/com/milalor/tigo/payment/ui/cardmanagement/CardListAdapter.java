/*
 * Binds a list of CreditCard rows to a RecyclerView and tracks one selected card. Tapping a row
 * sets the selection, which rebinds every row so that only the chosen one shows as selected, and
 * then passes the card to the CardClickListener. Selection is matched by object identity, so the
 * selected card must be an instance from the same list.
 */
package com.milalor.tigo.payment.ui.cardmanagement;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cardentry.library.model.SelectedCard;
import com.milalor.tigo.payment.R;
import com.milalor.tigo.payment.ui.cardmanagement.model.CreditCard;

import java.util.List;

/**
 * The saved cards, one row each with the type icon, masked number and expiry. A tapped card
 * becomes the selected one, is shown selected, and goes to the click listener.
 */
public class CardListAdapter extends RecyclerView.Adapter<CardListAdapter.ViewHolder> {

    private final List<CreditCard> cards;
    private final CardManagementView.CardClickListener listener;
    /**
     * Null until a row is tapped or setSelectedCard is called.
     */
    private CreditCard selectedCard;

    /**
     * @param requestType what the list is for; only CardManagementView's action label depends on it
     */
    public CardListAdapter(List<CreditCard> cards, int requestType,
                           CardManagementView.CardClickListener listener) {
        this.cards = cards;
        this.listener = listener;
    }

    public CreditCard getSelectedCard() {
        return selectedCard;
    }

    public void setSelectedCard(CreditCard card) {
        selectedCard = card;
        // Rebinds every row, since the old selected row and the new one both need their selected
        // state redrawn.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CreditCard card = cards.get(position);
        // Only VISA and MASTERCARD have their own icons; AMEX, DISCOVER, INVALID and a null type
        // all use the empty-card icon.
        int icon = card.getCardType() == SelectedCard.VISA ? R.drawable.ic_visa_icon
                : card.getCardType() == SelectedCard.MASTERCARD ? R.drawable.ic_mastercard_icon
                : R.drawable.ic_empty_card_icon;
        holder.icon.setImageResource(icon);
        holder.number.setText(card.getMaskedNumber());
        // Uses the separate month and year, joined by a slash without padding, when a month is
        // set; otherwise it falls back to the single expirationDate string, which may itself be
        // null.
        holder.expiry.setText(card.getExpirationMonth() != null
                ? card.getExpirationMonth() + "/" + card.getExpirationYear() : card.getExpirationDate());
        // Compares by reference, so an equal but different CreditCard instance passed to
        // setSelectedCard never shows as selected.
        holder.itemView.setSelected(card == selectedCard);
        // A new listener is set on every bind, so a recycled row always acts on the card it
        // currently shows. The selection is updated before the listener runs.
        holder.itemView.setOnClickListener(v -> {
            setSelectedCard(card);
            if (listener != null) {
                listener.onClick(card);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView icon;
        final TextView number;
        final TextView expiry;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.card_list_item_icon);
            number = itemView.findViewById(R.id.card_list_item_number);
            expiry = itemView.findViewById(R.id.card_list_item_expiry);
        }
    }
}
