/*
 * Row that shows the user's saved cards through the payment module's card management view. bind
 * passes the cards to the view along with two lambdas that turn its add and select events into
 * callback calls, reporting only a card's id. It then marks the card whose id equals the selected
 * card's id.
 */
package com.milalor.tigoshop.ui.lvi.payment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.milalor.tigo.payment.ui.cardmanagement.CardManagementView;
import com.milalor.tigo.payment.ui.cardmanagement.model.CreditCard;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.lvi.LviItem;

import java.util.ArrayList;

/**
 * The saved cards to pay with, the chosen one shown selected, and "use another card" below them.
 */
public class SavedCardsLvi implements LviItem<SavedCardsLvi.ViewHolder> {

    public interface SavedCardsCallback {
        void onAddCard();

        /** A card was tapped; cardId is its id. */
        void onCardSelected(String cardId);
    }

    /**
     * Kept as the ArrayList the caller passed; it is handed to the view on every bind.
     */
    private final ArrayList<CreditCard> cards;
    private final CreditCard selectedCard;
    private final SavedCardsCallback callback;

    public SavedCardsLvi(ArrayList<CreditCard> cards, CreditCard selectedCard, SavedCardsCallback callback) {
        this.cards = cards;
        this.selectedCard = selectedCard;
        this.callback = callback;
    }

    @Override
    public int getViewType() {
        return 602;
    }

    @Override
    public void bind(ViewHolder holder, int position) {
        // Request type 1: the action below the cards reads "use another card".
        holder.cards.showCards(1, cards, v -> callback.onAddCard(), card -> callback.onCardSelected(card.getId()));
        // Matches by id rather than by identity, because the selected card may be a different
        // object from the one in the list. A null selectedCard, or cards without an id, leave
        // nothing marked. If several cards share the id, each one is passed to
        // setSelectedCreditCard in list order.
        for (CreditCard card : cards) {
            if (selectedCard != null && card.getId() != null && card.getId().equals(selectedCard.getId())) {
                holder.cards.setSelectedCreditCard(card);
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final CardManagementView cards;

        ViewHolder(View v) {
            super(v);
            cards = v.findViewById(R.id.card_management_view);
        }

        public static ViewHolder create(ViewGroup parent) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.payment_saved_cards_lvi, parent, false));
        }
    }
}
