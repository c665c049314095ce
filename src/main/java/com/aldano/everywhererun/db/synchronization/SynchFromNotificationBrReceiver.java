/*
 * Starts a full synchronization when a broadcast carrying this class's notification action
 * arrives.
 */
package com.aldano.everywhererun.db.synchronization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SynchFromNotificationBrReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = SynchFromNotificationBrReceiver.class.getSimpleName();

    /**
     * Built from the canonical class name plus a suffix, so the action string is tied to this
     * receiver.
     */
    static final String ACTION_SYNCH_FROM_NOTIFICATION =
        SynchFromNotificationBrReceiver.class.getCanonicalName() + ".ACTION_SYNCH_FROM_NOTIFICATION";


    @Override
    public void onReceive(Context context, Intent intent) {

        // Other actions are ignored; only this action triggers a full sync.
        if(ACTION_SYNCH_FROM_NOTIFICATION.equals(intent.getAction())){

            // The broadcast only triggers the sync; the service does the work.
            SynchronizationService.startActionFullSync(context);
        }
    }
}
