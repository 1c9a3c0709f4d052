/*
 * Reads DataManager's current profile on every call instead of caching it, so the values follow
 * the latest load; each getter returns null while no profile is loaded.
 */
package com.milalor.tigoshop.util;

import com.milalor.tigoshop.data.remote.model.ShopModels;
import com.milalor.tigoshop.data.source.DataManager;

/** The signed-in user's profile, as DataManager last loaded it, for the card forms. */
public final class UserProfile {

    private UserProfile() {
    }

    public static boolean hasSavedProfile() {
        return DataManager.getInstance().getProfile() != null;
    }

    public static String getEmail() {
        ShopModels.UserProfile profile = DataManager.getInstance().getProfile();
        return profile == null ? null : profile.getEmail();
    }

    public static String getNameOnCard() {
        ShopModels.UserProfile profile = DataManager.getInstance().getProfile();
        // The profile's name is what fills the name on the card.
        return profile == null ? null : profile.getName();
    }
}
