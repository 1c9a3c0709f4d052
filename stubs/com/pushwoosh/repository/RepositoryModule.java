/* Stand-in for the Pushwoosh SDK's accessor of the request store (see com.pushwoosh.Pushwoosh). */
package com.pushwoosh.repository;

import com.pushwoosh.internal.network.RequestStorage;

public class RepositoryModule {

    private static final RequestStorage STORAGE = new RequestStorage();

    public static RequestStorage getRequestStorage() {
        return STORAGE;
    }
}
