/*
 * A null-tolerant emptiness check for any CharSequence; text of only spaces is not empty.
 */
package com.milalor.tigo.payment.util;

public final class StringUtils {

    private StringUtils() {
    }

    /** True for null as well as for "". */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
