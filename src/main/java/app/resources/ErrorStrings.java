/*
 * Copies string resource ids from the app's generated R.string class into static int fields with
 * the same names, so callers can take the ids from this class. Each field holds only an id, not
 * text. The text comes from resolving the id against a Context, for example with getString or by
 * passing it to ToastHelper.showToast(Context, int). Resource ids can change from one build to the
 * next, so these values are fit to pass around while the app runs but not to store.
 */
package app.resources;

import com.aldano.everywhererun.R;

/**
 * String resource ids of the web-service error messages (ErrorCode) and of the offer page URLs
 * (TrainerOffer.ProductType).
 */
public final class ErrorStrings {

    /**
     * Each field name equals its R.string name. Renaming or removing a resource therefore fails
     * the build at the matching line here, instead of failing at runtime.
     */
    public static final int timeout_error = R.string.timeout_error;
    public static final int server_error = R.string.server_error;
    public static final int parse_error = R.string.parse_error;
    public static final int no_connection_error = R.string.no_connection_error;
    public static final int network_error = R.string.network_error;
    public static final int authfailure_error = R.string.authfailure_error;
    public static final int generic_error = R.string.generic_error;
    /**
     * The session and request ids start here. Like every field in this class, they are plain ints,
     * and nothing here maps a server code to them.
     */
    public static final int invalid_session = R.string.invalid_session;
    public static final int max_requests_number = R.string.max_requests_number;
    public static final int invalid_request = R.string.invalid_request;
    public static final int empty_request = R.string.empty_request;
    public static final int null_trainer_id = R.string.null_trainer_id;
    public static final int user_request_not_found = R.string.user_request_not_found;
    public static final int session_not_found = R.string.session_not_found;
    public static final int trainer_is_full = R.string.trainer_is_full;
    public static final int subscription_expired_on_renew = R.string.subscription_expired_on_renew;
    /**
     * The email, password and registration ids follow. A missing translation falls back through
     * Android's normal resource lookup, not through anything in this class.
     */
    public static final int empty_email = R.string.empty_email;
    public static final int empty_password = R.string.empty_password;
    public static final int invalid_email = R.string.invalid_email;
    public static final int missing_user_consent = R.string.missing_user_consent;
    public static final int failed_email_sending = R.string.failed_email_sending;
    public static final int registration_not_validated = R.string.registration_not_validated;
    public static final int user_already_registered = R.string.user_already_registered;
    public static final int bad_credentials = R.string.bad_credentials;
    public static final int credentials_expired = R.string.credentials_expired;
    public static final int locked_exception = R.string.locked_exception;
    public static final int user_account_disabled = R.string.user_account_disabled;
    /**
     * These ids cover lookups of trainers, workout items, receivers and messages, and the checks
     * on name, body and subject.
     */
    public static final int trainer_not_found = R.string.trainer_not_found;
    public static final int workout_item_not_found = R.string.workout_item_not_found;
    public static final int empty_name = R.string.empty_name;
    public static final int receiver_not_found = R.string.receiver_not_found;
    public static final int empty_body = R.string.empty_body;
    public static final int empty_subject = R.string.empty_subject;
    public static final int message_not_found = R.string.message_not_found;
    public static final int invalid_product_type = R.string.invalid_product_type;
    public static final int invalid_product_list = R.string.invalid_product_list;
    public static final int user_must_be_fidal = R.string.user_must_be_fidal;
    public static final int invalid_card_number = R.string.invalid_card_number;
    public static final int invalid_runcard = R.string.invalid_runcard;
    public static final int wrong_birthdate = R.string.wrong_birthdate;
    public static final int fidal_features_disabled = R.string.fidal_features_disabled;
    public static final int runcard_expired = R.string.runcard_expired;
    /**
     * The fb_ ids are ordinary ids like the rest. Their block has no different handling here.
     */
    public static final int fb_login_error = R.string.fb_login_error;
    public static final int fb_login_not_allowed = R.string.fb_login_not_allowed;
    public static final int fb_signin_error = R.string.fb_signin_error;
    public static final int fb_reset_pwd_not_allowed = R.string.fb_reset_pwd_not_allowed;
    public static final int fb_empty_id = R.string.fb_empty_id;
    public static final int fb_empty_email = R.string.fb_empty_email;
    public static final int fb_empty_fullname = R.string.fb_empty_fullname;
    public static final int fb_empty_locale = R.string.fb_empty_locale;
    public static final int fb_invalid_email = R.string.fb_invalid_email;
    public static final int fb_invalid_accesstoken = R.string.fb_invalid_accesstoken;
    public static final int fb_email_permission_missing = R.string.fb_email_permission_missing;
    public static final int fb_standard_login_not_allowed = R.string.fb_standard_login_not_allowed;
    public static final int fb_user_exist = R.string.fb_user_exist;
    public static final int invalid_promocode = R.string.invalid_promocode;
    public static final int invalid_user_pace = R.string.invalid_user_pace;
    public static final int no_content = R.string.no_content;
    public static final int invalid_business_unlock_code = R.string.invalid_business_unlock_code;
    public static final int business_profile_not_valid = R.string.business_profile_not_valid;
    public static final int business_profile_locked = R.string.business_profile_locked;
    public static final int business_client_code_error = R.string.business_client_code_error;
    public static final int existing_user_apple_signin = R.string.existing_user_apple_signin;
    /**
     * From here on the fields are page URLs, not messages. They resolve the same way, as strings
     * from resources, so changing a URL needs only a resource edit.
     */
    public static final int commercial_offer_base_url = R.string.commercial_offer_base_url;
    /**
     * Each of the three offer kinds (trial, sale and standard) has the same three ids in the same
     * order: preview, detail and trainer detail.
     */
    public static final int trial_offer_preview_url = R.string.trial_offer_preview_url;
    public static final int trial_offer_detail_url = R.string.trial_offer_detail_url;
    public static final int trial_offer_trainer_detail_url = R.string.trial_offer_trainer_detail_url;
    public static final int sale_offer_preview_url = R.string.sale_offer_preview_url;
    public static final int sale_offer_detail_url = R.string.sale_offer_detail_url;
    public static final int sale_offer_trainer_detail_url = R.string.sale_offer_trainer_detail_url;
    public static final int standard_offer_preview_url = R.string.standard_offer_preview_url;
    public static final int standard_offer_detail_url = R.string.standard_offer_detail_url;
    public static final int standard_offer_trainer_detail_url = R.string.standard_offer_trainer_detail_url;
}
