/*
 * Formats numbers for display through PhoneUtils.parse and libphonenumber, strips them to digits,
 * and takes the calling-code prefix from AccountInfo's region.
 */
package com.milalor.tigoshop.util;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/** Shows and normalizes phone numbers. */
public final class PhoneFormatter {

    private PhoneFormatter() {
    }

    /** A valid number in its national form ("300 1234567"); anything else as it is. */
    public static String format(String number) {
        Phonenumber.PhoneNumber parsed = PhoneUtils.parse(number);
        // A number that fails parsing, including null, comes back unchanged.
        return parsed == null ? number : PhoneNumberUtil.getInstance().format(parsed, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
    }

    /** The number's digits alone. */
    public static String normalize(String number) {
        // Drops every non-digit: "+57 (300) 123-4567" gives "573001234567", and input with no
        // digits becomes an empty string.
        return number == null ? null : number.replaceAll("[^0-9]", "");
    }

    /** "+" and the calling code of the account's country ("+57"). */
    public static String getCountryPrefix() {
        return "+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(AccountInfo.getInstance().getRegion());
    }
}
