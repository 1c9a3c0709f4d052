package com.milalor.tigoshop.util;

import com.milalor.tigoshop.data.remote.model.TopUpAmounts;
import com.milalor.tigoshop.data.source.DataManager;

import java.text.NumberFormat;
import java.util.Locale;

/** The country of the shop the account belongs to, from the loaded config (ISO region, such as "CO"). */
public class AccountInfo {

    public static final String PARAGUAY = "PY";
    private static final AccountInfo INSTANCE = new AccountInfo();

    public static AccountInfo getInstance() {
        return INSTANCE;
    }

    public static boolean isCountry(String country) {
        return country.equalsIgnoreCase(getInstance().getRegion());
    }

    /** The region for libphonenumber, or "" before the config has loaded. */
    public String getRegion() {
        TopUpAmounts.Config config = DataManager.getInstance().getConfig();
        return config == null || config.getCountry() == null ? "" : config.getCountry().toUpperCase();
    }

    public String getCountryCode() {
        return getRegion();
    }

    /** An amount of money as the account's country writes it, after its currency: "COP 20.000". */
    public static String formatMoney(double amount, String currency) {
        NumberFormat format = NumberFormat.getNumberInstance(new Locale("es", getInstance().getRegion()));
        format.setMaximumFractionDigits(2);
        return (currency == null ? "" : currency + " ") + format.format(amount);
    }
}
