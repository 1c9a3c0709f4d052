/*
 * Names every destination a link or push can open; AppLink matches these names against URI hosts
 * and push types, ignoring case.
 */
package com.milalor.tigoshop.ui.deeplink.model;

/**
 * Where a link, a push or a card sends the user. A deep link names its type in lower case as the
 * host of the app's URI; the sign-in redirect uses the host "auth" and carries the next type as
 * its state.
 */
public enum AppLinkType {
    TIGO_ID_AUTH,
    EMAIL_LOGIN,
    PROMO,
    APPS,
    DATA,
    VOICE,
    RECHARGE,
    TIGOMONEY_PURCHASE,
    PROFILE,
    FAVORITES
}
