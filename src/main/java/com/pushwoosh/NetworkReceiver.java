package com.pushwoosh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pushwoosh.a.k;
import com.pushwoosh.function.Result;
import com.pushwoosh.internal.network.NetworkModule;
import com.pushwoosh.internal.network.RequestManager;
import com.pushwoosh.internal.network.a_2;
import com.pushwoosh.internal.network.b_2;
import com.pushwoosh.internal.network.e_2;

import java.util.List;

/**
 * On a connectivity broadcast, resends every stored request once a network is connected.
 */
public class NetworkReceiver extends BroadcastReceiver {

    /**
     * Removes the request from storage on success or on any failure except b_2. A b_2 failure
     * leaves it stored for a later broadcast.
     */
    private static void a(final e_2 requestStorage, final a_2 request, final Result result) {
        if (result.isSuccess()) {
            requestStorage.a(request.a());
        } else {
            if (result.getException() instanceof b_2){
                return;
            } else {
                requestStorage.a(request.a());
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
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        // With no connected network, stored requests are left untouched.
        if (!isConnected){
            return;
        }

        final e_2 requestStorage = k.d();
        final List<a_2> requests = requestStorage.a();
        if (requests.isEmpty()){
            return;
        }

        final RequestManager requestManager = NetworkModule.getRequestManager();
        // Without a request manager nothing is sent and storage is unchanged.
        if(requestManager==null) {
            return;
        }
        for(final a_2 request : requests) {
            // Each request is sent separately, and its own callback decides whether it is removed.
            requestManager.sendRequest(request, result -> a(requestStorage, request, result));
        }
    }

}
