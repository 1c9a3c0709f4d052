/*
 * Builds the item arrays for the month and year expiry spinners. Each array starts with a hint
 * item whose value is null, followed by selectable numbers. The spinner shows toString, which is
 * the label, while callers read getValue.
 */
package com.milalor.tigo.payment.ui.components.expirationdatepicker;

import java.util.Calendar;

/**
 * One item of an expiry spinner: a month or year number, or the hint that asks for one.
 */
public class DateOption {

    /**
     * Null for the hint item; otherwise the unpadded number as text.
     */
    private final String value;
    private final String label;
    private final boolean hint;

    private DateOption(String value, String label, boolean hint) {
        this.value = value;
        this.label = label;
        this.hint = hint;
    }

    /** The hint, then the months 1 to 12, shown as two digits. */
    public static DateOption[] createMonthOptions(String hint) {
        DateOption[] options = new DateOption[13];
        // The hint always sits at index 0, so index n in the month array is month n.
        options[0] = new DateOption(null, hint, true);
        for (int month = 1; month <= 12; month++) {
            // The value stays unpadded ("1") while the label is zero-padded ("01"), so code that
            // reads the value gets no leading zero.
            options[month] = new DateOption(Integer.toString(month), String.format("%02d", month), false);
        }
        return options;
    }

    /** The hint, then count years from this one. */
    public static DateOption[] createYearOptions(int count, String hint) {
        // A count of 0 gives only the hint. A count of -1 makes an empty array, and writing the
        // hint then throws ArrayIndexOutOfBoundsException; -2 or less throws
        // NegativeArraySizeException.
        DateOption[] options = new DateOption[count + 1];
        options[0] = new DateOption(null, hint, true);
        // Taken from the device clock in the default time zone, so the list always starts at the
        // current year. With a count of 3 it holds the hint, then this year, next year, and the
        // year after.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 0; i < count; i++) {
            String year = Integer.toString(thisYear + i);
            options[i + 1] = new DateOption(year, year, false);
        }
        return options;
    }

    public boolean isHint() {
        return hint;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return label;
    }
}
