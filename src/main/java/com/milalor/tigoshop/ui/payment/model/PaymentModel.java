/*
 * Carries a card top-up between screens as a Parcelable. It holds the target and amount in
 * CardPaymentInfo, the saved cards in CardPaymentItems, a new card in PaymentDetails, the
 * PaymentType saying which of the two pays, and a device fingerprint. Each object field is written
 * into the parcel as a Java Serializable and read back in the same order. setCards stores the
 * cards and switches the type to EXISTING_CARD, and ExistingCard wraps the selected saved card and
 * writes changes back into the same CardPaymentItems.
 */
package com.milalor.tigoshop.ui.payment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.milalor.tigoshop.data.remote.model.ShopModels;

import java.util.List;

/**
 * A card top-up on its way from the recharge screen to the order: what it pays for, and either a
 * new card (NEW_CARD, in the payment details) or one of the saved cards (EXISTING_CARD).
 */
public class PaymentModel implements Parcelable {

    public enum PaymentType {
        NEW_CARD,
        EXISTING_CARD
    }

    /** The saved card the payment uses: the selected one of the saved cards. */
    public static class ExistingCard {

        /**
         * The same CardPaymentItems as the model's, not a copy, so setCardInfo changes the model's
         * selection.
         */
        private final CardPaymentItems savedCards;

        ExistingCard(CardPaymentItems savedCards) {
            this.savedCards = savedCards;
        }

        public ShopModels.CardInfo getCardInfo() {
            // Null when the model has no saved cards, and also when the list given to setCards was
            // empty.
            return savedCards == null ? null : savedCards.getSelectedCard();
        }

        public void setCardInfo(ShopModels.CardInfo cardInfo) {
            savedCards.setSelectedCard(cardInfo);
        }
    }

    private final CardPaymentInfo cardPaymentInfo;
    private CardPaymentItems savedCards;
    private PaymentDetails paymentDetails;
    private PaymentType paymentType;
    private String deviceFingerprint;

    public PaymentModel(CardPaymentInfo cardPaymentInfo) {
        this.cardPaymentInfo = cardPaymentInfo;
    }

    protected PaymentModel(Parcel in) {
        // Reads in exactly the order writeToParcel writes. Adding or moving a field means changing
        // both methods together, or these casts read the wrong values.
        cardPaymentInfo = (CardPaymentInfo) in.readSerializable();
        savedCards = (CardPaymentItems) in.readSerializable();
        paymentDetails = (PaymentDetails) in.readSerializable();
        paymentType = (PaymentType) in.readSerializable();
        deviceFingerprint = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(cardPaymentInfo);
        dest.writeSerializable(savedCards);
        dest.writeSerializable(paymentDetails);
        dest.writeSerializable(paymentType);
        dest.writeString(deviceFingerprint);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaymentModel> CREATOR = new Creator<PaymentModel>() {
        @Override
        public PaymentModel createFromParcel(Parcel in) {
            return new PaymentModel(in);
        }

        @Override
        public PaymentModel[] newArray(int size) {
            return new PaymentModel[size];
        }
    };

    public CardPaymentInfo getCardPaymentInfo() {
        return cardPaymentInfo;
    }

    /** The user's saved cards: the payment goes by the default one (else the first) until another is chosen. */
    public void setCards(List<ShopModels.CardInfo> cards) {
        // Replaces any earlier saved cards and selection, and sets EXISTING_CARD even for an empty
        // list; a later setPaymentType can switch to NEW_CARD.
        savedCards = new CardPaymentItems(cards);
        paymentType = PaymentType.EXISTING_CARD;
    }

    /** Null when no saved cards were given. */
    public CardPaymentItems getSavedCards() {
        return savedCards;
    }

    public ExistingCard getExistingCard() {
        // A new wrapper on each call, but every wrapper shares the model's saved cards.
        return new ExistingCard(savedCards);
    }

    public PaymentDetails getPaymentDetails() {
        return paymentDetails;
    }

    public void setPaymentDetails(PaymentDetails paymentDetails) {
        this.paymentDetails = paymentDetails;
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    public String getDeviceFingerprint() {
        return deviceFingerprint;
    }

    public void setDeviceFingerprint(String deviceFingerprint) {
        this.deviceFingerprint = deviceFingerprint;
    }
}
