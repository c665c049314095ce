/*
 * Records where the user opened the chat from: logAction writes the entry point's constant name to
 * the Android log and sends it as the only parameter of a messaging analytics event.
 */
package com.aldano.everywhererun.chat;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.aldano.everywhererun.facebook.FacebookEventLogger;

import java.util.HashMap;
import java.util.Map;

public class ChatEventLogger {

    public enum ChatEntryPoint {
        COMING_AFTER_WIZARD_PRE_PAY,
        COMING_AFTER_WIZARD_POST_PAY,
        COMING_FROM_WORKOUT,
        COMING_FROM_WAIT_WORKOUT,
        COMING_FROM_HOME,
        COMING_FROM_TRAINER_LIST;

        /**
         * Filled once when the enum class initialises, mapping each constant's name() string to
         * that constant.
         */
        private static final Map<String, ChatEntryPoint> entriesByName = new HashMap<String, ChatEntryPoint>();
        static {
            for (ChatEntryPoint wp : ChatEntryPoint.values()) {
                entriesByName.put(wp.name(), wp);
            }
        }
    }

    private static final String tag = "a";

    public static void logAction(ChatEntryPoint entryPoint, Context ctx) {
        final String act = entryPoint.name();

        Log.i(tag, "action " + act);

        final Bundle params = new Bundle();
        // The parameter key is an enum constant's name, and the value is the entry point's name,
        // for example COMING_FROM_HOME.
        params.putString(FacebookEventLogger.EventParam.PRM_EV_MSG_FROM_WHERE.name(), act);
        FacebookEventLogger.logEventWithParams(FacebookEventLogger.EventName.EV_MSG, params, ctx);
    }
}
