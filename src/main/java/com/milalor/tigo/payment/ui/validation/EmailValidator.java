/*
 * Accepts null or empty text only when built as optional; any other text must fully match
 * Android's Patterns.EMAIL_ADDRESS.
 */
package com.milalor.tigo.payment.ui.validation;

import android.util.Patterns;

/**
 * An email address; when the field is optional an empty one passes too.
 */
public class EmailValidator implements Validator {

    private final boolean optional;

    public EmailValidator(boolean optional) {
        this.optional = optional;
    }

    @Override
    public boolean isValid(String input) {
        // Input is not trimmed, so " " fails even when optional.
        if (input == null || input.isEmpty()) {
            return optional;
        }
        return Patterns.EMAIL_ADDRESS.matcher(input).matches();
    }
}
