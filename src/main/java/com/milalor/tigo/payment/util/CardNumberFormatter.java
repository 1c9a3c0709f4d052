/*
 * Keeps only the digits of the input, then shows at most the last four of them after a fixed mask.
 */
package com.milalor.tigo.payment.util;

/**
 * Masks a card number for display: its last four digits after "**** ".
 */
public final class CardNumberFormatter {

    private CardNumberFormatter() {
    }

    /** "**** 1111" for any number ending in 1111, whatever its spacing; null stays null. */
    public static String format(String cardNumber) {
        if (cardNumber == null) {
            return null;
        }
        String digits = cardNumber.replaceAll("[^0-9]", "");
        // substring(max(0, n - 4)): sixteen digits keep indexes 12 to 15, "12" stays "12", and no
        // digits gives "**** ".
        return "**** " + digits.substring(Math.max(0, digits.length() - 4));
    }
}
