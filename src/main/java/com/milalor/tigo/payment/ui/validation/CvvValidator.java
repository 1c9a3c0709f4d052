/*
 * Matches the whole string, so "1234", " 123" and null all fail.
 */
package com.milalor.tigo.payment.ui.validation;

/**
 * The card security code: exactly 3 digits.
 */
public class CvvValidator implements Validator {

    @Override
    public boolean isValid(String input) {
        return input != null && input.matches("\\d{3}");
    }
}
