/*
 * Activity where the user edits birth date, weight, height and gender, saves them to the local
 * profile table and, in most flows, uploads them. onCreate wires each row to a dialog, adapts the
 * screen to the intent action and loads the last stored profile into four fields. The dialogs
 * report back through listener callbacks, which validate the value, store it and call
 * refreshValues. Saving updates the last profile row as unsynced, then submitProfile either
 * finishes or starts an upload that marks the row synced on success. The login frame shows session
 * state and confirms before logging out.
 */
package com.aldano.everywhererun.profile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.User;
import com.aldano.everywhererun.db.UserProfileItem;
import com.aldano.everywhererun.dialog.ButtonType;
import com.aldano.everywhererun.dialog.ComplexAlertDialogFragment;
import com.aldano.everywhererun.dialog.DatePickerFragment;
import com.aldano.everywhererun.header.HeaderBasic;
import com.aldano.everywhererun.history.AbstractRowWidget;
import com.aldano.everywhererun.errors.ErrorPresenter;
import com.aldano.everywhererun.profile.login.LoginSession;
import com.aldano.everywhererun.settings.Settings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class UserProfile extends U4fitActivity implements DatePickerFragment.OnDateSelectedListener, WeightDialogFragment.WeightDialogListener, HeightDialogFragment.HeightDialogListener, GenderDialogFragment.GenderListener, ComplexAlertDialogFragment.OnFirstButtonListener {

    private static final String TAG = UserProfile.class.getSimpleName();

    private HeaderBasic header;
    private Button saveButton;

    private Calendar birthDate;
    private double weight;
    private double height;
    private boolean isFemale;

    private AbstractRowWidget birthDateRow;
    private AbstractRowWidget weightRow;
    private AbstractRowWidget heightRow;
    private AbstractRowWidget genderRow;
    /**
     * Format for the stored birth date string; for example, 1 February 2001 becomes 02/01/2001.
     */
    private SimpleDateFormat apiDateFormat = new SimpleDateFormat("MM/dd/yyyy");
    private SimpleDateFormat displayDateFormat;
    private UserProfileUpdater profileUpdater;
    private UserInfoFrameWidget loginFrame;
    private boolean finishOnCancel;
    private LoginSession logoutRequest;

    /**
     * Set on the first pause and never cleared. onResume uses it to skip redrawing the rows on the
     * first resume, because onCreate has already drawn them through loadLastProfile.
     */
    private boolean paused = false;
    /**
     * Asks the header to show its loading indicator over profileMain, passing the ids of the four
     * rows, the save button and the login frame. unregisterIgnoredViews makes the matching hide
     * call with the same ids, so the two lists must stay in step.
     */
    private void registerIgnoredViews() {
        header.showLoadingIndicator(this, (ViewGroup)findViewById(R.id.profileMain),
                R.id.rowBirthDate,R.id.rowHeight,R.id.rowWeight,R.id.rowGender,
                R.id.btnSave,R.id.loginFrameLayout);
    }

    private void unregisterIgnoredViews() {
        header.hideLoadingIndicator(this, (ViewGroup)findViewById(R.id.profileMain),
                R.id.rowBirthDate,R.id.rowHeight,R.id.rowWeight,R.id.rowGender,
                R.id.btnSave,R.id.loginFrameLayout);
    }

    /**
     * Cancels whichever of the upload and the logout request exist and hides the loading indicator
     * once for each. Both fields keep their old requests afterwards, so a later call cancels them
     * again.
     */
    private void cancelRequests() {
        if(profileUpdater != null) {
            profileUpdater.cancel();
            unregisterIgnoredViews();
        }
        if(this.logoutRequest != null){
            logoutRequest.cancel();
            unregisterIgnoredViews();
        }
    }

    private static Calendar defaultBirthDate() {
        Calendar defaultCalendar = GregorianCalendar.getInstance();
        // Calendar months are zero-based, so this date is 1 February 2001; the time of day stays
        // that of the call.
        defaultCalendar.set(2001, 1, 1);
        return defaultCalendar;
    }


    private void setHeader() {
        header = findViewById(R.id.header);
        String title = getString(R.string.my_profile);
        header.setTitle(title);

        // Mirrors the back key in onKeyDown: pending requests are cancelled and the result is set
        // to cancelled before finishing.
        header.setBackButtonListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancelRequests();
                setResult(RESULT_CANCELED);
                if (finishOnCancel) {
                    finish();
                }
            }
        });

        /*
         * Adds the settings button callback in order to launch settings screen.
		 */
        header.addImageButton(this, R.drawable.header_settings, new View.OnClickListener() {
            public void onClick(View v) {
                Intent settingsIntent = new Intent(UserProfile.this, Settings.class);
                startActivity(settingsIntent);
            }
        });
    }

    /*
	 * Attempts to retrieve the last stored user profile information. In case
	 * of no profile information, placeholders default information will be read
	 * so as to allow the activity to fill those values.
	 */
    private void loadLastProfile() {
        // Defaults are applied first, so every field is set before refreshValues even when the
        // table is empty or the read fails.
        weight = 0;
        height = 0;
        birthDate = defaultBirthDate();
        isFemale = false;

        TracksDbAdapter dbAdapter = new TracksDbAdapter();
        dbAdapter.open();
        UserProfileItem lastProfileItem;
        try {
            // Reads the row with the highest stored id. With no row the calls below throw and the
            // catch keeps the defaults, though any fields assigned before a failure keep what was
            // read.
            long last = dbAdapter.getLastUserProfileItemId();

            lastProfileItem = dbAdapter.getLastUserProfileItem(last);
            // Weight goes through metersToKilometers here and back through kilometersToMeters in
            // saveProfile, so the field holds the converted form of the stored value.
            weight =  UnitConverter.metersToKilometers(lastProfileItem.getWeight());
            height = lastProfileItem.getHeight();
            birthDate = Calendar.getInstance();
            birthDate.setTime(lastProfileItem.getBirthDateFromDate());
            this.isFemale = lastProfileItem.getSex();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "UserProfileItem table is empty");

        }

        refreshValues();

    }

    private UserProfileItem saveProfile() {
        // This local weight shadows the field and holds the value converted back to the stored
        // form.
        double weight = UnitConverter.kilometersToMeters(this.weight);

        TracksDbAdapter dbAdapter = new TracksDbAdapter();
        dbAdapter.open();
        UserProfileItem lastProfile = null;

        try {
            long last = dbAdapter.getLastUserProfileItemId();
            Date insertDate = new Date();
            lastProfile = dbAdapter.getLastUserProfileItem(last);
            lastProfile.setWeight(weight);
            lastProfile.setBirthDate(apiDateFormat.format(birthDate.getTime()));
            lastProfile.setInsertDate(insertDate);
            lastProfile.setHeight(height);
            lastProfile.setSex(isFemale);
            // The row stays unsynced until markProfileSynced runs after a successful upload. The
            // KEY_UPDATE_PROFILE preference in UserInformation is cleared with a synchronous
            // commit.
            lastProfile.setSync(false);
            dbAdapter.updateUserProfileItem(lastProfile);
            SharedPreferences preferences = getSharedPreferences("UserInformation", MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putBoolean("KEY_UPDATE_PROFILE", false);
            editor.commit();
            Toast.makeText(this, getString(R.string.my_profile_save_ok_message), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "Error on updating user profile item");
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
        // Returns null when the row could not be read, which makes saveToServer skip the upload.
        // If a later step failed, the item is still returned even though the error toast was
        // shown.
        return lastProfile;
    }


    /**
     * Returns false on any failure; the upload success handler then finishes without setting
     * RESULT_OK.
     */
    private boolean markProfileSynced() {
        TracksDbAdapter dbAdapter = new TracksDbAdapter();
        try{
            dbAdapter.open();
            UserProfileItem lastProfile;
            long last = dbAdapter.getLastUserProfileItemId();
            lastProfile = dbAdapter.getLastUserProfileItem(last);
            lastProfile.setSync(true);
            dbAdapter.updateUserProfileItem(lastProfile);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private View.OnClickListener birthDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag check stops a second date picker from opening on repeated taps while one is
            // already showing. The weight and height rows do the same with their own tags.
            if (getSupportFragmentManager().findFragmentByTag("FRAG_BIRTH_DATE_DIALOG") != null)
                return;
            DatePickerFragment.newInstance(birthDate.get(Calendar.YEAR),
                    birthDate.get(Calendar.MONTH),
                    birthDate.get(Calendar.DAY_OF_MONTH), 100).show(getSupportFragmentManager(), "FRAG_BIRTH_DATE_DIALOG");

        }
    };


    private View.OnClickListener weightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getSupportFragmentManager().findFragmentByTag("FRAG_WEIGHT_DIALOG") != null)
                return;
            String unit = Settings.getDistanceUnit(UserProfile.this);
            // Ids 101 and 102 come back as requestId in onHeightSet, which uses them to tell
            // weight from height; each dialog also gets the current distance unit setting.
            WeightDialogFragment.newInstance(101, weight, unit).show(getSupportFragmentManager(), "FRAG_WEIGHT_DIALOG");

        }
    };

    private View.OnClickListener heightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getSupportFragmentManager().findFragmentByTag("FRAG_HEIGHT_DIALOG") != null)
                return;
            String unit = Settings.getDistanceUnit(UserProfile.this);
            HeightDialogFragment.newInstance(102, height, unit).show(getSupportFragmentManager(), "FRAG_HEIGHT_DIALOG");
        }
    };

    private View.OnClickListener genderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Id 103 is passed in, and GenderDialogFragment hands it back unchanged to
            // onGenderChanged.
            GenderDialogFragment.newInstance(isFemale, 103).show(getSupportFragmentManager(), "TAG_FRAGMENT_GENDER");
        }
    };


    /**
     * Redraws all four rows from the fields. For example, 1 February 2001 displays as 01 Feb 2001
     * in an English locale, and the gender row shows the male string whenever isFemale is false.
     */
    private void refreshValues() {
        //birth date
        String formatedBirthDateText = displayDateFormat.format(birthDate.getTime());
        birthDateRow.setValue(formatedBirthDateText);
        //height
        String formatedHeight = UnitFormatter.formatHeightValue(this, height);
        heightRow.setValue(formatedHeight);
        //weight
        String formatedWeightText = UnitFormatter.formatWeightWithUnit(this, weight);
        weightRow.setValue(formatedWeightText);
        //gender
        if (isFemale)
            genderRow.setValue(getString(R.string.my_profile_female_value));
        else {
            genderRow.setValue(getString(R.string.my_profile_male_value));
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile_main);
        //initializing header
        setHeader();

        //save button
        saveButton = findViewById(R.id.btnSave);
        saveButton.setOnClickListener(saveClickListener);

        // birth date row
        this.birthDateRow = findViewById(R.id.rowBirthDate);
        this.birthDateRow.setOnClickListener(birthDateClickListener);

        //weight row
        this.weightRow = findViewById(R.id.rowWeight);
        this.weightRow.setOnClickListener(weightClickListener);

        //height row
        this.heightRow = findViewById(R.id.rowHeight);
        this.heightRow.setOnClickListener(heightClickListener);

        //gender row
        this.genderRow = findViewById(R.id.rowGender);
        this.genderRow.setOnClickListener(genderClickListener);
        //date formatter
        this.displayDateFormat = new SimpleDateFormat("dd MMM yyyy");

        //login frame layout
        this.loginFrame = findViewById(R.id.loginFrameLayout);
        this.loginFrame.setLogoutListener(logoutClickListener);

        // The intent action sets the login frame visibility and finishOnCancel before the stored
        // profile is loaded.
        applyLaunchAction(getIntent().getAction());
        loadLastProfile();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels pending requests and sets the cancelled result. The key then reaches the
        // default handling, which closes the activity, only when finishOnCancel is true; otherwise
        // it is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelRequests();
            setResult(RESULT_CANCELED);
            if (finishOnCancel) {
                return super.onKeyDown(keyCode, event);
            } else {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The local save runs first, and its result, which may be null, is handed to
            // submitProfile.
            UserProfileItem savedProfile = saveProfile();
            submitProfile(savedProfile);
        }
    };

    private UserInfoFrameWidget.LogoutListener logoutClickListener = new UserInfoFrameWidget.LogoutListener() {
        @Override
        public void onLogout() {
            // Skips opening a second confirmation while one is already showing. The confirmation
            // is handled by this activity's onFirstButtonClicked.
            if (getSupportFragmentManager().findFragmentByTag("TAG_CONFIRM_LOGOUT_DIALOG") != null)
                return;
            ComplexAlertDialogFragment logoutDialog = ComplexAlertDialogFragment.newInstance(
                    getString(R.string.warning),
                    getString(R.string.my_profile_logout_question),
                    0, null, ButtonType.TWO_BUTTONS, false);
            logoutDialog.show(getSupportFragmentManager(), "TAG_CONFIRM_LOGOUT_DIALOG");

        }
    };


    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Login state is reloaded from the stored user on every resume, so the frame follows the
        // session whenever the activity returns to the foreground.
        User lastUser = UserSessionHelper.loadStoredUser();
        UserSessionHelper.LoginState loginState = UserSessionHelper.resolveLoginState(lastUser);
        loginFrame.updateState(loginState, lastUser);
        if (paused) {
            refreshValues();
        }
    }

    /**
     * The dialog id is not checked because the birth date picker is the only date dialog this
     * activity opens.
     */
    @Override
    public void onDateSelected(int dialogId, long dateSelected) {
        // called from birth date
        this.birthDate.setTimeInMillis(dateSelected);
        refreshValues();
    }

    private void applyWeight(double storedUnit) {
        double kWeight = UnitConverter.kilometersToMeters(storedUnit);
        // Limits of 15000 and 350000, both inclusive, are checked on the converted value, while
        // the messages format 15.0 and 350.0 in the field's own form. An out-of-range value only
        // shows a toast and leaves the field unchanged.
        if (kWeight >= 15000.0 && kWeight <= 350000.0) {
            weight = storedUnit;
            refreshValues();
        } else if (kWeight > 350000.0) {
            String maxWeightText = UnitFormatter.formatWeightWithUnit(this, 350.0);
            Toast.makeText(this, getString(R.string.my_profile_max_weight_error) + " " + maxWeightText, Toast.LENGTH_SHORT).show();

        } else if (kWeight < 15000.0) {
            String minWeightText = UnitFormatter.formatWeightWithUnit(this, 15.0);
            Toast.makeText(this, getString(R.string.my_profile_min_weight_error) + " " + minWeightText, Toast.LENGTH_SHORT).show();
        }
    }

    private void applyHeight(double value) {
        // Accepts 60 to 250 inclusive. For example, 255 shows the maximum error with 250.0
        // formatted and keeps the old height, and 55 shows the minimum error with 60.0.
        if (value >= 60.0 && value <= 250.0) {
            height = value;
            refreshValues();
        } else if (value > 250.0) {
            String maxHeightText = UnitFormatter.formatHeightValue(this, 250.0);
            Toast.makeText(this, getString(R.string.my_profile_max_height_error) + " " + maxHeightText, Toast.LENGTH_SHORT).show();
        } else if (value < 60.0) {
            String minHeightText = UnitFormatter.formatHeightValue(this, 60.0);
            Toast.makeText(this, getString(R.string.my_profile_min_height_error) + " " + minHeightText, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGenderChanged(int requestId, boolean isFemale) {
        this.isFemale = isFemale;
        refreshValues();
    }

    @Override
    public void onHeightSet(int requestId, double height) {
        // Routes by the ids given when the dialogs were opened: 102 goes to height and 101 to
        // weight, and any other id is ignored.
        switch (requestId) {
            case 102:
                applyHeight(height);
                break;
            case 101:
                applyWeight(height);
                break;
        }

    }

    private void applyLaunchAction(String action) {

        RelativeLayout loginFrame = findViewById(R.id.loginFrameLayout);
        TextView updateTextHeader = findViewById(R.id.tvUpdateProfileHeader);
        // Every branch sets finishOnCancel to true, and so does an unrecognised action. A null
        // action shows the login frame, ACTION_PROFILE_AFTER_RACE hides it, and
        // ACTION_UPDATE_PROFILE_INFO hides it and shows the update header; other actions leave
        // both views as the layout set them.
        finishOnCancel = true;

        if (action == null) {
            loginFrame.setVisibility(View.VISIBLE);
            finishOnCancel = true;
        } else if (action.equalsIgnoreCase("ACTION_PROFILE_AFTER_RACE")) {
            loginFrame.setVisibility(View.GONE);
            finishOnCancel = true;
        } else if (action.equalsIgnoreCase("ACTION_UPDATE_PROFILE_INFO")) {
            loginFrame.setVisibility(View.GONE);
            updateTextHeader.setVisibility(View.VISIBLE);
            finishOnCancel = true;
        }
    }

    private void submitProfile(UserProfileItem data) {
        MainApplication application = MainApplication.getInstance();
        String token = application.getSessionId();
        // Without a session id no upload is possible, so the activity closes with only the local
        // save done.
        if (token == null || token.length() == 0) {
            //App logged-out in the meantime
            finish();
            return;
        }

        // The condition holds only for a non-null action equal, ignoring case, to
        // ACTION_PROFILE_AFTER_RACE. That flow closes without uploading, and every other flow
        // uploads.
        String action = getIntent().getAction();
        if (action != null && (action == null || action.equalsIgnoreCase("ACTION_PROFILE_AFTER_RACE"))) {
            super.finish();
        } else {
            saveToServer(data, token);
        }
    }

    private void saveToServer(UserProfileItem data, String token) {
        // Nothing to upload when no profile row could be saved locally.
        if (data == null) {
            return;
        }
        // Kept in a field so that cancelRequests can cancel the upload.
        this.profileUpdater = new UserProfileUpdater(this);

        // The item's external id is set to 0 before it is sent.
        data.setExternalId(0L);

        // On success the indicator is hidden and the local row is marked synced. RESULT_OK is set
        // only if that marking worked, and the activity finishes either way.
        profileUpdater.setSuccessListener(new UserProfileUpdater.UpdateSuccessListener() {
            @Override
            public void onUpdated(int birthDateYear) {
                unregisterIgnoredViews();
                boolean saved = markProfileSynced();
                if (saved) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });

        profileUpdater.setErrorListener(new UserProfileUpdater.UpdateErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                new ErrorPresenter(UserProfile.this).handleError(error, null);
                unregisterIgnoredViews();
                String action = getIntent().getAction();
                // An error closes the activity except in the ACTION_UPDATE_PROFILE_INFO flow,
                // where the user stays on the screen with the entered values; a null action also
                // finishes.
                if (action == null || action != null && !action.equalsIgnoreCase("ACTION_UPDATE_PROFILE_INFO")) {
                    finish();
                }
            }
        });

        // The indicator is shown just before the request starts and is hidden again by either
        // listener or by cancelRequests.
        registerIgnoredViews();
        this.profileUpdater.updateProfile(data, token);
    }

    @Override
    public void onFirstButtonClicked(int requestId, Bundle arguments) {
        // Kept in logoutRequest so cancelRequests can cancel it. On success the frame switches to
        // LOGGED_OUT with a null user, which updateState never reads in that state; on error only
        // the error is shown and the frame is left as it was.
        logoutRequest = new LoginSession(this);
        String token = MainApplication.getInstance().getSessionId();
        LoginSession.LogoutCallback logoutListener = new LoginSession.LogoutCallback(){

            @Override
            public void onLogoutSuccess(String status) {
                loginFrame.updateState(UserSessionHelper.LoginState.LOGGED_OUT, null);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                new ErrorPresenter(UserProfile.this).handleError(error, null);
            }
        };
        logoutRequest.setListener(logoutListener);
        logoutRequest.logout(token);
    }
}
