package com.db.pbc.phototan.db.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Asks Android's connectivity service whether the device has a connected network right now.
 */
public class NetworkConnectionChecker {

    private final ConnectivityManager connectivityManager;

    public NetworkConnectionChecker(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isConnected() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
