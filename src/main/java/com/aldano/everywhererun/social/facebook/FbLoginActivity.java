/*
 * Runs Facebook login through the SDK's LoginButton and CallbackManager, shows the user's picture
 * and first name, and stores two auto-share switches in a private preferences file. The launching
 * intent's action sets the mode: for app login it asks for the email permission, hides the sharing
 * rows, clicks the login button itself and returns RESULT_OK on success; for session renewal it
 * hides the rows and returns RESULT_CANCELED on back. Login results reach facebookCallback only
 * because onActivityResult forwards them. A token tracker turns both switches back on at logout.
 */
package com.aldano.everywhererun.social.facebook;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.login.widget.ProfilePictureView;
import com.aldano.everywhererun.AppUtils;
import com.aldano.everywhererun.LocaleHelper;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.ToastHelper;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.header.HeaderBasic;

public class FbLoginActivity extends U4fitActivity {

    /**
     * Intent action that turns this screen into an app-login step: the email permission is
     * requested, the sharing rows are hidden, login starts at once and success returns RESULT_OK.
     */
    public static final String ACTION_U4FIT_LOGIN_USING_FACEBOOK = "com.aldano.everywhererun.social.facebook.FbLoginActivity.ACTION_U4FIT_LOGIN_USING_FACEBOOK";
    public static final String ACTION_FACEBOOK_SESSION_RENEW     = "action_facebook_session_renew";
    /**
     * Name of the private preferences file that holds AUTO_SHARE_RESULT_KEY and
     * AUTO_SHARE_PURCHASE_KEY; both keys read as true when unset.
     */
    public static final String SHARED_PREF_AUTO_SHARE_CHECKBOX   = "shared_pref_auto_share_checkbox";
    public static final String AUTO_SHARE_PURCHASE_KEY           = "auto_share_purchase_key";
    public static final String AUTO_SHARE_RESULT_KEY             = "auto_share_key";

    private final static String LOG_TAG = FbLoginActivity.class.getSimpleName();

    /**
     * Created in onCreate before registerCallback, and it must exist before any result reaches
     * onActivityResult.
     */
    private                  CallbackManager callbackManager;
    private                  AccessTokenTracker accessTokenTracker;
    private                  ProfileTracker profileTracker;
    private                  ProfilePictureView profilePictureView;
    private                  TextView greeting;
    private                  CheckBox autoShareOnFbCheckBox;
    private                  CheckBox autoPurchaseShareOnFbCheckBox;
    private                  SharedPreferences autoShareSharedPref;

    /**
     * Every branch reapplies the preferred locale through LocaleHelper after the SDK flow returns.
     * A success closes the screen with RESULT_OK only under the app-login action; in other modes
     * the screen stays open and the trackers update it.
     */
    private final FacebookCallback<LoginResult> facebookCallback =
            new FacebookCallback<LoginResult>() {
                public void onSuccess(LoginResult loginResult) {
                    LocaleHelper.applyPreferredLocale(MainApplication.getInstance(), FbLoginActivity.this);

                    Intent intent = getIntent();
                    if (intent != null && ACTION_U4FIT_LOGIN_USING_FACEBOOK.equals(intent.getAction())) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }

                public void onCancel() {
                    LocaleHelper.applyPreferredLocale(MainApplication.getInstance(), FbLoginActivity.this);
                }

                // Errors show a generic toast; the FacebookException itself is neither logged nor
                // shown.
                public void onError(FacebookException e) {
                    ToastHelper.showToast(FbLoginActivity.this, R.string.error);
                    LocaleHelper.applyPreferredLocale(MainApplication.getInstance(), FbLoginActivity.this);
                }
            };

    /**
     * Shows the picture and greeting only when there is both a profile and a current access token;
     * otherwise both are cleared.
     */
    private void updateUI(Profile profile) {
        boolean enableButtons = AccessToken.getCurrentAccessToken() != null;
        if (profile != null && enableButtons) {
            profilePictureView.setProfileId(profile.getId());
            greeting.setText(getString(R.string.hello_user, profile.getFirstName()));
        } else {
            profilePictureView.setProfileId(null);
            greeting.setText(null);
        }
    }

    /**
     * Click handler that takes the clicked view as a CheckBox, so the cast fails for any other
     * view. The view id picks which key is written, commit() writes synchronously, and any other
     * id is ignored.
     */
    public void checkAutoShareState (View v) {
        boolean isChecked = ((CheckBox)v).isChecked();

        switch (v.getId()) {
            case R.id.checkBoxAutoSharing:
                autoShareSharedPref.edit().putBoolean(AUTO_SHARE_RESULT_KEY, isChecked).commit();
                break;

            case R.id.checkBoxAutoPurchaseSharing:
                autoShareSharedPref.edit().putBoolean(AUTO_SHARE_PURCHASE_KEY, isChecked).commit();
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the LoginManager never reports the login result to
        // facebookCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Close when driven by the monkey test tool
        if (ActivityManager.isUserAMonkey()) {
            // Ends the activity when the system reports an automated monkey run.
            finish();
        }


        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.facebook_login);

        profilePictureView = findViewById(R.id.fbProfilePicture);
        greeting = findViewById(R.id.tvGreeting);

        autoShareOnFbCheckBox = findViewById(R.id.checkBoxAutoSharing);
        autoPurchaseShareOnFbCheckBox = findViewById(R.id.checkBoxAutoPurchaseSharing);
        // Opened here because both the token tracker and onResume read or write it.
        autoShareSharedPref = getSharedPreferences(SHARED_PREF_AUTO_SHARE_CHECKBOX, Context.MODE_PRIVATE);

        // The purchase-sharing row is hidden when AppUtils reports purchase sharing as
        // unavailable; the login and renew modes below hide it in any case.
        if (!AppUtils.isPurchaseSharingAvailable()) {
            findViewById(R.id.linLayoutAutomaticPurchasePublish).setVisibility(View.GONE);
        }

        LoginButton loginButton = findViewById(R.id.fbLoginButton);
        // Registers facebookCallback with this activity's callbackManager on the shared
        // LoginManager instance.
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);

        if (ACTION_U4FIT_LOGIN_USING_FACEBOOK.equals(getIntent().getAction())) {
            // Logging in to the app needs the user's e-mail
            loginButton.setPermissions(FacebookUtils.EMAIL_PERMISSION);
        }

        // Fires when the SDK's current profile changes, for example once login has loaded it, and
        // redraws the picture and greeting.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                updateUI(currentProfile);
            }
        };

        // On logout (the new token is null), both auto-share switches are forced back on and
        // saved, matching the true default that onResume reads; only a switch that was unchecked
        // is written.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                if (currentAccessToken == null) {
                    if (!autoShareOnFbCheckBox.isChecked()) {
                        autoShareSharedPref.edit().putBoolean(AUTO_SHARE_RESULT_KEY, true).commit();
                        autoShareOnFbCheckBox.setChecked(true);
                    }
                    if (!autoPurchaseShareOnFbCheckBox.isChecked()) {
                        autoShareSharedPref.edit().putBoolean(AUTO_SHARE_PURCHASE_KEY, true).commit();
                        autoPurchaseShareOnFbCheckBox.setChecked(true);
                    }
                }
            }
        };

        HeaderBasic header = findViewById(R.id.header);
        header.setTitle(getString(R.string.fb_login_title));
        header.setBackButtonListener(view -> finish());

        Intent intent = getIntent();

        if (intent != null) {

            final String intentAction = intent.getAction();
            if (ACTION_U4FIT_LOGIN_USING_FACEBOOK.equals(intentAction)) {
                findViewById(R.id.linLayoutAutomaticPublish).setVisibility(View.GONE);
                findViewById(R.id.linLayoutAutomaticPurchasePublish).setVisibility(View.GONE);
                // Starts login at once, so the permission set above applies to this click.
                loginButton.performClick();

            } if (ACTION_FACEBOOK_SESSION_RENEW.equals(intentAction)) {
                // if the token expired, it has to be renewed by the user here.

                findViewById(R.id.linLayoutAutomaticPublish).setVisibility(View.GONE);
                // Renewal hides both sharing rows, as the login mode does, but leaves the press of
                // the login button to the user.
                findViewById(R.id.linLayoutAutomaticPurchasePublish).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Stops both trackers so that they no longer call back into the destroyed activity.
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In renewal mode, back reports RESULT_CANCELED to the caller, and super.onKeyDown then
        // handles the key as usual; in the other modes no result is set here.
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                final Intent i = getIntent();
                if (i != null) {
                    final String action = i.getAction();
                    if (action != null) {
                        if (action.equals(ACTION_FACEBOOK_SESSION_RENEW)) {
                            setResult(RESULT_CANCELED);
                        }
                    }
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set the profile
        final Profile profile = Profile.getCurrentProfile();
        // Redraws from the SDK's current profile on every resume, not only when the profile
        // tracker fires.
        updateUI(profile);

        // Set the checkboxes in their state
        boolean autoShare = autoShareSharedPref.getBoolean(AUTO_SHARE_RESULT_KEY, true);
        // Both switches default to true when never saved; setChecked is called only when a view
        // differs from its stored value.
        boolean autoPurchaseShare = autoShareSharedPref.getBoolean(AUTO_SHARE_PURCHASE_KEY, true);
        if (autoShare != autoShareOnFbCheckBox.isChecked()) {
            autoShareOnFbCheckBox.setChecked(autoShare);
        }
        if (autoPurchaseShare != autoPurchaseShareOnFbCheckBox.isChecked()) {
            autoPurchaseShareOnFbCheckBox.setChecked(autoPurchaseShare);
        }
    }


}
