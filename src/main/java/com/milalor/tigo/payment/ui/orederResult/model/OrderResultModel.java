/*
 * Carries one card-payment outcome between screens as a Parcelable. It is assembled through
 * Builder, which writes straight into the private fields, and is read afterwards through getters
 * only. writeToParcel writes every field in a fixed order, and the Parcel constructor reads them
 * back in that same order. The payment Date travels as its millisecond value, with -1 standing for
 * null, and the boolean travels as an int.
 */
package com.milalor.tigo.payment.ui.orederResult.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * The outcome of a card payment as the result and details screens show it. Status 0 is success.
 */
public class OrderResultModel implements Parcelable {

    private int status;
    private boolean savedCard;
    private String statusText;
    private String phoneNumber;
    private String amount;
    private String maskedCard;
    private String cardName;
    private Date paymentDate;
    private String paymentMethod;
    private String transactionId;
    private String orderId;
    private String processorTransactionId;
    private String authorizationCode;
    private String errorMessage;

    /**
     * Only Builder creates instances from nothing; every other instance comes from Builder.build
     * or from CREATOR.
     */
    private OrderResultModel() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must be added
     * at the same position in both methods, or every later field is read from the wrong slot and
     * gets the wrong value.
     */
    protected OrderResultModel(Parcel in) {
        status = in.readInt();
        savedCard = in.readInt() != 0;
        statusText = in.readString();
        phoneNumber = in.readString();
        amount = in.readString();
        maskedCard = in.readString();
        cardName = in.readString();
        long date = in.readLong();
        paymentDate = date == -1 ? null : new Date(date);
        paymentMethod = in.readString();
        transactionId = in.readString();
        orderId = in.readString();
        processorTransactionId = in.readString();
        authorizationCode = in.readString();
        errorMessage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        // Written as 1 or 0; the reader treats any non-zero int as true.
        dest.writeInt(savedCard ? 1 : 0);
        dest.writeString(statusText);
        dest.writeString(phoneNumber);
        dest.writeString(amount);
        dest.writeString(maskedCard);
        dest.writeString(cardName);
        dest.writeLong(paymentDate == null ? -1 : paymentDate.getTime());
        dest.writeString(paymentMethod);
        dest.writeString(transactionId);
        dest.writeString(orderId);
        dest.writeString(processorTransactionId);
        dest.writeString(authorizationCode);
        dest.writeString(errorMessage);
    }

    /**
     * Zero, because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this public static field by the name CREATOR when it rebuilds the object from
     * a Parcel, so renaming it breaks unparcelling.
     */
    public static final Creator<OrderResultModel> CREATOR = new Creator<OrderResultModel>() {
        @Override
        public OrderResultModel createFromParcel(Parcel in) {
            return new OrderResultModel(in);
        }

        @Override
        public OrderResultModel[] newArray(int size) {
            return new OrderResultModel[size];
        }
    };

    public int getStatus() {
        return status;
    }

    public boolean isSavedCard() {
        return savedCard;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getAmount() {
        return amount;
    }

    public String getMaskedCard() {
        return maskedCard;
    }

    public String getCardName() {
        return cardName;
    }

    /**
     * Returns the stored Date object itself. It is null when no date was set or when the parcel
     * carried -1.
     */
    public Date getPaymentDate() {
        return paymentDate;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProcessorTransactionId() {
        return processorTransactionId;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Each Builder owns one model; every setter writes into it and returns the builder for
     * chaining. build hands back that same object, so setters called after build change the model
     * already returned, and calling build twice yields one instance.
     */
    public static class Builder {

        /**
         * Fields never set keep Java defaults: status 0, savedCard false and every reference null,
         * all of which writeToParcel can write.
         */
        private final OrderResultModel model = new OrderResultModel();

        public Builder setStatus(int status) {
            model.status = status;
            return this;
        }

        public Builder setSavedCard(boolean savedCard) {
            model.savedCard = savedCard;
            return this;
        }

        public Builder setStatusText(String statusText) {
            model.statusText = statusText;
            return this;
        }

        public Builder setPhoneNumber(String phoneNumber) {
            model.phoneNumber = phoneNumber;
            return this;
        }

        public Builder setAmount(String amount) {
            model.amount = amount;
            return this;
        }

        public Builder setMaskedCard(String maskedCard) {
            model.maskedCard = maskedCard;
            return this;
        }

        public Builder setCardName(String cardName) {
            model.cardName = cardName;
            return this;
        }

        /**
         * Keeps the caller's Date object itself rather than a copy, so later changes to that Date
         * show in the model.
         */
        public Builder setPaymentDate(Date paymentDate) {
            model.paymentDate = paymentDate;
            return this;
        }

        public Builder setPaymentMethod(String paymentMethod) {
            model.paymentMethod = paymentMethod;
            return this;
        }

        public Builder setTransactionId(String transactionId) {
            model.transactionId = transactionId;
            return this;
        }

        public Builder setOrderId(String orderId) {
            model.orderId = orderId;
            return this;
        }

        public Builder setProcessorTransactionId(String processorTransactionId) {
            model.processorTransactionId = processorTransactionId;
            return this;
        }

        public Builder setAuthorizationCode(String authorizationCode) {
            model.authorizationCode = authorizationCode;
            return this;
        }

        public Builder setErrorMessage(String errorMessage) {
            model.errorMessage = errorMessage;
            return this;
        }

        public OrderResultModel build() {
            return model;
        }
    }
}
