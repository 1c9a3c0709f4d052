/*
 * Publishes the running Application through a static field and registers a Pushwoosh
 * NetworkReceiver for connectivity broadcasts in onCreate.
 */
package com.milalor.tigoshop;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.pushwoosh.NetworkReceiver;

/**
 * The Application the host creates first; screens and list items reach resources through
 * {@link #getInstance()}.
 */
public class App extends Application {

    /**
     * Null until onCreate runs, so getInstance returns null before the Application exists.
     */
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Connectivity changes reach only receivers registered at run time.
        registerReceiver(new NetworkReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
