/*
 * Reads the saved endpoint choice through AppPreferences and builds the API base URL from the
 * shop.url system property.
 */
package com.milalor.tigoshop;

import com.milalor.tigoshop.util.AppPreferences;

/**
 * The shop endpoint the app talks to. The endpoint chosen on the developer screen is saved with
 * AppPreferences and read at start. Every endpoint's host is the "shop.url" setting, which the
 * start and the tests point at the stand-in server.
 */
public final class ApiConfig {

    public enum ApiEndpoint {
        PRODUCTION, STAGING, DEV;

        /** The base URL of the shop's API, ending with "/". */
        public String getBaseUrl() {
            return getShopUrl() + "/api/v1/";
        }
    }

    private ApiConfig() {
    }

    public static ApiEndpoint getEndpoint() {
        return AppPreferences.getInstance().getEndpoint();
    }

    /** The shop's host, from the "shop.url" setting, without a trailing "/". */
    public static String getShopUrl() {
        // Falls back to a local address when the property is unset. Only one trailing slash is
        // removed, so a value ending in ":8080/" ends in ":8080", and the base URL then ends in
        // ":8080/api/v1/".
        String url = System.getProperty("shop.url", "http://127.0.0.1:8080");
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
