package com.milalor.tigoshop.ui.payment.model;

import com.milalor.tigoshop.data.remote.model.TopUpAmounts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's saved cards and the one chosen to pay with: at first the default card, else the first.
 */
public class CardPaymentItems implements Serializable {

    private final ArrayList<TopUpAmounts.CardInfo> cards;
    private TopUpAmounts.CardInfo selectedCard;

    public CardPaymentItems(List<TopUpAmounts.CardInfo> cards) {
        this.cards = new ArrayList<>(cards);
        for (TopUpAmounts.CardInfo card : cards) {
            if (selectedCard == null || card.isDefault() && !selectedCard.isDefault()) {
                selectedCard = card;
            }
        }
    }

    public List<TopUpAmounts.CardInfo> getCards() {
        return cards;
    }

    public TopUpAmounts.CardInfo getSelectedCard() {
        return selectedCard;
    }

    public void setSelectedCard(TopUpAmounts.CardInfo selectedCard) {
        this.selectedCard = selectedCard;
    }
}
