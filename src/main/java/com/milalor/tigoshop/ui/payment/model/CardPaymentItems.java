/*
 * Serializable list of saved cards plus the one selected to pay with. The constructor picks the
 * selection and setSelectedCard changes it later; PaymentModel's ExistingCard reads and writes the
 * selection through this object.
 */
package com.milalor.tigoshop.ui.payment.model;

import com.milalor.tigoshop.data.remote.model.ShopModels;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's saved cards and the one chosen to pay with: at first the default card, else the first.
 */
public class CardPaymentItems implements Serializable {

    private final ArrayList<ShopModels.CardInfo> cards;
    private ShopModels.CardInfo selectedCard;

    public CardPaymentItems(List<ShopModels.CardInfo> cards) {
        this.cards = new ArrayList<>(cards);
        for (ShopModels.CardInfo card : cards) {
            // The first card is taken, then replaced by the first default card if the current
            // choice is not default. For [A, B default, C default] the choice goes A, then B, and
            // stays B. An empty list leaves no selection.
            if (selectedCard == null || card.isDefault() && !selectedCard.isDefault()) {
                selectedCard = card;
            }
        }
    }

    public List<ShopModels.CardInfo> getCards() {
        return cards;
    }

    public ShopModels.CardInfo getSelectedCard() {
        return selectedCard;
    }

    public void setSelectedCard(ShopModels.CardInfo selectedCard) {
        this.selectedCard = selectedCard;
    }
}
