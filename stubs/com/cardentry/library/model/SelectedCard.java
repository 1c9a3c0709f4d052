/* Stand-in for the card-entry library, which no registry here serves: the card type with its friendly name. */
package com.cardentry.library.model;

public enum SelectedCard {
    VISA("Visa"),
    MASTERCARD("Mastercard"),
    AMEX("American Express"),
    DISCOVER("Discover"),
    INVALID("Invalid");

    public final String friendlyName;

    SelectedCard(String friendlyName) {
        this.friendlyName = friendlyName;
    }
}
