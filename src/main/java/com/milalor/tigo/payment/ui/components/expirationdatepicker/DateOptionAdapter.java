/*
 * Adapts a DateOption array to a spinner, showing each option through its toString label in the
 * platform's stock spinner layouts.
 */
package com.milalor.tigo.payment.ui.components.expirationdatepicker;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Shows date options in a spinner by their labels.
 */
public class DateOptionAdapter extends ArrayAdapter<DateOption> {

    public DateOptionAdapter(Context context, DateOption[] options) {
        super(context, android.R.layout.simple_spinner_item, options);
        // Without this, the open drop-down would use the closed-spinner layout instead of the
        // platform's drop-down row.
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
