/*
 * Formats dates with SimpleDateFormat in the device's default locale, either by a given pattern or
 * by the app's date-with-time pattern.
 */
package com.milalor.tigoshop.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateFormatter {

    /** The app's pattern for a date with its time. */
    public static final String dateFormat = "dd/MM/yyyy HH:mm";

    private DateFormatter() {
    }

    public static String format(String pattern, Date date) {
        // Creates a new formatter on each call, because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String format(Date date) {
        return format(dateFormat, date);
    }
}
