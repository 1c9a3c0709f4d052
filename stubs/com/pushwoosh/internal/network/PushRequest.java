/* Stand-in for the Pushwoosh SDK's stored request (see com.pushwoosh.Pushwoosh): a key, a method and a JSON body. */
package com.pushwoosh.internal.network;

import java.util.UUID;

public class PushRequest {

    private final String key = UUID.randomUUID().toString();
    final String method;
    final String body;

    public PushRequest(String method, String body) {
        this.method = method;
        this.body = body;
    }

    public String getKey() {
        return key;
    }
}
