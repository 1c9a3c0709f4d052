/*
 * Stand-in for the Pushwoosh SDK, which no registry here serves: only the members the app calls.
 * Registration sends a registerDevice request to the stand-in shop server's push endpoint; a request
 * that could not be sent is kept in the request store for NetworkReceiver to resend.
 */
package com.pushwoosh;

import com.pushwoosh.a.k;
import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;
import com.pushwoosh.internal.network.NetworkModule;
import com.pushwoosh.internal.network.a_2;
import com.pushwoosh.internal.network.b_2;

import java.util.UUID;

public class Pushwoosh {

    private static final Pushwoosh INSTANCE = new Pushwoosh();

    private final String pushToken = UUID.randomUUID().toString();
    private volatile boolean registered;

    public static Pushwoosh getInstance() {
        return INSTANCE;
    }

    public void registerForPushNotifications(Callback<String> callback) {
        a_2 request = new a_2("registerDevice", "{\"push_token\":\"" + pushToken + "\"}");
        NetworkModule.getRequestManager().sendRequest(request, result -> {
            if (!result.isSuccess() && result.getException() instanceof b_2) {
                k.d().add(request);
            }
            registered |= result.isSuccess();
            callback.process(result.isSuccess() ? Result.success(pushToken) : result);
        });
    }

    /** The stand-in's: the token this device registered with, or null before a registration succeeded. */
    public String getPushToken() {
        return registered ? pushToken : null;
    }
}
