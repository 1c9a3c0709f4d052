/* Stand-in for the Pushwoosh SDK's connection failure (see com.pushwoosh.Pushwoosh): the request may be sent again. */
package com.pushwoosh.internal.network;

public class b_2 extends Exception {
    public b_2(Throwable cause) {
        super(cause);
    }
}
