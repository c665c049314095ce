/*
 * Stores and reads one boolean flag for whether the user is currently a customer, kept in a
 * private shared-preferences file; when the flag has never been written, isCustomer returns false.
 */
package com.aldano.everywhererun;

import android.content.Context;
import android.content.SharedPreferences;

public class CustomerPrefs {

    public static boolean isCustomer(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.aldano.everywhererun.main_activity_shared_preferences", Context.MODE_PRIVATE);
        boolean isCustomer = prefs.getBoolean("KEY_USER_IS_CURRENTLY_CUSTOMER", false);
        return isCustomer;
    }

    public static void setCustomer(Context context, boolean isCustomer) {
        SharedPreferences prefs = context.getSharedPreferences("com.aldano.everywhererun.main_activity_shared_preferences", Context.MODE_PRIVATE);
        // commit() writes to disk synchronously on the calling thread, unlike apply(), and its
        // boolean result is ignored here.
        prefs.edit().putBoolean("KEY_USER_IS_CURRENTLY_CUSTOMER", isCustomer).commit();
    }
}
