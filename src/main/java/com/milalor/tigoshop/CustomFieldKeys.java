/*
 * Constants only: the private constructor prevents instances, and each id is a boxed Long.
 */
package com.milalor.tigoshop;

/** The ids of the support form's custom fields that the app fills in. */
public final class CustomFieldKeys {

    /** The field that carries the user's phone number. */
    public static final Long PHONE_NUMBER_FIELD_ID = 1L;

    private CustomFieldKeys() {
    }
}
