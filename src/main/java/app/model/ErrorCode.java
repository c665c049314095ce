/*
 * Maps failures from Volley requests to one app error code, each carrying a lowercase key and a
 * string resource id for the message to show. fromError is the entry point. A TrainerWsError is
 * matched by its message against the keys through fromKey, and any other VolleyError is classified
 * by its Volley subclass in fromVolleyError. Both paths fall back to GENERIC_ERROR, so a caller
 * always gets a constant it can display.
 */
package app.model;

import app.resources.ErrorStrings;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.telnonor.trainerws.volley.customexeptions.TrainerWsError;

/**
 * Matching uses the key string, not the constant name, so a name such as
 * MAXIMUM_REQUESTS_NUMBER_REACHED can differ from its key "max_requests_number" without affecting
 * lookup. The first six constants are also produced from Volley error types; GENERIC_ERROR is the
 * fallback for both paths.
 */
public enum ErrorCode {
    TIMEOUT_ERROR("timeout_error", ErrorStrings.timeout_error),
    SERVER_ERROR("server_error", ErrorStrings.server_error),
    PARSE_ERROR("parse_error", ErrorStrings.parse_error),
    NO_CONNECTION_ERROR("no_connection_error", ErrorStrings.no_connection_error),
    NETWORK_ERROR("network_error", ErrorStrings.network_error),
    AUTHFAILURE_ERROR("authfailure_error", ErrorStrings.authfailure_error),
    GENERIC_ERROR("generic_error", ErrorStrings.generic_error),
    INVALID_SESSION("invalid_session", ErrorStrings.invalid_session),
    MAXIMUM_REQUESTS_NUMBER_REACHED("max_requests_number", ErrorStrings.max_requests_number),
    INVALID_REQUEST("invalid_request", ErrorStrings.invalid_request),
    EMPTY_REQUEST("empty_request", ErrorStrings.empty_request),
    TRAINER_ID_NULL("null_trainer_id", ErrorStrings.null_trainer_id),
    USER_REQUEST_NOT_FOUND("user_request_not_found", ErrorStrings.user_request_not_found),
    SESSION_NOT_FOUND("session_not_found", ErrorStrings.session_not_found),
    TRAINER_IS_FULL("trainer_is_full", ErrorStrings.trainer_is_full),
    SUBSCRIPTION_NOT_RENEWABLE("subscription_expired_on_renew", ErrorStrings.subscription_expired_on_renew),
    EMPTY_EMAIL("empty_email", ErrorStrings.empty_email),
    EMPTY_PASSWORD("empty_password", ErrorStrings.empty_password),
    INVALID_EMAIL("invalid_email", ErrorStrings.invalid_email),
    MISSING_USER_CONSENT("missing_user_consent", ErrorStrings.missing_user_consent),
    FAILED_EMAIL_SENDING("failed_email_sending", ErrorStrings.failed_email_sending),
    REGISTRATION_NOT_VALIDATED("registration_not_validated", ErrorStrings.registration_not_validated),
    USER_ALREADY_REGISTERED("user_already_registered", ErrorStrings.user_already_registered),
    BAD_CREDENTIALS("bad_credentials", ErrorStrings.bad_credentials),
    CREDENTIALS_EXPIRED("credentials_expired", ErrorStrings.credentials_expired),
    LOCKED_EXCEPTION("locked_exception", ErrorStrings.locked_exception),
    USER_ACCOUNT_DISABLED("user_account_disabled", ErrorStrings.user_account_disabled),
    TRAINER_NOT_FOUND("trainer_not_found", ErrorStrings.trainer_not_found),
    WORKOUT_ITEM_NOT_FOUND("workout_item_not_found", ErrorStrings.workout_item_not_found),
    EMPTY_NAME("empty_name", ErrorStrings.empty_name),
    RECEIVER_NOT_FOUND("receiver_not_found", ErrorStrings.receiver_not_found),
    EMPTY_BODY("empty_body", ErrorStrings.empty_body),
    EMPY_SUBJECT("empty_subject", ErrorStrings.empty_subject),
    MESSAGE_NOT_FOUND("message_not_found", ErrorStrings.message_not_found),
    INVALID_PRODUCT_TYPE("invalid_product_type", ErrorStrings.invalid_product_type),
    INVALID_PRODUCT_LIST("invalid_product_list", ErrorStrings.invalid_product_list),
    USER_MUST_BE_FIDAL("user_must_be_fidal", ErrorStrings.user_must_be_fidal),
    INVALID_RUNCARD_NUMBER("invalid_card_number", ErrorStrings.invalid_card_number),
    INVALID_RUNCARD("invalid_runcard", ErrorStrings.invalid_runcard),
    RUNCARD_WRONG_BIRTH_DATE("wrong_birthdate", ErrorStrings.wrong_birthdate),
    FIDAL_FEATURES_DISABLED("fidal_features_disabled", ErrorStrings.fidal_features_disabled),
    RUNCARD_EXPIRED("runcard_expired", ErrorStrings.runcard_expired),
    FB_LOGIN_ERROR("fb_login_error", ErrorStrings.fb_login_error),
    FB_LOGIN_NOT_ALLOWED("fb_login_not_allowed", ErrorStrings.fb_login_not_allowed),
    FB_SIGN_IN_ERROR("fb_signin_error", ErrorStrings.fb_signin_error),
    FB_RESET_PASSWORD_NOT_ALLOWED("fb_reset_pwd_not_allowed", ErrorStrings.fb_reset_pwd_not_allowed),
    FB_EMPTY_ID("fb_empty_id", ErrorStrings.fb_empty_id),
    FB_EMPTY_EMAIL("fb_empty_email", ErrorStrings.fb_empty_email),
    FB_EMPTY_FULL_NAME("fb_empty_fullname", ErrorStrings.fb_empty_fullname),
    FB_EMPTY_LOCALE("fb_empty_locale", ErrorStrings.fb_empty_locale),
    FB_INVALID_EMAIL("fb_invalid_email", ErrorStrings.fb_invalid_email),
    FB_INVALID_ACCESS_TOKEN("fb_invalid_accesstoken", ErrorStrings.fb_invalid_accesstoken),
    FB_EMAIL_PERMISSION_MISSING("fb_email_permission_missing", ErrorStrings.fb_email_permission_missing),
    FB_STANDARD_LOGIN_NOT_ALLOWED("fb_standard_login_not_allowed", ErrorStrings.fb_standard_login_not_allowed),
    FB_USER_EXISTS("fb_user_exist", ErrorStrings.fb_user_exist),
    EVENTS_INVALID_PROMOCODE("invalid_promocode", ErrorStrings.invalid_promocode),
    EVENTS_INVALID_REFERENCE_PACE("invalid_user_pace", ErrorStrings.invalid_user_pace),
    NO_CONTENT("no_content", ErrorStrings.no_content),
    BUSINESS_INVALID_UNLOCK_CODE("invalid_business_unlock_code", ErrorStrings.invalid_business_unlock_code),
    BUSINESS_PROFILE_NOT_VALID("business_profile_not_valid", ErrorStrings.business_profile_not_valid),
    BUSINESS_PROFILE_LOCKED("business_profile_locked", ErrorStrings.business_profile_locked),
    BUSINESS_INVALID_CLIENT_CODE("invalid_business_client_code", ErrorStrings.business_client_code_error),
    /**
     * Shares the business_client_code_error message with BUSINESS_INVALID_CLIENT_CODE, so both
     * show the same text while their keys stay distinct.
     */
    BUSINESS_PROFILE_ALREADY_ACTIVE("business_profile_already_active", ErrorStrings.business_client_code_error),
    EXISTING_USER_APPLE_SIGNIN("existing_user_apple_signin", ErrorStrings.existing_user_apple_signin);

    /**
     * The wire key compared case-insensitively with a TrainerWsError message; every key listed is
     * distinct, so at most one constant can match and declaration order does not decide the
     * result.
     */
    private final String key;
    /**
     * The string resource id, from ErrorStrings, of the message shown for the constant.
     */
    private final int    messageResId;

    ErrorCode(String key, int messageResId) {
        this.key = key;
        this.messageResId = messageResId;
    }

    /**
     * Server-side errors carry the error key as their message; other
     * errors are mapped by their Volley error type.
     */
    public static ErrorCode fromError(final VolleyError error) {
        // The request classes in this package build a TrainerWsError only when the parsed response
        // has a non-null status. Their VolleyError("CLIENT_INTERNAL_ERROR") for unreadable bodies
        // is not one, so it goes to fromVolleyError and ends as GENERIC_ERROR.
        if (error instanceof TrainerWsError) {
            return fromKey(error.getMessage());
        }
        return fromVolleyError(error);
    }

    public int getMessageResId() {
        return messageResId;
    }

    public String getKey() {
        return key;
    }

    /**
     * Linear scan over values(). It expects a non-null key, since equalsIgnoreCase is called on
     * it. Example: message "TRAINER_IS_FULL" matches key "trainer_is_full" and returns
     * TRAINER_IS_FULL; "some_new_code" matches nothing and returns GENERIC_ERROR.
     */
    private static ErrorCode fromKey(final String key) {
        for (ErrorCode errorCode : ErrorCode.values()) {
            if (key.equalsIgnoreCase(errorCode.key)) {
                return errorCode;
            }
        }
        return GENERIC_ERROR;
    }

    /**
     * Starts from GENERIC_ERROR and replaces it with the first subclass test that passes. A plain
     * VolleyError, or null, passes no instanceof check and keeps GENERIC_ERROR.
     */
    private static ErrorCode fromVolleyError(final VolleyError error) {
        ErrorCode errorCode = GENERIC_ERROR;
        if (error instanceof TimeoutError) {
            errorCode = TIMEOUT_ERROR;
        }
        else if (error instanceof ServerError) {
            errorCode = SERVER_ERROR;
        }
        else if (error instanceof ParseError) {
            errorCode = PARSE_ERROR;
        }
        else if (error instanceof NoConnectionError) {
            errorCode = NO_CONNECTION_ERROR;
        }
        else if (error instanceof NetworkError) {
            errorCode = NETWORK_ERROR;
        }
        else if (error instanceof AuthFailureError) {
            errorCode = AUTHFAILURE_ERROR;
        }
        return errorCode;
    }
}
