/*
 * Trimmed and case-insensitive: "cf", "1234567-k" and "12345678" pass, while "CF-1" and a lone
 * digit fail.
 */
package com.milalor.tigo.payment.ui.validation;

/**
 * The tax id for the invoice: "CF" (final consumer), or digits followed by a check digit or K,
 * optionally after a hyphen.
 */
public class NitValidator implements Validator {

    @Override
    public boolean isValid(String input) {
        return input != null && input.trim().matches("(?i)CF|\\d+-?[\\dK]");
    }
}
