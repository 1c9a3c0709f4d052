/*
 * Holds the outcome of one purchase for the result screen: its status, its message and the
 * request. They are written to a parcel in that order and read back in the same order.
 */
package com.milalor.tigoshop.ui.store.purchase.model;

import android.os.Parcel;
import android.os.Parcelable;

/** How a purchase ended, its message, and what was bought (null when unknown). */
public class PurchaseResult implements Parcelable {

    public enum Status {
        SUCCESS, FAIL
    }

    private final Status status;
    private final String message;
    private final PurchaseRequest request;

    public PurchaseResult(Status status, String message, PurchaseRequest request) {
        this.status = status;
        this.message = message;
        this.request = request;
    }

    private PurchaseResult(Parcel in) {
        // The status travels as its name and is rebuilt with valueOf.
        status = Status.valueOf(in.readString());
        message = in.readString();
        // The request's class loader is passed so the nested PurchaseRequest class can be found. A
        // request written as null by writeParcelable reads back as null.
        request = in.readParcelable(PurchaseRequest.class.getClassLoader());
    }

    public Status getStatus() { return status; }
    public String getMessage() { return message; }
    public PurchaseRequest getRequest() { return request; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status.name());
        dest.writeString(message);
        dest.writeParcelable(request, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PurchaseResult> CREATOR = new Creator<PurchaseResult>() {
        @Override
        public PurchaseResult createFromParcel(Parcel in) {
            return new PurchaseResult(in);
        }

        @Override
        public PurchaseResult[] newArray(int size) {
            return new PurchaseResult[size];
        }
    };
}
