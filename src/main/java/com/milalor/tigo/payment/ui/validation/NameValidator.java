/*
 * Trims first, then requires a full match: "Ana-María" passes, while "-Ana" and "" fail.
 */
package com.milalor.tigo.payment.ui.validation;

/**
 * A person's name: letters, with spaces, dots, apostrophes or hyphens after the first letter.
 */
public class NameValidator implements Validator {

    @Override
    public boolean isValid(String input) {
        return input != null && input.trim().matches("\\p{L}[\\p{L} .'-]*");
    }
}
