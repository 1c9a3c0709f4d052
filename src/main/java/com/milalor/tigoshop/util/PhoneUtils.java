/*
 * Validates numbers by reducing them to digits and trying two readings with libphonenumber against
 * AccountInfo's region. PhoneFormatter uses the package-private parse for display.
 */
package com.milalor.tigoshop.util;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/** Phone numbers of the account's country, typed nationally or with the country code. */
public final class PhoneUtils {

    private PhoneUtils() {
    }

    public static boolean isValidNumber(String number) {
        return parse(number) != null;
    }

    /**
     * The valid number that these digits make, read with the country code ("573001234567",
     * "+57 300 123 4567") or as a national number of the account's country ("3001234567"); else null.
     */
    static Phonenumber.PhoneNumber parse(String number) {
        if (number == null) {
            return null;
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        String digits = PhoneFormatter.normalize(number);
        // The international reading is tried first, so digits that form a valid number with a
        // leading country code win over the national reading. Input with no digits fails both
        // readings and gives null.
        for (String candidate : new String[]{"+" + digits, digits}) {
            try {
                Phonenumber.PhoneNumber parsed = util.parse(candidate, AccountInfo.getInstance().getRegion());
                if (util.isValidNumber(parsed)) {
                    return parsed;
                }
            } catch (NumberParseException e) {
                // Try the next reading.
            }
        }
        return null;
    }
}
