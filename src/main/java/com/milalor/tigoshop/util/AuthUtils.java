/*
 * Builds the sign-in provider's login and logout URLs and reads session values from DataManager.
 * getLoginUrl creates a PKCE verifier, stores it in AppPreferences and sends only its SHA-256
 * challenge. After the provider redirects to REDIRECT_URI, getCodeVerifier returns that verifier
 * for the code exchange, so the two must be called in that order for the same login. The session
 * getters return null when DataManager holds no session.
 */
package com.milalor.tigoshop.util;

import android.util.Base64;

import com.milalor.tigoshop.ApiConfig;
import com.milalor.tigoshop.data.remote.model.ShopModels;
import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.ui.deeplink.model.AppLinkType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Sign-in: the login and logout pages of the sign-in provider, which redirect back to the app's
 * auth link, the PKCE verifier of the login under way, and the session that DataManager keeps.
 */
public final class AuthUtils {

    public static final String REDIRECT_URI = "com.milalor.tigoshop.co://auth";
    private static final String VERIFIER = "pkce_verifier";

    /** An account that may not use the app. */
    public enum AccountErrorType {
        INACTIVE, POSTPAID
    }

    /** The action of an auth link. */
    public enum AuthLinkAction {
        /**
         * Each constant's value is the string carried in the auth link's action parameter;
         * logoutUrl writes it and fromValue reads it back.
         */
        LOGIN("login"), LOGOUT("logout"), LOGOUT_INACTIVE("logout_inactive"), LOGOUT_POSTPAID("logout_postpaid");

        private final String value;

        AuthLinkAction(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** The action of this value, or null. */
        public static AuthLinkAction fromValue(String value) {
            // A linear scan of the four constants. An unknown or null value matches none, since
            // equals on a non-null string with null is false.
            for (AuthLinkAction action : values()) {
                if (action.value.equals(value)) {
                    return action;
                }
            }
            return null;
        }
    }

    private AuthUtils() {
    }

    /**
     * The login page, with the challenge of a new PKCE verifier, which is kept for the code
     * exchange. The web view and the browser load the same page; state carries the name of the
     * link type to open after sign-in (next may be null).
     */
    public static String getLoginUrl(boolean forWebView, AppLinkType next) {
        byte[] random = new byte[32];
        new SecureRandom().nextBytes(random);
        // The 32 random bytes encode to 43 base64url characters without padding.
        String verifier = base64Url(random);
        // Each call replaces the stored verifier, so only the most recently built login URL can
        // complete the code exchange.
        AppPreferences.getInstance().put(VERIFIER, verifier);
        // URLEncoder escapes the redirect URI, turning ":" into %3A and "/" into %2F. The
        // challenge needs no escaping, because base64url uses only letters, digits, "-" and "_".
        return ApiConfig.getShopUrl() + "/auth/login?redirect_uri=" + encode(REDIRECT_URI)
                + "&code_challenge=" + challengeOf(verifier) + "&code_challenge_method=S256&state=" + (next == null ? "" : next.name());
    }

    /** The verifier of the last login URL, or null. */
    public static String getCodeVerifier() {
        return AppPreferences.getInstance().get(VERIFIER);
    }

    /** S256: the verifier's SHA-256, in base64url without padding. */
    private static String challengeOf(String verifier) {
        try {
            // The 32-byte SHA-256 digest also encodes to 43 characters. The verifier is
            // ASCII-only, so its US_ASCII bytes match its characters one to one.
            return base64Url(MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getDefaultLogoutUrl() {
        return logoutUrl(AuthLinkAction.LOGOUT);
    }

    public static String getLogoutUrl(AccountErrorType type) {
        // Any type other than INACTIVE, null included, leads to the postpaid logout action.
        return logoutUrl(type == AccountErrorType.INACTIVE ? AuthLinkAction.LOGOUT_INACTIVE : AuthLinkAction.LOGOUT_POSTPAID);
    }

    private static String logoutUrl(AuthLinkAction action) {
        return ApiConfig.getShopUrl() + "/auth/logout?redirect_uri=" + encode(REDIRECT_URI) + "&action=" + action.getValue();
    }

    public static boolean hasSession() {
        return DataManager.getInstance().getSession() != null;
    }

    public static void clearSession() {
        DataManager.getInstance().clearSession();
        // Putting null removes the session_state key, as put documents.
        AppPreferences.getInstance().put("session_state", null);
    }

    public static void saveSessionState(String state) {
        AppPreferences.getInstance().put("session_state", state);
    }

    public static String getUserId() {
        ShopModels.Token session = DataManager.getInstance().getSession();
        return session == null ? null : session.getUserId();
    }

    public static String getUserEmail() {
        ShopModels.Token session = DataManager.getInstance().getSession();
        return session == null ? null : session.getEmail();
    }

    public static String getUserName() {
        ShopModels.Token session = DataManager.getInstance().getSession();
        return session == null ? null : session.getName();
    }

    private static String base64Url(byte[] bytes) {
        // NO_WRAP keeps the result on one line, and NO_PADDING drops the trailing "=" signs, which
        // would otherwise need escaping in a URL.
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
