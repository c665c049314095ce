/*
 * Stores the business client's code, name and affiliation status in the default shared
 * preferences, and limits changes to that state to business flavors. saveBusinessClient records
 * all three values, isAffiliationEnabled reads the status back, and clearBusinessClient undoes the
 * affiliation: it logs out, refreshes the messaging token, disables the status and relaunches the
 * main task. handleUnlockError routes certain unlock errors into that same clearing path. Setters
 * throw IllegalStateException outside a business flavor, while the getters never check the flavor.
 */
package com.aldano.everywhererun.business;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.aldano.everywhererun.AppFlavor;
import com.aldano.everywhererun.Main;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.profile.login.LoginSession;
import com.aldano.everywhererun.service.MyFirebaseMessagingService;

import app.model.ErrorCode;

public final class BusinessUtils {

    /**
     * Returns true only for a business flavor combined with one of three client-related error
     * codes, and in that case clears the client first. The flavor test runs before
     * clearBusinessClient, so that method's own flavor check cannot throw when called from here.
     */
    public static boolean handleUnlockError(ErrorCode error, Context context) {
        final boolean conditionsApply = AppFlavor.isAnyBusiness()
            && (
                    error == ErrorCode.BUSINESS_INVALID_CLIENT_CODE
                            || error == ErrorCode.BUSINESS_PROFILE_LOCKED
                            || error == ErrorCode.BUSINESS_PROFILE_ALREADY_ACTIVE
            );

        if(conditionsApply) BusinessUtils.clearBusinessClient(context);

        return conditionsApply;
    }

    public static enum AffiliationStatus{
        ENABLED,
        DISABLED
    }

    /**
     * The setters and getters below share these keys; the status key must always hold the name of
     * an AffiliationStatus constant.
     */
    private static final String BUSINESS_CLIENT_CODE_PREF_KEY = "com.aldano.everywhererun.business.BusinessUtils.BUSINESS_CLIENT_CODE_PREF_KEY";
    private static final String AFFILIATION_STATUS_PREF_KEY = "com.aldano.everywhererun.business.BusinessUtils.AFFILIATION_STATUS_PREF_KEY";
    private static final String BUSINESS_CLIENT_NAME_PREF_KEY = "com.aldano.everywhererun.business.BusinessUtils.BUSINESS_CLIENT_NAME_PREF_KEY";

    private static void checkFlavorEnabled(){
        if(!AppFlavor.isAnyBusiness()) {
            throw new IllegalStateException("Cannot invoke when the flavor in use is " + AppFlavor.getCurrentFlavorName());
        }
    }

    private static void checkClientCodeNotEmpty(String clientCode) {
        if(TextUtils.isEmpty(clientCode)) {
            throw new IllegalArgumentException("The passed in client code cannot be null or empty");
        }
    }

    private static void checkClientNameNotEmpty(String clientName) {
        if(TextUtils.isEmpty(clientName)) {
            throw new IllegalArgumentException("The passed in client name cannot be null or empty");
        }
    }

    private static void checkStatusNotNull(AffiliationStatus affiliationStatus) {
        if(affiliationStatus == null) {
            throw new IllegalArgumentException("The passed in status cannot be null");
        }
    }

    /**
     * commit writes synchronously, so a read that follows sees the new status; its boolean result
     * is ignored.
     */
    private static void setAffiliationStatus(AffiliationStatus status) {
        checkFlavorEnabled();
        checkStatusNotNull(status);

        PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext())
                .edit()
                .putString(AFFILIATION_STATUS_PREF_KEY, status.name())
                .commit();
    }

    private static AffiliationStatus getAffiliationStatus() {
        // Falls back to DISABLED when no status has been stored; valueOf throws
        // IllegalArgumentException if the stored text is not a constant name.
        return AffiliationStatus.valueOf(
                PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext())
                .getString(AFFILIATION_STATUS_PREF_KEY, AffiliationStatus.DISABLED.name())
        );
    }

    public static void saveBusinessClient(String clientCode,
                                          AffiliationStatus affiliationStatus,
                                          String clientName) {
        checkFlavorEnabled();
        checkClientCodeNotEmpty(clientCode);
        checkStatusNotNull(affiliationStatus);
        checkClientNameNotEmpty(clientName);

        // Code, status and name go through one editor and a single commit, after all four checks
        // have passed.
        PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext())
                .edit()
                .putString(BUSINESS_CLIENT_CODE_PREF_KEY, clientCode)
                .putString(AFFILIATION_STATUS_PREF_KEY, affiliationStatus.name())
                .putString(BUSINESS_CLIENT_NAME_PREF_KEY, clientName)
                .commit();
    }

    /**
     * Returns an empty string when no client has been saved, and works in any flavor.
     */
    public static String getClientCode() {
        return PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext())
                .getString(BUSINESS_CLIENT_CODE_PREF_KEY, "");
    }

    public static String getClientName() {
        return PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext())
                .getString(BUSINESS_CLIENT_NAME_PREF_KEY, "");
    }

    public static void clearBusinessClient(Context context) {
        checkFlavorEnabled();

        // Logout runs before clear because it takes the application's current session id.
        LoginSession ls = new LoginSession(context);
        ls.logout(MainApplication.getInstance().getSessionId());
        ls.clear();

        MyFirebaseMessagingService.startTokenRefresh();

        // Only the status is reset here; the stored code and name remain, yet isAffiliationEnabled
        // now returns false. The main task is relaunched last, once every other step is done.
        setAffiliationStatus(AffiliationStatus.DISABLED);
        Main.launchMainTask(context);
    }

    public static boolean isAffiliationEnabled() {
        return getAffiliationStatus() == AffiliationStatus.ENABLED;
    }
}
