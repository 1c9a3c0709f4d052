/*
 * Carries one product resource's description and icon between screens as a Parcelable, picking the
 * icon from the resource type once, at construction.
 */
package com.milalor.tigoshop.ui.store.products.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.remote.model.ShopModels;

/** One thing a product or subscription gives ("1 GB"), with the icon of its kind. */
public class ProductResource implements Parcelable {

    private final String description;
    private final int iconRes;

    public ProductResource(ShopModels.Resource resource) {
        description = resource.getDescription();
        iconRes = iconOf(resource.getType());
    }

    /**
     * Reads the fields in the order writeToParcel wrote them, description then icon; the two
     * methods must change together.
     */
    private ProductResource(Parcel in) {
        description = in.readString();
        iconRes = in.readInt();
    }

    /**
     * The match is exact and case-sensitive: "DATA" gives the internet icon, while "data", null or
     * any other type falls back to the promo icon.
     */
    private static int iconOf(String type) {
        if ("DATA".equals(type)) {
            return R.drawable.ic_tab_internet;
        } else if ("VOICE".equals(type)) {
            return R.drawable.ic_tab_voice;
        } else if ("SMS".equals(type)) {
            return R.drawable.ic_resource_sms;
        }
        return R.drawable.ic_promo;
    }

    public String getDescription() {
        return description;
    }

    public int getIconRes() {
        return iconRes;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeInt(iconRes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<ProductResource> CREATOR = new Creator<ProductResource>() {
        @Override
        public ProductResource createFromParcel(Parcel in) {
            return new ProductResource(in);
        }

        @Override
        public ProductResource[] newArray(int size) {
            return new ProductResource[size];
        }
    };
}
