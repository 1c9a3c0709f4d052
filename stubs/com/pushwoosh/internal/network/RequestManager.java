/*
 * Stand-in for the Pushwoosh SDK's request manager (see com.pushwoosh.Pushwoosh): posts each request's
 * JSON body to the push endpoint of the stand-in shop server, whose address is the "shop.url" setting,
 * off the main thread, and answers on the main thread. A connection failure answers with
 * ConnectionException.
 */
package com.pushwoosh.internal.network;

import android.os.Handler;
import android.os.Looper;

import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class RequestManager {

    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void sendRequest(PushRequest request, Callback<String> callback) {
        executor.execute(() -> {
            Result<String> result = send(request);
            mainHandler.post(() -> callback.process(result));
        });
    }

    private static Result<String> send(PushRequest request) {
        HttpURLConnection connection;
        int code;
        try {
            URL url = new URL(System.getProperty("shop.url", "http://127.0.0.1:8080") + "/push/" + request.method);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.body.getBytes(StandardCharsets.UTF_8));
            }
            code = connection.getResponseCode();
        } catch (IOException e) {
            return Result.fail(new ConnectionException(e));
        }
        if (code != HttpURLConnection.HTTP_OK) {
            return Result.fail(new Exception("HTTP " + code));
        }
        try (InputStream in = connection.getInputStream()) {
            return Result.success(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return Result.fail(new ConnectionException(e));
        }
    }
}
