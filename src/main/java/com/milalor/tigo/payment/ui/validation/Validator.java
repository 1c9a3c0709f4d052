/*
 * Every shown implementation rejects null input, except an optional EmailValidator, which accepts
 * it.
 */
package com.milalor.tigo.payment.ui.validation;

/**
 * Checks the text of a payment field.
 */
public interface Validator {

    boolean isValid(String input);
}
