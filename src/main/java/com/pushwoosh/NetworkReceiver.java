/*
 * Resends stored push requests when a broadcast arrives and a network is connected. It returns
 * early if the connectivity service, a connected active network, stored requests or the request
 * manager is missing. Otherwise it sends every stored request with its own callback, and
 * handleSendResult decides from each result whether to drop that request from storage.
 */
package com.pushwoosh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pushwoosh.function.Result;
import com.pushwoosh.internal.network.ConnectionException;
import com.pushwoosh.internal.network.NetworkModule;
import com.pushwoosh.internal.network.PushRequest;
import com.pushwoosh.internal.network.RequestManager;
import com.pushwoosh.internal.network.RequestStorage;
import com.pushwoosh.repository.RepositoryModule;

import java.util.List;

public class NetworkReceiver extends BroadcastReceiver {

    /**
     * Removes the request from storage on success or on any failure except ConnectionException. A
     * ConnectionException leaves it stored for a later broadcast.
     */
    private static void handleSendResult(final RequestStorage requestStorage, final PushRequest request, final Result result) {
        if (result.isSuccess()) {
            requestStorage.remove(request.getKey());
        } else {
            if (result.getException() instanceof ConnectionException){
                return;
            } else {
                requestStorage.remove(request.getKey());
            }
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null){
            return;
        }
        final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A null activeNetwork means there is no default network, which is treated like a
        // disconnected one.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (!isConnected){
            return;
        }

        final RequestStorage requestStorage = RepositoryModule.getRequestStorage();
        // The list is read once up front; callbacks remove entries from storage by key, not from
        // this list.
        final List<PushRequest> requests = requestStorage.getAll();
        if (requests.isEmpty()){
            return;
        }

        final RequestManager requestManager = NetworkModule.getRequestManager();
        if(requestManager==null) {
            return;
        }
        for(final PushRequest request : requests) {
            // Each lambda captures its own request, so every callback removes the key of the
            // request it belongs to.
            requestManager.sendRequest(request, result -> handleSendResult(requestStorage, request, result));
        }
    }

}
