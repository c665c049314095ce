/*
 * Reacts to connectivity broadcasts. Once the network reports connected, it starts syncing all
 * results through SynchronizationService, unless a RaceLocationService instance exists, and then
 * unregisters itself. The receiver therefore has to be registered at runtime on the context it
 * receives, or unregisterReceiver throws.
 */
package com.aldano.everywhererun.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.aldano.everywhererun.db.synchronization.SynchronizationService;
import com.aldano.everywhererun.service.RaceLocationService;

public class NetworkChangesBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = NetworkChangesBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            Log.i(TAG, "---> NetworkChangesBroadcastReceiver isNetworkConnected: " + ConnectivityUtils.isNetworkConnected(context));
            if (ConnectivityUtils.isNetworkConnected(context)) {
                // The sync is started only when getInstance returns null.
                if (RaceLocationService.getInstance() == null) {
                    Log.i(TAG, "---> broadcast receiver is launching the service");
                    SynchronizationService.startActionSyncAllResults(context);
                }
                Log.i(TAG, "---> broadcast receiver disabled");
                // Unregistering happens whether or not the sync started, so the receiver acts on
                // one connected broadcast at most. Broadcasts that report no connection leave it
                // registered.
                context.unregisterReceiver(this);
            }
        }
    }
}
