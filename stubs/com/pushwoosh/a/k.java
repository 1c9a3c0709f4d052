/* Stand-in for the Pushwoosh SDK's shrunk accessor of the request store (see com.pushwoosh.Pushwoosh). */
package com.pushwoosh.a;

import com.pushwoosh.internal.network.e_2;

public class k {

    private static final e_2 STORAGE = new e_2();

    public static e_2 d() {
        return STORAGE;
    }
}
