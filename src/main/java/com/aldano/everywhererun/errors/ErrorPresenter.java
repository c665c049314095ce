/*
 * Turns a Volley request failure into feedback for the user. Both methods map the error to an
 * ErrorCode through ErrorCode.fromError and use that code's message resource. getErrorMessage
 * returns the localized text, or the generic error string when the lookup throws. handleError acts
 * on the code instead: invalid-session errors go to SessionErrorHandler, and every other code
 * either shows the generic toast, shows nothing, or shows its own message through ErrorToaster.
 * The only state is the Context given at construction, which every string lookup and toast uses.
 */
package com.aldano.everywhererun.errors;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.aldano.everywhererun.R;

import app.model.ErrorCode;

/**
 * Error handling class for VolleyError.
 */
public class ErrorPresenter {

    private static final String TAG = "c";

    /**
     * Held for the presenter's whole lifetime and used for every getString call and toast.
     */
    private Context context;

    public ErrorPresenter(Context context) {

        this.context = context;
    }

    public String getErrorMessage(VolleyError error) {

        String message;

        // getString throws for an id that has no string resource, so the catch turns an unknown
        // code into the generic error text rather than a crash.
        int id = ErrorCode.fromError(error).getMessageResId();

        try {
            message = context.getString(id);
        } catch (Exception e) {
            Log.e(TAG, "Unrecognized error resource identifier");

            message = context.getString(R.string.error);
        }

        return message;
    }

    public void handleError(VolleyError error, String userLogin) {
        ErrorCode errorCode = ErrorCode.fromError(error);

        // Every handled error is logged by its key, including the codes below that show nothing to
        // the user.
        Log.i(TAG, errorCode.getKey());

        int resId = errorCode.getMessageResId();

        switch (errorCode) {
            case INVALID_SESSION:
                // When a login is stored, SessionErrorHandler opens the login screen and passes it
                // userLogin. Otherwise it shows the generic error as a short toast.
                SessionErrorHandler.handleSessionError(context, userLogin);
                break;

            // Generic errors, display static generic message.
            case TRAINER_NOT_FOUND:
            case EMPTY_NAME:
            case RECEIVER_NOT_FOUND:
            case MESSAGE_NOT_FOUND:
            case USER_REQUEST_NOT_FOUND:
            case TRAINER_ID_NULL:
            case EMPTY_REQUEST:
            case INVALID_REQUEST:
            case PARSE_ERROR:
            case SERVER_ERROR:
            case FAILED_EMAIL_SENDING:
            case LOCKED_EXCEPTION:
                ErrorToaster.showGenericError(context, true);
                break;

            // These two codes pass showToast as false, so ErrorToaster shows nothing and the error
            // only reaches the log above.
            case SESSION_NOT_FOUND:
            case WORKOUT_ITEM_NOT_FOUND:
                ErrorToaster.showGenericError(context, false);
                break;

            case TIMEOUT_ERROR:
            case NO_CONNECTION_ERROR:
            case NETWORK_ERROR:
            case AUTHFAILURE_ERROR:
            case EMPTY_EMAIL:
            case EMPTY_PASSWORD:
            case GENERIC_ERROR:
            case INVALID_EMAIL:
            case MISSING_USER_CONSENT:
            case REGISTRATION_NOT_VALIDATED:
            case USER_ALREADY_REGISTERED:
            case BAD_CREDENTIALS:
            case CREDENTIALS_EXPIRED:
            case USER_ACCOUNT_DISABLED:
            case EMPTY_BODY:
            case EMPY_SUBJECT:
            case INVALID_PRODUCT_LIST:
            case INVALID_PRODUCT_TYPE:
            case TRAINER_IS_FULL:
            case INVALID_RUNCARD:
            case INVALID_RUNCARD_NUMBER:
            case RUNCARD_EXPIRED:
            case RUNCARD_WRONG_BIRTH_DATE:
            case USER_MUST_BE_FIDAL:
            case EXISTING_USER_APPLE_SIGNIN:
            case FB_LOGIN_ERROR:
            case FB_LOGIN_NOT_ALLOWED:
            case FB_SIGN_IN_ERROR:
            case FB_RESET_PASSWORD_NOT_ALLOWED:
            case FB_EMPTY_ID:
            case FB_EMPTY_EMAIL:
            case FB_EMPTY_FULL_NAME:
            case FB_EMPTY_LOCALE:
            case FB_INVALID_EMAIL:
            case FB_INVALID_ACCESS_TOKEN:
            case FB_EMAIL_PERMISSION_MISSING:
            case FB_STANDARD_LOGIN_NOT_ALLOWED:
            case FB_USER_EXISTS:
            case SUBSCRIPTION_NOT_RENEWABLE:
            case EVENTS_INVALID_REFERENCE_PACE:
            case EVENTS_INVALID_PROMOCODE:
            case NO_CONTENT:
                // Only this group shows a message specific to the code, using the resId read from
                // it above.
                ErrorToaster.showErrorMessage(context, resId, true);
                break;

            // Any code not listed above gets the same generic toast as the first group.
            default:
                ErrorToaster.showGenericError(context, true);
        }
    }
}
