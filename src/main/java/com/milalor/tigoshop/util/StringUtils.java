/*
 * Provides null-or-empty text checks and human-readable byte sizes.
 */
package com.milalor.tigoshop.util;

import java.util.Locale;

public final class StringUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** A byte count in the largest unit of 1024 that keeps it at 1 or more, e.g. "1.5 MB". */
    public static String formatBytes(long bytes) {
        if (bytes < 1024) {
            return bytes + " " + UNITS[0];
        }
        // Each pass divides by 1024, stopping at TB. For example, 1536 gives 1.5 and unit 1, so
        // "1.5 KB", while 1023 stays "1023 B". Locale.US keeps the decimal point a dot.
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, UNITS[unit]);
    }
}
