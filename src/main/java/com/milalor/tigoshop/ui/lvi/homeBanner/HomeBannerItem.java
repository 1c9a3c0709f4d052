/*
 * Wraps a shop banner for the home card. Text and image pass straight through, and the colour
 * strings are turned into ints. The link is parsed once, when the item is built, while the colours
 * are parsed again on every getter call.
 */
package com.milalor.tigoshop.ui.lvi.homeBanner;

import android.graphics.Color;
import android.net.Uri;

import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.remote.model.ShopModels;
import com.milalor.tigoshop.ui.deeplink.model.AppLink;

/**
 * A banner of the shop as the home card shows it: its colours as ARGB (white text on the brand
 * blue where the shop gives none), its image, and the link a tap opens (null when it has none).
 */
public class HomeBannerItem {

    private final ShopModels.Banner banner;
    private final AppLink appLink;

    public HomeBannerItem(ShopModels.Banner banner) {
        this.banner = banner;
        // A null link string gives a null AppLink, so callers must check getAppLink before using
        // it.
        this.appLink = banner.getLink() == null ? null : AppLink.fromUri(Uri.parse(banner.getLink()));
    }

    public String getTitle() {
        return banner.getTitle();
    }

    public String getDescription() {
        return banner.getDescription();
    }

    public String getButtonText() {
        return banner.getButtonText();
    }

    public int getBackgroundColor() {
        return color(banner.getBackgroundColor(), 0xFF00377B);
    }

    public int getTitleColor() {
        return color(banner.getTitleColor(), Color.WHITE);
    }

    public int getDescriptionColor() {
        return color(banner.getDescriptionColor(), Color.WHITE);
    }

    public int getButtonTextColor() {
        return color(banner.getButtonTextColor(), Color.WHITE);
    }

    public int getButtonBackgroundColor() {
        // Unlike the other colours, the button background falls back to fully transparent, so a
        // banner without that colour draws no button fill.
        return color(banner.getButtonBackgroundColor(), Color.TRANSPARENT);
    }

    public String getImageUrl() {
        return banner.getImageUrl();
    }

    /** The bundled image shown when the banner has no image URL. */
    public int getImageRes() {
        return R.drawable.ic_tab_promo;
    }

    public AppLink getAppLink() {
        return appLink;
    }

    public String getSlot() {
        return banner.getSlot();
    }

    public int getPosition() {
        return banner.getPosition();
    }

    /**
     * Returns the fallback for a null value and for any string that Color.parseColor rejects with
     * IllegalArgumentException, so a bad colour from the shop gives the default instead of an
     * exception. Example: "#FF0000" parses to opaque red, while "blue-ish" gives the fallback.
     */
    private static int color(String value, int fallback) {
        try {
            return value == null ? fallback : Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
