/*
 * Carries optional overrides for one field of the invoice form: a title, an error message, a
 * Validator, text watchers and a starting value. It only stores what it is given; the form decides
 * how to apply each part. A null in any slot means the form keeps its own setting for that part.
 */
package com.milalor.tigo.payment.ui.addCard.model;

import android.text.TextWatcher;

import com.milalor.tigo.payment.ui.validation.Validator;

import java.util.List;

/**
 * Replaces parts of the tax-id field of the invoice form. Each value may be null, which keeps what
 * the form has.
 */
public class FieldConfig {

    private final String title;
    private final String errorMessage;
    private final Validator validator;
    private final List<TextWatcher> textWatchers;
    private final String defaultValue;

    /**
     * All arguments may be null; the list of watchers is stored as the same reference, so later
     * changes to that list are seen through getTextWatchers.
     */
    public FieldConfig(String title, String errorMessage, Validator validator,
                       List<TextWatcher> textWatchers, String defaultValue) {
        this.title = title;
        this.errorMessage = errorMessage;
        this.validator = validator;
        this.textWatchers = textWatchers;
        this.defaultValue = defaultValue;
    }

    public String getTitle() {
        return title;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Validator getValidator() {
        return validator;
    }

    public List<TextWatcher> getTextWatchers() {
        return textWatchers;
    }

    /**
     * Tests only for null, so an empty string still counts as a default value.
     */
    public boolean hasDefaultValue() {
        return defaultValue != null;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
