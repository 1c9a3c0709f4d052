/*
 * Turns an app URI or a push event into one link object and carries it between screens as a
 * Parcelable. Both factories find the type by matching a string against the AppLinkType constant
 * names, ignoring case, and return null when nothing matches, so callers must check for null
 * before use. A sign-in redirect keeps its destination in nextType, which getLoginType reads in
 * place of the type. The Parcel constructor reads back everything writeToParcel writes, in the
 * same order.
 */
package com.milalor.tigoshop.ui.deeplink.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.milalor.tigoshop.data.source.model.PushEvent;

/**
 * Where the app was asked to go, handed between screens under "APP_LINK_KEY".
 * <p>
 * The sign-in redirect is {@code com.milalor.tigoshop.co://auth?action=login&code=C&state=NEXT}
 * (or {@code error=E&error_description=D} instead of a code); other links are
 * {@code com.milalor.tigoshop.co://<type in lower case>?item_id=..&product_id=..&transaction_id=..&source=..&campaign=..}.
 */
public class AppLink implements Parcelable {

    /**
     * Set once and final; it is null only when a parcel held a name that no constant has.
     */
    private final AppLinkType type;
    /**
     * Set only from a URI's state or from a parcel; fromPushEvent leaves it and the sign-in fields
     * below null.
     */
    private AppLinkType nextType;
    private String action;
    private String code;
    private String errorCode;
    private String errorDescription;
    private String itemId;
    private String productId;
    private String transactionId;
    private String source;
    private String campaign;

    public AppLink(AppLinkType type) {
        this.type = type;
    }

    /** The link a URI names, or null when its host is no link type. */
    public static AppLink fromUri(Uri uri) {
        // A null URI gives a null host, which neither the "auth" test nor typeOf matches, so the
        // method returns null before the URI is read again.
        String host = uri == null ? null : uri.getHost();
        // "auth" is tested first because no constant has that name; any other host such as
        // "recharge" maps to RECHARGE through typeOf.
        AppLinkType type = "auth".equalsIgnoreCase(host) ? AppLinkType.TIGO_ID_AUTH : typeOf(host);
        if (type == null) {
            return null;
        }
        AppLink link = new AppLink(type);
        // Every parameter is read whatever the type, and a missing one stays null; a state such as
        // "promo" becomes PROMO, and an unknown one becomes null.
        link.nextType = typeOf(uri.getQueryParameter("state"));
        link.action = uri.getQueryParameter("action");
        link.code = uri.getQueryParameter("code");
        link.errorCode = uri.getQueryParameter("error");
        link.errorDescription = uri.getQueryParameter("error_description");
        link.itemId = uri.getQueryParameter("item_id");
        link.productId = uri.getQueryParameter("product_id");
        link.transactionId = uri.getQueryParameter("transaction_id");
        link.source = uri.getQueryParameter("source");
        link.campaign = uri.getQueryParameter("campaign");
        return link;
    }

    /** The link a push opens, or null when it names no link type. */
    public static AppLink fromPushEvent(PushEvent event) {
        // The push type goes through the same case-insensitive match as a URI host, but "auth"
        // gets no special case here.
        AppLinkType type = typeOf(event.getType());
        if (type == null) {
            return null;
        }
        AppLink link = new AppLink(type);
        link.itemId = event.getItemId();
        link.productId = event.getProductId();
        link.transactionId = event.getTransactionId();
        link.source = event.getSource();
        link.campaign = event.getCampaign();
        return link;
    }

    private static AppLinkType typeOf(String name) {
        for (AppLinkType type : AppLinkType.values()) {
            // equalsIgnoreCase is false for null, so a null name falls through to null.
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    public AppLinkType getType() {
        return type;
    }

    /** For a sign-in redirect, where the user was going when the sign-in started. */
    public AppLinkType getNextType() {
        return nextType;
    }

    /** The type that the sign-in is for: the next type of a sign-in redirect, else the type. */
    public AppLinkType getLoginType() {
        // A sign-in redirect whose state named no known type gives null here.
        return type == AppLinkType.TIGO_ID_AUTH ? nextType : type;
    }

    public String getAction() {
        return action;
    }

    public String getCode() {
        return code;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getItemId() {
        return itemId;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * productId and transactionId are the only fields that can change after creation.
     */
    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getSource() {
        return source;
    }

    public String getCampaign() {
        return campaign;
    }

    protected AppLink(Parcel in) {
        // typeOf turns the written name back into its constant and a written null back into null,
        // so a name that no longer matches a constant reads back as null.
        type = typeOf(in.readString());
        nextType = typeOf(in.readString());
        action = in.readString();
        code = in.readString();
        errorCode = in.readString();
        errorDescription = in.readString();
        itemId = in.readString();
        productId = in.readString();
        transactionId = in.readString();
        source = in.readString();
        campaign = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Constants are written by name, not ordinal, so reordering the enum does not change what
        // reads back.
        dest.writeString(type == null ? null : type.name());
        dest.writeString(nextType == null ? null : nextType.name());
        dest.writeString(action);
        dest.writeString(code);
        dest.writeString(errorCode);
        dest.writeString(errorDescription);
        dest.writeString(itemId);
        dest.writeString(productId);
        dest.writeString(transactionId);
        dest.writeString(source);
        dest.writeString(campaign);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppLink> CREATOR = new Creator<AppLink>() {
        @Override
        public AppLink createFromParcel(Parcel in) {
            return new AppLink(in);
        }

        @Override
        public AppLink[] newArray(int size) {
            return new AppLink[size];
        }
    };
}
