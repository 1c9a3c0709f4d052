/*
 * Holds the profile's saved-card list and its load status. The constructor copies the given list,
 * so removeCard edits only this model's copy, and getCards returns that same mutable copy.
 */
package com.milalor.tigoshop.ui.lvi.profile.cardmanagement;

import com.milalor.tigoshop.data.remote.model.ShopModels.CardInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved-cards card of the profile. Status: 0 not loaded yet and 2 failed to load (both hidden),
 * 1 the user's cards, 3 the user must log in with an email to manage cards.
 */
public class CardManagementModel {

    private final int status;
    private final List<CardInfo> cards;

    public CardManagementModel(int status) {
        this(status, new ArrayList<>());
    }

    public CardManagementModel(int status, List<CardInfo> cards) {
        this.status = status;
        this.cards = new ArrayList<>(cards);
    }

    public int getStatus() {
        return status;
    }

    public List<CardInfo> getCards() {
        return cards;
    }

    /** Removes the card with this token; false when there is none. */
    public boolean removeCard(String token) {
        for (CardInfo card : cards) {
            if (card.getToken() != null && card.getToken().equals(token)) {
                // Returning straight after remove means the for-each iterator is never advanced
                // over the changed list, and only the first card with a matching token is removed.
                // A null token never matches, because cards with a null token are skipped and
                // equals(null) is false.
                return cards.remove(card);
            }
        }
        return false;
    }
}
