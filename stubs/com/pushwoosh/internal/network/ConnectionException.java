/* Stand-in for the Pushwoosh SDK's connection failure (see com.pushwoosh.Pushwoosh): the request may be sent again. */
package com.pushwoosh.internal.network;

public class ConnectionException extends Exception {
    public ConnectionException(Throwable cause) {
        super(cause);
    }
}
