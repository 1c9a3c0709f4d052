package com.pushwoosh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.milalor.tigoshop.Waits;
import com.pushwoosh.function.Result;
import com.pushwoosh.internal.network.ConnectionException;
import com.pushwoosh.internal.network.PushRequest;
import com.pushwoosh.repository.RepositoryModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkReceiverTest {

    private ShopServer shop;

    @Before
    public void emptyStoreAndServerDown() throws Exception {
        for (PushRequest request : RepositoryModule.getRequestStorage().getAll()) {
            RepositoryModule.getRequestStorage().remove(request.getKey());
        }
        ShopServer gone = ShopServer.start(0);
        System.setProperty("shop.url", gone.url());
        gone.stop();
    }

    @After
    public void stopServer() {
        if (shop != null) {
            shop.stop();
        }
    }

    @Test
    public void storedRegistrationIsSentWhenTheNetworkReturns() throws Exception {
        registerWhileServerIsDown();

        startServer();
        connectivityChanged();
        Waits.until(() -> RepositoryModule.getRequestStorage().getAll().isEmpty());
        assertEquals(1, shop.pushRequests.size());
        assertTrue(shop.pushRequests.get(0).contains("push_token"));
    }

    @Test
    public void connectionFailureKeepsTheRequestAndOtherFailuresDropIt() throws Exception {
        registerWhileServerIsDown();
        connectivityChanged();
        Thread.sleep(300);
        Waits.until(() -> true);
        assertEquals(1, RepositoryModule.getRequestStorage().getAll().size());

        startServer();
        RepositoryModule.getRequestStorage().remove(RepositoryModule.getRequestStorage().getAll().get(0).getKey());
        RepositoryModule.getRequestStorage().add(new PushRequest("unknown/method", "{}"));
        connectivityChanged();
        Waits.until(() -> RepositoryModule.getRequestStorage().getAll().isEmpty());
        assertTrue(shop.pushRequests.isEmpty());
    }

    private void registerWhileServerIsDown() {
        List<Result<String>> results = new ArrayList<>();
        Pushwoosh.getInstance().registerForPushNotifications(results::add);
        Waits.until(() -> !results.isEmpty());
        assertFalse(results.get(0).isSuccess());
        assertTrue(results.get(0).getException() instanceof ConnectionException);
        assertEquals(1, RepositoryModule.getRequestStorage().getAll().size());
    }

    private void startServer() throws Exception {
        shop = ShopServer.start(0);
        System.setProperty("shop.url", shop.url());
    }

    private static void connectivityChanged() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Waits.until(() -> true);
    }
}
