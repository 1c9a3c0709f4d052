package com.milalor.tigoshop.ui.lvi.profile.cardmanagement;

import android.view.View;

/**
 * A promo row over the saved cards: either the invitation for a signed-in user without card
 * management to log in on the profile page (its action opens it), or the news that a card was
 * saved, with the card's masked number.
 */
public class CardManagementPromo {

    private final boolean loggedIn;
    private final String name;
    private final String amount;
    private final View.OnClickListener actionListener;

    private CardManagementPromo(boolean loggedIn, String name, String amount, View.OnClickListener actionListener) {
        this.loggedIn = loggedIn;
        this.name = name;
        this.amount = amount;
        this.actionListener = actionListener;
    }

    public static CardManagementPromo createPromo(String text, View.OnClickListener actionListener) {
        return new CardManagementPromo(true, text, null, actionListener);
    }

    public static CardManagementPromo createSavedCard(String maskedNumber) {
        return new CardManagementPromo(false, null, maskedNumber, null);
    }

    /** True for the log-in invitation, false for a saved card. */
    public boolean isLoggedIn() {
        return loggedIn;
    }

    /** The invitation's text. */
    public String getName() {
        return name;
    }

    /** The saved card's masked number. */
    public String getAmount() {
        return amount;
    }

    public View.OnClickListener getActionListener() {
        return actionListener;
    }
}
