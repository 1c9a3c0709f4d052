/*
 * Takes a one-time snapshot of the card form through its CardDetailsEditView getters and pairs it
 * with an optional AdditionalCardDetails. Values never change after construction, so code that
 * reads a CardEntry sees the form as it was when the entry was made. Whether invoice details exist
 * is not stored as a flag; it is derived from whether the additional details are null.
 */
package com.milalor.tigo.payment.ui.addCard.model;

import com.cardentry.library.model.SelectedCard;
import com.milalor.tigo.payment.ui.addCard.CardDetailsEditView;

/**
 * The card as entered in the add-card form, copied from the form when it is built.
 */
public class CardEntry {

    private final String name;
    private final String cardNumber;
    private final int expirationMonth;
    private final int expirationYear;
    private final String cvv;
    private final SelectedCard cardType;
    private final String email;
    private final AdditionalCardDetails additionalDetails;

    /**
     * @param additionalDetails null when the invoice details were not asked for
     */
    public CardEntry(CardDetailsEditView view, AdditionalCardDetails additionalDetails) {
        // Every field is copied here and nothing re-reads the view, so edits made to the form
        // after this point are not seen.
        name = view.getName();
        cardNumber = view.getCardNumber();
        expirationMonth = view.getExpirationMonth();
        expirationYear = view.getExpirationYear();
        cvv = view.getCVV();
        cardType = view.getCardType();
        email = view.getEmail();
        // Kept as given, including null; isAdditionalInfoChecked relies on that null to mean the
        // invoice section was off.
        this.additionalDetails = additionalDetails;
    }

    public String getName() {
        return name;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public int getExpirationMonth() {
        return expirationMonth;
    }

    public int getExpirationYear() {
        return expirationYear;
    }

    public String getCvv() {
        return cvv;
    }

    public SelectedCard getCardType() {
        return cardType;
    }

    public String getEmail() {
        return email;
    }

    public AdditionalCardDetails getAdditionalDetails() {
        return additionalDetails;
    }

    /** The invoice details are present only when their checkbox was ticked. */
    public boolean isAdditionalInfoChecked() {
        // A non-null AdditionalCardDetails, even one whose fields are all empty, reports true.
        return additionalDetails != null;
    }
}
