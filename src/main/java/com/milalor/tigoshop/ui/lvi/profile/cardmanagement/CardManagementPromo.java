/*
 * One of two promo variants, each built through its own factory on top of the private constructor:
 * createPromo fills the text and listener, createSavedCard only the masked number. Fields the
 * chosen variant does not use are null, so callers branch on isLoginPrompt before reading the
 * text, masked number or listener.
 */
package com.milalor.tigoshop.ui.lvi.profile.cardmanagement;

import android.view.View;

/**
 * A promo row over the saved cards: either the invitation for a signed-in user without card
 * management to log in on the profile page (its action opens it), or the news that a card was
 * saved, with the card's masked number.
 */
public class CardManagementPromo {

    private final boolean loginPrompt;
    private final String text;
    private final String maskedNumber;
    private final View.OnClickListener actionListener;

    private CardManagementPromo(boolean loginPrompt, String text, String maskedNumber, View.OnClickListener actionListener) {
        this.loginPrompt = loginPrompt;
        this.text = text;
        this.maskedNumber = maskedNumber;
        this.actionListener = actionListener;
    }

    public static CardManagementPromo createPromo(String text, View.OnClickListener actionListener) {
        return new CardManagementPromo(true, text, null, actionListener);
    }

    public static CardManagementPromo createSavedCard(String maskedNumber) {
        return new CardManagementPromo(false, null, maskedNumber, null);
    }

    /** True for the log-in invitation, false for a saved card. */
    public boolean isLoginPrompt() {
        return loginPrompt;
    }

    /** The invitation's text. */
    public String getText() {
        return text;
    }

    /** The saved card's masked number. */
    public String getMaskedNumber() {
        return maskedNumber;
    }

    /**
     * Null for a saved-card promo; only the log-in invitation carries an action.
     */
    public View.OnClickListener getActionListener() {
        return actionListener;
    }
}
