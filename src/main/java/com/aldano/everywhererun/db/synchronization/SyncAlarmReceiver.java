/*
 * Schedules a repeating broadcast that starts a full synchronization, and runs that sync when the
 * broadcast arrives. registerAlarm goes through one shared static instance to setAlarm, which
 * skips scheduling if a matching PendingIntent already exists. The alarm later delivers this
 * receiver's own intent, and onReceive hands it to SynchronizationService.
 */
package com.aldano.everywhererun.db.synchronization;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.logging.DebugLog;

public final class SyncAlarmReceiver extends BroadcastReceiver {
  private static final int REPEATING_ALARM_REQUEST_CODE = 0;
  private static final long ALARM_FIRST_START = 2L;
  private static final long ALARM_REPEATING_INTERVAL = 3L;
  private static final String ALARM_INTENT_ACTION_IDENTIFIER = "com.aldano.everywhererun.db.synchronization.SyncAlarmReceiver";
  private static final String LOG_TAG = SyncAlarmReceiver.class.getSimpleName();
  /**
   * Shared instance, so registerAlarm needs no object from the caller; setAlarm stores the manager
   * and the PendingIntent on it.
   */
  private static final SyncAlarmReceiver alarmReceiverInstance = new SyncAlarmReceiver();
  private PendingIntent alarmIntent;
  private AlarmManager alarmMgr;

  public static void registerAlarm() {
    alarmReceiverInstance.setAlarm();
  }

  public void onReceive(Context context, Intent intent) {
    Log.i(LOG_TAG, "Scheduled alarm is going off");
    SynchronizationService.startActionFullSync(context);
    DebugLog.log(new StringBuilder().append("Alarm went of at: ").append(System.currentTimeMillis()).toString(), null);
  }

  private void setAlarm() {
    Context context = MainApplication.getContext();
    this.alarmMgr = ((AlarmManager)context.getSystemService(Context.ALARM_SERVICE));
    Intent intent = new Intent(context, SyncAlarmReceiver.class);
    intent.setAction(ALARM_INTENT_ACTION_IDENTIFIER);
    // FLAG_NO_CREATE returns null instead of creating one when no PendingIntent with this class,
    // action and request code 0 exists, so a non-null result means an earlier call already
    // scheduled the alarm.
    boolean alarmAlreadySet = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE) != null;

    if (alarmAlreadySet) {
      Log.i(LOG_TAG, "Alarm is already set");
      return;
    }

    alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
    // First delivery is 2*60*60*1000 = 7,200,000 ms (two hours) after the current elapsed time,
    // then roughly every 3*3,600,000 = 10,800,000 ms (three hours); being inexact, the system may
    // shift deliveries.
    alarmMgr.setInexactRepeating(2, SystemClock.elapsedRealtime() + 2 * 60 * 60 * 1000, ALARM_REPEATING_INTERVAL * 60 * 60 * 1000, alarmIntent);
  }

  public void cancelAlarm()
  {
    // Does nothing unless setAlarm ran on this same instance, since only setAlarm assigns the
    // manager.
    if (alarmMgr != null)
      alarmMgr.cancel(this.alarmIntent);
  }
}
