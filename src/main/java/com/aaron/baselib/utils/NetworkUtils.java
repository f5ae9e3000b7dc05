// baselib: network state.
package com.aaron.baselib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private NetworkUtils() {
    }

    /** True when the device has an active, connected network. */
    @SuppressWarnings("deprecation")
    public static boolean isConnected() {
        // Needs Utils.init and the ACCESS_NETWORK_STATE permission.
        ConnectivityManager manager = (ConnectivityManager) Utils.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service counts as offline.
        if (manager == null) return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Connected means linked to a network, not that a server can be reached; no active network
        // gives false.
        return info != null && info.isConnected();
    }
}
