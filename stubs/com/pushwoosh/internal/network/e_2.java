/* Stand-in for the Pushwoosh SDK's request store (see com.pushwoosh.Pushwoosh): the requests waiting to be sent, by key. */
package com.pushwoosh.internal.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class e_2 {

    private final Map<String, a_2> requests = new LinkedHashMap<>();

    public synchronized void add(a_2 request) {
        requests.put(request.a(), request);
    }

    public synchronized List<a_2> a() {
        return new ArrayList<>(requests.values());
    }

    public synchronized void a(String key) {
        requests.remove(key);
    }
}
