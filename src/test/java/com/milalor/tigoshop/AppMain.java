/*
 * Starts ShopServer with port 0 and publishes its address in the shop.url system property. It then
 * runs AppRun through JUnitCore, prints each failure's stack trace and stops the server. It exits
 * with 0 when every test passed and with 1 otherwise.
 */
package com.milalor.tigoshop;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import shopserver.ShopServer;

/**
 * The start: the shop stand-in server, then the app's launcher under Robolectric ({@link AppRun},
 * which surefire does not take for a test). Robolectric only runs inside its JUnit runner, so main
 * hands AppRun to JUnitCore. `mvn -q test-compile exec:exec@run-app`
 */
public final class AppMain {

    public static void main(String[] args) throws Exception {
        ShopServer shop = ShopServer.start(0);
        // The property is set before AppRun starts, so app code reading shop.url finds this
        // server.
        System.setProperty("shop.url", shop.url());
        System.out.println("Shop stand-in server on " + shop.url());
        Result result = new JUnitCore().run(AppRun.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        shop.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
