package com.aldano.everywhererun.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Whether the device is online.
 */
public final class ConnectivityUtils {

    private static final String TAG = ConnectivityUtils.class.getSimpleName();

    private ConnectivityUtils() {}

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that is still connecting counts as offline too.
        return info != null && info.isConnected();
    }

    /** Called where work that needs the network is put off because the device is offline. */
    public static void showOfflineWarning() {
        // Only logs; the user sees nothing.
        Log.w(TAG, "No network connection: the pending data will be sent when the device is online");
    }
}
