/*
 * Serializable description of a newly entered card for a payment, carried inside PaymentModel. It
 * is filled from the add-card form's CardEntry, whose invoice fields become an AdditionalDetails.
 * setCardDetails can later replace the card fields without touching the invoice details. The
 * no-argument constructor leaves every field null or zero until it is set.
 */
package com.milalor.tigoshop.ui.payment.model;

import com.cardentry.library.model.SelectedCard;
import com.milalor.tigo.payment.ui.addCard.model.AdditionalCardDetails;
import com.milalor.tigo.payment.ui.addCard.model.CardEntry;
import com.milalor.tigo.payment.ui.details.model.AdditionalInfo;
import com.milalor.tigo.payment.ui.details.model.PaymentCardDetails;

import java.io.Serializable;

/**
 * A new card as the payment uses it: the card, its holder and, when asked for, the invoice details.
 */
public class PaymentDetails implements Serializable {

    private String cardNumber;
    private String holderName;
    private String holderEmail;
    private SelectedCard cardType;
    private String securityCode;
    private int expiryMonth;
    private int expiryYear;
    private AdditionalDetails additionalDetails;

    public PaymentDetails() {
    }

    /** The card as entered in the add-card form, with its invoice details when they were checked. */
    public PaymentDetails(CardEntry entry) {
        cardNumber = entry.getCardNumber();
        holderName = entry.getName();
        holderEmail = entry.getEmail();
        cardType = entry.getCardType();
        securityCode = entry.getCvv();
        expiryMonth = entry.getExpirationMonth();
        expiryYear = entry.getExpirationYear();
        // The invoice fields pass through an AdditionalInfo so that
        // AdditionalDetails.setAdditionalInfo does the mapping for both forms; with no invoice,
        // additionalDetails stays null.
        AdditionalCardDetails invoice = entry.getAdditionalDetails();
        if (invoice != null) {
            additionalDetails = new AdditionalDetails();
            additionalDetails.setAdditionalInfo(new AdditionalInfo(invoice.getInvoiceName(), invoice.getNit(), invoice.getAddress()));
        }
    }

    /** Replaces the card and holder with the edited ones; the invoice details stay. */
    public void setCardDetails(PaymentCardDetails details) {
        // All seven card fields are overwritten, nulls and zeros included, so a partial edit is
        // not merged with the earlier values.
        cardNumber = details.getCardNumber();
        holderName = details.getHolderName();
        holderEmail = details.getHolderEmail();
        cardType = details.getCardType();
        securityCode = details.getSecurityCode();
        expiryMonth = details.getExpiryMonth();
        expiryYear = details.getExpiryYear();
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getHolderName() {
        return holderName;
    }

    public String getHolderEmail() {
        return holderEmail;
    }

    public SelectedCard getCardType() {
        return cardType;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    /** 1 to 12. */
    public int getExpiryMonth() {
        return expiryMonth;
    }

    /** Four digits. */
    public int getExpiryYear() {
        return expiryYear;
    }

    /** Null unless the invoice details were given. */
    public AdditionalDetails getAdditionalDetails() {
        return additionalDetails;
    }

    public void setAdditionalDetails(AdditionalDetails additionalDetails) {
        // Stores the given object itself, so a caller that keeps it and changes it later changes
        // this payment too.
        this.additionalDetails = additionalDetails;
    }
}
