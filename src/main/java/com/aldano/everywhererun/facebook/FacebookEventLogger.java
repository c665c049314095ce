/*
 * Wraps the Facebook App Events SDK in static methods that first check isLoggingEnabled and send
 * any exception to CrashReporter instead of throwing. Event names come either from EventName
 * constants through resolveEventName or from raw strings through buildEventName. In business
 * flavors both paths append "_" and the flavor name, and a name longer than 40 characters is
 * rejected. Value and purchase events also get a PRM_APP_PROFILE parameter through
 * withProfileParam in business flavors. isBusinessFlavor throws for a flavor that is neither
 * business nor the default U4Fit, and the surrounding try blocks turn that into a logged error.
 */
package com.aldano.everywhererun.facebook;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.aldano.everywhererun.AppFlavor;
import com.aldano.everywhererun.AppUtils;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.logging.CrashReporter;
import com.aldano.everywhererun.social.facebook.FacebookUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FacebookEventLogger {

    /**
     * Callers use the constant's name() as the bundle key, as logOnboardingEvent does.
     */
    public enum EventParam {
        // trainer stuff
        EVENT_PARAM_SELECTED_TRAINER,
        EVENT_PARAM_SELECTED_TRAINER_IS_BUSY,
        EVENT_PARAM_SELECTED_FITNESS_LEVEL,
        EVENT_PARAM_SELECTED_TARGET,
        // user details
        EVENT_PARAM_FBUSERID,
        EVENT_PARAM_INTERNAL_USER_MAILHASH,
        // for refering to a posted FB post
        EVENT_PARAM_FBPOSTID,
        // details about distance, duration, etc. performed by the user in this workout
        EVENT_PARAM_FBPOST_DISTANCE,
        EVENT_PARAM_FBPOST_DURATION,
        EVENT_PARAM_FBPOST_SPEED,
        EVENT_PARAM_FBPOST_SPEED_UNIT,
        EVENT_PARAM_FBPOST_PACE,
        EVENT_PARAM_FBPOST_CALORIES,
        EVENT_PARAM_FBPOST_FIRST_POINT_LAT,
        EVENT_PARAM_FBPOST_FIRST_POINT_LONG,
        // date and time of the event in UTC
        EVENT_PARAM_EVENT_DATE_TIME_UTC,

        // used by business use cases
        PRM_CAMPAIGNID,
        PRM_ONBOARD_START,
        PRM_EV_ID,
        PRM_EV_MSG_FROM_WHERE,
        PRM_SELECTED_TRAINER,
        PRM_USER_LOGIN_METHOD
    }

    /**
     * The short code in value is used only in business flavors; otherwise the constant's own name
     * is sent. For example, EVENT_NAME_USER_LOGIN becomes "EV_USR_LOGIN_" plus the flavor name in
     * a business flavor, and stays "EVENT_NAME_USER_LOGIN" in the default one.
     */
    public enum EventName {

        // trainer search events
        EVENT_NAME_TRAINER_LIST("EV_TRAIN_LIST"),
        EVENT_NAME_TRAINER_DETAIL("EV_TRAIN_DETAIL"),

        // screen background events
        EVENT_NAME_USER_FITNESS_LEVEL("EV_FIT_LEV"),
        // user selected a certain fitness level
        EVENT_NAME_USER_FITNESS_LEVEL_SELECTION("EV_FIT_LEV_SEL"),
        EVENT_NAME_USER_TARGET("EV_TARGET"),
        // user selected a certain target
        EVENT_NAME_USER_TARGET_SELECTION("EV_TARGET_SEL"),

        // questionnaire events
        EVENT_NAME_QUESTIONNAIRE_P1("EV_QUEST_P1"),
        EVENT_NAME_QUESTIONNAIRE_P2("EV_QUEST_P2"),
        EVENT_NAME_QUESTIONNAIRE_P3("EV_QUEST_P3"),
        EVENT_NAME_QUESTIONNAIRE_P4("EV_QUEST_P4"),
        EVENT_NAME_QUESTIONNAIRE_SUMMARY("EV_QUEST_SUMM"),

        // payment events
        EVENT_NAME_PURCHASE_SUMMARY("EV_PURC_SUMM"),

        EVENT_NAME_REQUEST_SENT("EV_REQ_SENT"),

        // interrupted the payment flow somehow
        EVENT_NAME_PURCHASE_FLOW_INTERRUPTED("EV_PURC_INTERR"),

        // user registration events
        EVENT_NAME_USER_REGISTRATION("EV_USR_REGISTR"),
        EVENT_NAME_USER_LOGIN("EV_USR_LOGIN"),
        EVENT_NAME_USER_LOGOUT("EV_USR_LOGOUT"),

        // workout saved or deleted by the user
        EVENT_NAME_SAVED_WORKOUT("EV_SAVED_WORK"),
        EVENT_NAME_DELETED_WORKOUT("EV_DELET_WORK"),

        // social network post events
        EVENT_NAME_FACEBOOK_POST("EV_FB_POST"),
        EVENT_NAME_FACEBOOK_CUSTOM_RESULT_POST("EV_FB_CUST_POST"),

        EV_PURCH_FBPOST_DONE("EV_PURCH_FB_POST"),

        EV_WORK_EVENT("EV_WORK_EVENT"),

        EV_MSG("EV_MSG"),
        EV_MSG_SENT("EV_MSG_SENT");

        private final String value;

        EventName(String value) {
            this.value = value;
        }

        private String getValue() {
            return value;
        }
    }

    /**
     * Activates App Events with the app id from resources and turns on automatic event logging.
     * This is skipped when logging is disabled.
     */
    public static void initialize(Application application) {
        try {
            if (isLoggingEnabled(application)) {
                String appId = application.getString(R.string.facebook_app_id);
                AppEventsLogger.activateApp(application, appId);
                FacebookSdk.setAutoLogAppEventsEnabled(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            CrashReporter.logError("FACEBOOK_LOGGING_ERROR", ex);
        }
    }

    /**
     * Returns true for business flavors and false only for the default U4Fit flavor. Any other
     * flavor throws.
     */
    private static boolean isBusinessFlavor() {

        boolean businessFlavor = AppFlavor.isAnyBusiness();

        if (! businessFlavor) {
            if (! AppFlavor.isU4Fit()) throw new IllegalStateException("The current flavor is not a business flavor nor default. " +
                    "Is FlavorUtils.isABusinessFlavor() including all the declared business flavors?");
        }

        return businessFlavor;
    }

    /**
     * The amount is sent as a double, so BigDecimal precision beyond double is lost. A null value
     * throws inside the try and is only reported.
     */
    public static void logValueEvent(String eventName, BigDecimal value, Bundle bundle, Context context) {

        try {
            if (isLoggingEnabled(context)) {
                AppEventsLogger appEventsLogger = AppEventsLogger.newLogger(context);
                bundle = withProfileParam(bundle);
                appEventsLogger.logEvent(eventName, value.doubleValue(), bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.logError("FACEBOOK_LOGGING_ERROR", e);
        }
    }

    /**
     * Same flow as logValueEvent, but it goes through the SDK's dedicated purchase call with an
     * explicit currency.
     */
    public static void logPurchase(BigDecimal amount, Currency currency, Bundle purchaseParameters, Context context) {
        try {
            if (isLoggingEnabled(context)) {

                AppEventsLogger appEventsLogger = AppEventsLogger.newLogger(context);
                purchaseParameters = withProfileParam(purchaseParameters);
                appEventsLogger.logPurchase(amount, currency, purchaseParameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.logError("FACEBOOK_LOGGING_ERROR", e);
        }
    }

    /**
     * Sends the resolved name with no parameters and without the profile parameter.
     */
    public static void logEvent(EventName eventName, Context context) {
        try {
            if (isLoggingEnabled(context)) {
                AppEventsLogger appEventsLogger = AppEventsLogger.newLogger(context);
                String value = resolveEventName(eventName);

                appEventsLogger.logEvent(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.logError("FACEBOOK_LOGGING_ERROR", e);
        }
    }

    public static void logEventWithParams(EventName eventName, Bundle bundle, Context context) {
        try {
            if (isLoggingEnabled(context)) {
                AppEventsLogger appEventsLogger = AppEventsLogger.newLogger(context);
                String value = resolveEventName(eventName);

                appEventsLogger.logEvent(value, bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.logError("FACEBOOK_LOGGING_ERROR", e);
        }
    }

    /**
     * Takes a free-form name, for example a channel string. Only the flavor suffix and the length
     * check are applied; there is no mapping through EventName.
     */
    public static void logEventByName(String eventName, Bundle bundle, Context context) {

        try {
            if (isLoggingEnabled(context)) {
                AppEventsLogger appEventsLogger = AppEventsLogger.newLogger(context);

                String value = buildEventName(eventName);

                appEventsLogger.logEvent(value, bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.logError("FACEBOOK_LOGGING_ERROR", e);
        }
    }


    ////////////////////////////////////////////////////////////////
    // helper methods

    public static String currentTimestamp() {

        // Produces day-month-year, 24-hour time and zone in UTC. The US locale keeps the digits
        // and zone text stable whatever the device language.
        final String[] FORMATS = { "dd-MM-yyyy HH:mm:ss z" };

        SimpleDateFormat sdf = new SimpleDateFormat(FORMATS[0], Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }


    // used by business use cases
    private static Bundle withProfileParam(Bundle bundle) {
        if (! isBusinessFlavor()) {
            return bundle;
        }

        if (bundle == null) {
            bundle = new Bundle();
        }

        // add an extra parameter related to the flavor
        bundle.putString("PRM_APP_PROFILE", AppFlavor.getCurrentFlavorName());
        return bundle;
    }

    // used by business use cases
    private static String resolveEventName(EventName eventName) {
        String establishedFlavorName;

        // Business flavors use the short code and the default flavor uses the enum name; both then
        // pass through buildEventName for the suffix and the length check.
        establishedFlavorName = isBusinessFlavor() ?  eventName.getValue() : eventName.name();
        return buildEventName(establishedFlavorName);
    }

    // used by business use cases
    private static String buildEventName(String eventName) {

        if (isBusinessFlavor()) {

            eventName += ("_" + AppFlavor.getCurrentFlavorName());
        }

        // The limit includes the suffix. With "EV_PURC_INTERR" (14 characters), "_" plus the
        // flavor name may add at most 26 more. The exception is caught by the calling log method,
        // so the event is dropped and reported.
        if (eventName.length() > 40) {
            throw new IllegalArgumentException("Event name "+eventName+" cannot be more than 40 characters long!!");
        }

        return eventName;
    }

    /**
     * Logging needs both SDK support on the device and a non-test environment.
     */
    private static boolean isLoggingEnabled(Context context) {

        return (FacebookUtils.isFacebookSDKSupported() && (! AppUtils.isTestEnvironment(context)));
    }

}
