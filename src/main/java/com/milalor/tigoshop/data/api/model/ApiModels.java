/*
 * Groups API model interfaces in a holder that cannot be instantiated. TransactionInfo exposes a
 * purchase's status code and message, and its enum maps that code onto a fixed set.
 */
package com.milalor.tigoshop.data.api.model;

/** The shapes of the shop's answers that the screens read through their own names. */
public final class ApiModels {

    private ApiModels() {
    }

    /** The state of a mobile-money purchase (GET /api/v2/mfs/purchases/{id}: ShopModels.MfsPurchaseStatus). */
    public interface TransactionInfo {

        String getStatusCode();

        String getMessage();

        enum TransactionStatus {
            AUTHORIZED, WAITING_FOR_CALLBACK, SUCCESS, REVERSED, ABANDONED, TIMED_OUT, UNKNOWN;

            /** The status a code names, in any letter case; UNKNOWN for any other code. */
            public static TransactionStatus fromCode(String code) {
                // Scans all seven constants in turn. equalsIgnoreCase is false for a null code, so
                // null gives UNKNOWN; "success" gives SUCCESS.
                for (TransactionStatus status : values()) {
                    if (status.name().equalsIgnoreCase(code)) {
                        return status;
                    }
                }
                return UNKNOWN;
            }
        }
    }
}
