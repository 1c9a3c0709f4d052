/*
 * JUnit rule that gives each test a fresh ShopServer and an empty app state, plus helpers that run
 * DataManager calls to completion. before starts the server, points shop.url at it, and clears the
 * shop_prefs preferences and the stored session; after stops the server. await and failure
 * subscribe to an Observable or Completable, keep its first value or error, and wait through
 * Waits.until until that outcome arrives.
 */
package com.milalor.tigoshop;

import android.content.Context;
import android.net.Uri;

import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.util.AuthUtils;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Observable;
import shopserver.ShopServer;

/**
 * Starts the shop stand-in in-process for each test, points "shop.url" at it and clears the app's
 * stored session and preferences. {@link #signIn()} signs in as the app does: the login page's
 * redirect gives a code, which DataManager exchanges at auth/tokens.
 */
public class ShopRule extends ExternalResource {

    /**
     * Public so tests can reach the server this rule started.
     */
    public ShopServer server;

    @Override
    protected void before() throws Exception {
        server = ShopServer.start(0);
        // The property is set before the test body runs, so every DataManager call in the test
        // goes to this server.
        System.setProperty("shop.url", server.url());
        // commit writes synchronously, so the preferences are already empty when the test starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("shop_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        AuthUtils.clearSession();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Loads the config, signs in and loads the user's profile, as the splash does. */
    public void signIn() throws Exception {
        // Each await returns only after its call's result is back, so each of the three steps
        // starts after the previous one has finished.
        await(DataManager.getInstance().loadConfig());
        await(DataManager.getInstance().exchangeCode(loginCode(AuthUtils.getLoginUrl(false, null))));
        await(DataManager.getInstance().getUserProfile());
    }

    /** Opens a sign-in page as a browser would and answers the app link it redirects to. */
    public static Uri redirect(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the Location header can be read from the first response.
        connection.setInstanceFollowRedirects(false);
        // The request is only sent here; the status is not checked, unlike in Screens.browse.
        connection.getResponseCode();
        return Uri.parse(connection.getHeaderField("Location"));
    }

    public static String loginCode(String loginUrl) throws Exception {
        // A redirect to an app link ending in "?code=xyz" gives "xyz".
        return redirect(loginUrl).getQueryParameter("code");
    }

    /** The first value of a DataManager call, once it is back on the main thread; fails on an error. */
    @SuppressWarnings("unchecked")
    public static <T> T await(Observable<T> call) {
        Object outcome = outcome(call);
        if (outcome instanceof Throwable) {
            throw new AssertionError((Throwable) outcome);
        }
        return (T) outcome;
    }

    public static void await(Completable call) {
        // toSingleDefault(true) turns plain completion into one true value, so the Observable path
        // can wait for it.
        await(call.toSingleDefault(true).toObservable());
    }

    /** The error a DataManager call fails with; fails if it succeeds. */
    public static DataManager.ApiException failure(Observable<?> call) {
        Object outcome = outcome(call);
        // A success value, or any other kind of exception, fails the test here.
        if (!(outcome instanceof DataManager.ApiException)) {
            throw new AssertionError("expected an ApiException, got " + outcome);
        }
        return (DataManager.ApiException) outcome;
    }

    public static DataManager.ApiException failure(Completable call) {
        return failure(call.toSingleDefault(true).toObservable());
    }

    private static Object outcome(Observable<?> call) {
        List<Object> outcome = new ArrayList<>();
        // take(1) keeps only the first item, and both the value and the error handler add to one
        // list, so index 0 holds whichever came first. An Observable that completes empty adds
        // nothing, and the wait times out after 10 s.
        call.take(1).subscribe(outcome::add, outcome::add);
        Waits.until(() -> !outcome.isEmpty());
        return outcome.get(0);
    }
}
