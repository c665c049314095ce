/*
 * Settings screen for background sync, whose list preference sets whether sync may use any
 * connection or only unmetered ones. The stored choice is mapped to a WorkManager NetworkType in
 * two places: for callers of getSyncConstraint, and on each change, when the sync work is
 * re-enqueued with the new constraint. The preference summary is also updated to describe the
 * current choice.
 */
package com.aldano.everywhererun.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import androidx.work.NetworkType;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitPreferenceActivity;
import com.aldano.everywhererun.db.synchronization.WorkManagerDefinition;

public class SettingsBackupAndSync extends U4fitPreferenceActivity {

    private String getNetworkTypeSummary(String workManagerNetworkType) {
        // Any value other than "wifiOrMobile", including null, selects the Wi-Fi-only summary.
        if ("wifiOrMobile".equals(workManagerNetworkType)) {
            return getResources().getString(R.string.backup_sync_wifi_mobile);
        } else {
            return getResources().getString(R.string.backup_sync_wifi_only);
        }
    }

    public static NetworkType getSyncConstraint(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The default "wifiOrMobile" applies until the user picks a value, which gives CONNECTED.
        String workManagerNetworkType = prefs.getString("workManagerNetworkType", "wifiOrMobile");

        return constraintFor(workManagerNetworkType);
    }

    private static NetworkType constraintFor(String workManagerNetworkType) {
        NetworkType constraint;
        if ("wifiOrMobile".equals(workManagerNetworkType)) {
            // CONNECTED allows any network; UNMETERED, used for every other value, leaves out
            // metered connections such as most mobile data.
            constraint = NetworkType.CONNECTED;
        } else {
            constraint = NetworkType.UNMETERED;
        }
        return constraint;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_backup_and_sync);

        // Zero gives a transparent cache hint color.
        getListView().setCacheColorHint(0);

        ListPreference networkTypePreference = (ListPreference) findPreference("workManagerNetworkType");
        String workManagerNetworkType = networkTypePreference.getValue();
        networkTypePreference.setSummary(getNetworkTypeSummary(workManagerNetworkType));

        networkTypePreference.setOnPreferenceChangeListener((preference, newValue) -> {
            String workManagerNetType = (String) newValue;
            networkTypePreference.setSummary(getNetworkTypeSummary(workManagerNetType));

            NetworkType enqueueConstraints = constraintFor(workManagerNetType);
            WorkManagerDefinition.enqueueSyncWorkWithReplacePolicy(enqueueConstraints, this);
            // Returning true lets the preference store the new value once the summary and the work
            // have been updated.
            return true;
        });
    }
}
