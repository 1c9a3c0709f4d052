/* Stand-in for the Pushwoosh SDK's request store (see com.pushwoosh.Pushwoosh): the requests waiting to be sent, by key. */
package com.pushwoosh.internal.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestStorage {

    private final Map<String, PushRequest> requests = new LinkedHashMap<>();

    public synchronized void add(PushRequest request) {
        requests.put(request.getKey(), request);
    }

    public synchronized List<PushRequest> getAll() {
        return new ArrayList<>(requests.values());
    }

    public synchronized void remove(String key) {
        requests.remove(key);
    }
}
