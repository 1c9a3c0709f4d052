/*
 * Builds a labelled text input by inflating a title, an EditText and an error line into a vertical
 * LinearLayout. The constructor reads an error message and an optional input width from the
 * PaymentEditText styleable. Callers then set the title, hint, input type, length and a Validator
 * through setters. Validation runs when the EditText loses focus and when validate() is called,
 * and both go through validateText, which shows or clears the error line and swaps the underline
 * drawable. A field with no Validator passes validate() but never shows an error.
 */
package com.milalor.tigo.payment.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milalor.tigo.payment.R;
import com.milalor.tigo.payment.ui.validation.Validator;
import logging.core.Logger;

public class JuvoEditTextLayout extends LinearLayout {

    private TextView titleView;
    private EditText editText;
    private TextView errorView;
    /**
     * Text for the error line, set from the XML attribute or setErrorMessage; while it is null no
     * error is ever shown.
     */
    private String errorMessage;
    private Validator validator;
    /**
     * Width from the edit_text_layout_width attribute, MATCH_PARENT by default, so the EditText
     * keeps its inflated width unless the attribute gives a dimension or wrap_content.
     */
    private int layoutWidth;

    public JuvoEditTextLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JuvoEditTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.PaymentEditText,
                0, 0);
        try {
            errorMessage = a.getString(R.styleable.PaymentEditText_payment_error_message);
            layoutWidth = a.getLayoutDimension(R.styleable.PaymentEditText_edit_text_layout_width, ViewGroup.LayoutParams.MATCH_PARENT);
        } finally {
            // Recycling in finally returns the TypedArray even if reading an attribute throws.
            a.recycle();
        }
        this.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.payment_edittext_layout, this);

        titleView = (TextView) findViewById(R.id.payment_edittext_title);
        editText = (EditText) findViewById(R.id.payment_edittext);
        if (layoutWidth != ViewGroup.LayoutParams.MATCH_PARENT) {
            // New LayoutParams replace the ones from the inflated layout, so only the given width
            // and a wrap_content height apply.
            editText.setLayoutParams(new LayoutParams(layoutWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        errorView = (TextView) findViewById(R.id.payment_edittext_error_view);

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Validates only when focus is lost, so errors appear after the user leaves the
                // field, not while typing.
                if (!hasFocus) {
                    EditText editText = (EditText) view;
                    validateText(editText.getText().toString());
                }
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setEditTextValue(String editTextValue) {
        editText.setText(editTextValue);
        // Moves the cursor to the end of the new text.
        editText.setSelection(editText.getText().length());
    }

    public String getInputText() {
        return editText.getText().toString();
    }

    public void setValidator(Validator validator) {
        this.validator = validator;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Checks for a null Validator before calling validateText, which returns false in that case;
     * through this method a field with no Validator passes.
     */
    public boolean validate() {
        if (validator != null) {
            return validateText(editText.getText().toString());
        } else {
            return true;
        }
    }

    public void setHintInEditText(String hint) {
        editText.setHint(hint);
    }

    public void setInputType(int inputType) {
        editText.setInputType(inputType);
    }

    public void setCharLength(int length) {
        // Replaces any existing input filters with a single length filter; for example,
        // setCharLength(3) stops input at three characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    public void addTextWatcher(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    /**
     * Removing the input type, key listener, enabled state and focusability stops the user from
     * typing, so the text changes only through calls such as setEditTextValue.
     */
    public void disableInput() {
        editText.setInputType(InputType.TYPE_NULL);
        editText.setKeyListener(null);
        editText.setEnabled(false);
        editText.setFocusable(false);
    }

    private void showError() {
        // Needs both a Validator and a message; otherwise a failed check returns false with no
        // visible change.
        if (validator != null && errorMessage != null) {
            errorView.setText(errorMessage);
            errorView.setVisibility(VISIBLE);
            editText.setBackgroundResource(R.drawable.edit_text_line_error);
        }
    }

    protected boolean validateText(String editTextInput) {
        Logger.debug("Validation section with header :: " + titleView.getText());
        // On success the error line is hidden and the normal underline is restored; this is the
        // only path that clears an earlier error.
        if (validator != null && validator.isValid(editTextInput)) {
            errorView.setVisibility(GONE);
            editText.setBackgroundResource(R.drawable.edit_text_line);
            Logger.debug("Validation Successful");
            return true;
        } else if (validator == null) {
            Logger.debug("No Validate found");
            return false;
        } else {
            Logger.debug("Validation failed");
            showError();
            return false;
        }
    }

}
