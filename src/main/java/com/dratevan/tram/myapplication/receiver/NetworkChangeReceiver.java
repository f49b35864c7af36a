/*
 * Keeps a list of listeners. On each broadcast it receives, it asks ConnectivityManager for the
 * active network and calls networkAvailable or networkUnavailable on every listener. Which
 * broadcasts reach it depends on how it is registered.
 */
package com.dratevan.tram.myapplication.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners, on each connectivity broadcast, whether the active network is connected.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    public interface NetworkStateReceiverListener {
        void networkAvailable();

        void networkUnavailable();
    }

    /**
     * Duplicates are allowed, so a listener added twice is called twice, and each remove takes out
     * one copy.
     */
    private final List<NetworkStateReceiverListener> listeners = new ArrayList<>();

    public void addListener(NetworkStateReceiverListener listener) {
        listeners.add(listener);
    }

    public void removeListener(NetworkStateReceiverListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // When there is no active network the result is null, which counts as unavailable.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Iterating over a copy lets a listener add or remove listeners inside its callback
        // without a ConcurrentModificationException.
        for (NetworkStateReceiverListener listener : new ArrayList<>(listeners)) {
            if (info != null && info.isConnected()) {
                listener.networkAvailable();
            } else {
                listener.networkUnavailable();
            }
        }
    }
}
