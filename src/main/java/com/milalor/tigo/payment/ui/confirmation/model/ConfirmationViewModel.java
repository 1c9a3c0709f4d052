/*
 * Collects, through its Builder, the values that ConfirmationItem rows display: the card (type,
 * last four, name, email), the top-up (amount, phone) and the invoice details (heading, name,
 * national id, phone). Fields never set stay null (false for saveCard). ConfirmationItem leaves
 * empty or null detail lines out.
 */
package com.milalor.tigo.payment.ui.confirmation.model;

import com.cardentry.library.model.SelectedCard;

/**
 * What the payment confirmation list shows: the card, the top-up and the invoice details.
 */
public class ConfirmationViewModel {

    private String phoneNumber;
    private String amount;
    private String cardName;
    private String cardNumber;
    private SelectedCard selectedCard;
    private boolean saveCard;
    private String title;
    private String email;
    private String additionalName;
    private String nationalId;
    private String additionalPhone;

    private ConfirmationViewModel() {
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getAmount() {
        return amount;
    }

    /** The name on the card; empty for a saved card, whose row is then left out. */
    public String getCardName() {
        return cardName;
    }

    /** The last four digits. */
    public String getCardNumber() {
        return cardNumber;
    }

    public SelectedCard getSelectedCard() {
        return selectedCard;
    }

    /** The heading of the invoice details row. */
    public String getTitle() {
        return title;
    }

    public String getEmail() {
        return email;
    }

    public String getAdditionalName() {
        return additionalName;
    }

    public String getNationalId() {
        return nationalId;
    }

    public String getAdditionalPhone() {
        return additionalPhone;
    }

    public static class Builder {

        /**
         * One instance filled in place. build returns it as is, so later setter calls still change
         * that model.
         */
        private final ConfirmationViewModel model = new ConfirmationViewModel();

        public Builder setPhoneNumber(String phoneNumber) {
            model.phoneNumber = phoneNumber;
            return this;
        }

        public Builder setAmount(String amount) {
            model.amount = amount;
            return this;
        }

        public Builder setNameOnCard(String nameOnCard) {
            model.cardName = nameOnCard;
            return this;
        }

        /**
         * Takes only the last four digits; ConfirmationItem puts "**** " in front when showing
         * them.
         */
        public Builder setCardNumber(String lastFour) {
            model.cardNumber = lastFour;
            return this;
        }

        public Builder setSelectedCard(SelectedCard selectedCard) {
            model.selectedCard = selectedCard;
            return this;
        }

        public Builder setSaveCard(boolean saveCard) {
            model.saveCard = saveCard;
            return this;
        }

        public Builder setTitle(String title) {
            model.title = title;
            return this;
        }

        public Builder setEmail(String email) {
            model.email = email;
            return this;
        }

        /**
         * Sets all three invoice fields together; any of them may be null or empty, and that line
         * is then left out of the invoice row.
         */
        public Builder setAdditionalDetails(String name, String nationalId, String phone) {
            model.additionalName = name;
            model.nationalId = nationalId;
            model.additionalPhone = phone;
            return this;
        }

        /**
         * Returns the builder's own instance instead of a copy.
         */
        public ConfirmationViewModel build() {
            return model;
        }
    }
}
