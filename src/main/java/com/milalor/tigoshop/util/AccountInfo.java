/*
 * Reads the account's country from the config DataManager holds and upper-cases it, through a
 * shared instance and a static check.
 */
package com.milalor.tigoshop.util;

import com.milalor.tigoshop.data.remote.model.ShopModels;
import com.milalor.tigoshop.data.source.DataManager;

/** The country of the shop the account belongs to, from the loaded config (ISO region, such as "CO"). */
public class AccountInfo {

    public static final String PARAGUAY = "PY";
    private static final AccountInfo INSTANCE = new AccountInfo();

    public static AccountInfo getInstance() {
        return INSTANCE;
    }

    public static boolean isCountry(String country) {
        // The comparison ignores case, so isCountry("py") matches a config country of "PY". Before
        // the config loads, the region is empty and no non-empty country matches.
        return country.equalsIgnoreCase(getInstance().getRegion());
    }

    /** The region for libphonenumber, or "" before the config has loaded. */
    public String getRegion() {
        ShopModels.Config config = DataManager.getInstance().getConfig();
        return config == null || config.getCountry() == null ? "" : config.getCountry().toUpperCase();
    }

    public String getCountryCode() {
        return getRegion();
    }
}
