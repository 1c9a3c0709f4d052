/*
 * Stand-in for the Pushwoosh SDK, which no registry here serves: only the members the app calls.
 * Registration sends a registerDevice request to the stand-in shop server's push endpoint; a request
 * that could not be sent is kept in the request store for NetworkReceiver to resend.
 */
package com.pushwoosh;

import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;
import com.pushwoosh.internal.network.ConnectionException;
import com.pushwoosh.internal.network.NetworkModule;
import com.pushwoosh.internal.network.PushRequest;
import com.pushwoosh.repository.RepositoryModule;

import java.util.UUID;

public class Pushwoosh {

    private static final Pushwoosh INSTANCE = new Pushwoosh();

    private final String pushToken = UUID.randomUUID().toString();
    private volatile boolean registered;

    public static Pushwoosh getInstance() {
        return INSTANCE;
    }

    public void registerForPushNotifications(Callback<String> callback) {
        PushRequest request = new PushRequest("registerDevice", "{\"push_token\":\"" + pushToken + "\"}");
        NetworkModule.getRequestManager().sendRequest(request, result -> {
            if (!result.isSuccess() && result.getException() instanceof ConnectionException) {
                RepositoryModule.getRequestStorage().add(request);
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
