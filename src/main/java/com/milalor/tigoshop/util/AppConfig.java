/*
 * Exposes the flags and values of the config held by DataManager as static getters that read the
 * config afresh on every call, so they always follow what DataManager holds at that moment. When
 * DataManager has no config, each getter reads from one default-constructed Config instead, which
 * spares callers any null checks.
 */
package com.milalor.tigoshop.util;

import com.milalor.tigoshop.data.remote.model.ShopModels;
import com.milalor.tigoshop.data.source.DataManager;

/** The flags and values of the config that DataManager loaded; all off or null before it loads. */
public final class AppConfig {

    /**
     * A single shared fallback created once; nothing in this class writes to it, so every getter
     * sees the same defaults.
     */
    private static final ShopModels.Config NONE = new ShopModels.Config();

    private AppConfig() {
    }

    /**
     * The config is looked up on each call rather than cached, so a config loaded or replaced
     * later takes effect on the next getter call.
     */
    private static ShopModels.Config config() {
        ShopModels.Config config = DataManager.getInstance().getConfig();
        return config == null ? NONE : config;
    }

    /**
     * Each one-line getter below delegates straight to the Config accessor of the same name, so a
     * new flag needs a Config accessor and a matching line here.
     */
    public static boolean isSsoLoginEnabled() { return config().isSsoLoginEnabled(); }
    public static String getSsoClientId() { return config().getSsoClientId(); }
    public static boolean isUpdateRequired() { return config().isUpdateRequired(); }
    public static boolean isAppExpired() { return config().isAppExpired(); }
    public static String getUpdateAppUrl() { return config().getUpdateAppUrl(); }
    public static boolean isChatEnabled() { return config().isChatEnabled(); }
    public static boolean isInternetDetailsEnabled() { return config().isInternetDetailsEnabled(); }
    public static boolean isInternetDetailsWebEnabled() { return config().isInternetDetailsWebEnabled(); }
    public static String getInternetDetailsUrl() { return config().getInternetDetailsUrl(); }
    public static boolean isMonthlyUsageEnabled() { return config().isMonthlyUsageEnabled(); }
    public static boolean isInternetUsageEnabled() { return config().isInternetUsageEnabled(); }
    public static boolean isCardManagementEnabled() { return config().isCardManagementEnabled(); }
    public static boolean isSubscriptionsEnabled() { return config().isSubscriptionsEnabled(); }
    public static boolean isFavoritesEnabled() { return config().isFavoritesEnabled(); }
    public static boolean canRemoveFavoriteNumbers() { return config().canRemoveFavoriteNumbers(); }
    public static boolean isStoreAvailable() { return config().isStoreAvailable(); }
    public static boolean isCreditCardSectionEnabled() { return config().isCreditCardSectionEnabled(); }
    public static boolean isCreditCardMethodEnabled() { return config().isCreditCardMethodEnabled(); }
    public static boolean isTigoMoneyEnabled() { return config().isTigoMoneyEnabled(); }
    public static boolean isTigoMoneyPromoEnabled() { return config().isTigoMoneyPromoEnabled(); }
    public static boolean isBalanceLendEnabled() { return config().isBalanceLendEnabled(); }
    public static boolean isUpsellPrerequisitesEnabled() { return config().isUpsellPrerequisitesEnabled(); }
    public static boolean isProductResourcesEnabled() { return config().isProductResourcesEnabled(); }
    public static boolean isAdditionalInfoHidden() { return config().isAdditionalInfoHidden(); }
    public static boolean isEmailHidden() { return config().isEmailHidden(); }
    public static boolean isEmailRequired() { return config().isEmailRequired(); }
    public static boolean isCreditEnabled() { return config().isCreditEnabled(); }
    public static boolean isLinkColorEnabled() { return config().isLinkColorEnabled(); }
    /**
     * The URL getters return whatever string Config holds, with no check or encoding here.
     */
    public static String getTigoMoneyUrl() { return config().getTigoMoneyUrl(); }
    public static String getTigoMoneyStoreUrl() { return config().getTigoMoneyStoreUrl(); }

    /** An amount such as "1.5 GB" with the config's decimal separator. */
    public static String formatAmount(String amount) {
        String separator = config().getDecimalSeparator();
        // Replaces every dot, so with separator "," the amount "1.5 GB" becomes "1,5 GB". A null
        // amount, or a config without a separator, returns the amount unchanged.
        return amount == null || separator == null ? amount : amount.replace(".", separator);
    }
}
