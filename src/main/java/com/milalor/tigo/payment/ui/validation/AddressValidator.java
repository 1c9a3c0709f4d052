/*
 * Rejects null and whitespace-only text; surrounding spaces do not count as content.
 */
package com.milalor.tigo.payment.ui.validation;

/**
 * The invoice address: any text that is not blank.
 */
public class AddressValidator implements Validator {

    @Override
    public boolean isValid(String input) {
        return input != null && !input.trim().isEmpty();
    }
}
