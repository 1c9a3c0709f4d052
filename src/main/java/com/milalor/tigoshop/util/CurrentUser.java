/*
 * Answers questions about the signed-in user. Session values such as the MSISDN come from the
 * DataManager session and are null without one. Profile flags and texts come from the loaded
 * profile, or from a shared default UserProfile before it loads. Every value is read on each call
 * and never cached here.
 */
package com.milalor.tigoshop.util;

import com.milalor.tigoshop.data.remote.model.ShopModels;
import com.milalor.tigoshop.data.source.DataManager;

/** The signed-in user's values: from the session and from the profile DataManager loaded (off or null before). */
public final class CurrentUser {

    private static final ShopModels.UserProfile NONE = new ShopModels.UserProfile();

    private CurrentUser() {
    }

    private static ShopModels.UserProfile profile() {
        ShopModels.UserProfile profile = DataManager.getInstance().getProfile();
        // Falling back to NONE lets the one-line getters below call the profile without null
        // checks before it loads.
        return profile == null ? NONE : profile;
    }

    public static boolean isLoggedIn() {
        return AuthUtils.hasSession();
    }

    /** The user's number with its country code, digits only. */
    public static String getMsisdn() {
        ShopModels.Token session = DataManager.getInstance().getSession();
        return session == null ? null : session.getMsisdn();
    }

    public static String getUserId() {
        // Delegates to AuthUtils, which reads the same session, so this and getMsisdn are both
        // null when there is no session.
        return AuthUtils.getUserId();
    }

    public static String getDefaultPhoneNumber() {
        return getMsisdn();
    }

    public static boolean hasCardManagementAccess() { return profile().hasCardManagementAccess(); }
    public static boolean shouldShowSaveCardPromo() { return profile().shouldShowSaveCardPromo(); }
    public static String getSaveCardPromoText() { return profile().getSaveCardPromoText(); }
    public static String getProfileUrl() { return profile().getProfileUrl(); }
    public static String getTransactionUrl() { return profile().getTransactionUrl(); }
    public static String getNoCardsError() { return profile().getNoCardsError(); }
    public static String getDefaultTopUpAmount() { return profile().getDefaultTopUpAmount(); }
    public static boolean isSavedCardsEnabled() { return profile().isSavedCardsEnabled(); }
    public static boolean shouldOpenProfileAfterPurchase() { return profile().shouldOpenProfileAfterPurchase(); }
}
