/*
 * Reads the chosen trainer's id and FIDAL flag from the launching intent and shows
 * RequestSummaryFragment. On the send button it takes the user through login, a profile update
 * and, when needed, run card registration, then starts the purchase in
 * RemoteTrainerRequestManager. Request codes 100 (profile) and 200 (run card) tie each launched
 * activity to its branch in onActivityResult. The purchase starts only from there, after a
 * RESULT_OK.
 */
package com.aldano.everywhererun.remotetrainer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.User;
import com.aldano.everywhererun.fidal.RegisterRunCard;
import com.aldano.everywhererun.header.HeaderBasic;
import com.aldano.everywhererun.profile.UserProfile;
import com.aldano.everywhererun.profile.login.LoginUtils;

public class RemoteTrainerSendRequestActivity extends U4fitActivity{
    public static final String INTENT_EXTRA_KEY_TRAINER_IS_FIDAL = "com.aldano.everywhererun.remotetrainer.RemoteTrainerSendRequestActivity.INTENT_EXTRA_KEY_TRAINER_IS_FIDAL";
    public static final String INTENT_EXTRA_KEY_TRAINER_ID = "com.aldano.everywhererun.remotetrainer.RemoteTrainerSendRequestActivity.INTENT_EXTRA_KEY_TRAINER_ID";

    private HeaderBasic header;
    private Button sendRequestButton;
    private long trainerId;
    private boolean trainerIsFidal;

    private View.OnClickListener sendRequestClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            checkProfileAndSend();
        }
    };

    /**
     * With a null or empty session id the user is sent to login instead of the profile screen.
     */
    private void checkProfileAndSend() {
        final String sessionId = MainApplication.getInstance().getSessionId();
        if(sessionId == null || sessionId.length() == 0) {
            LoginUtils.launchLogin(this, "ACTION_LOGIN_INVOKED_FROM_WIZARD");
        } else {
            openProfileUpdate(sessionId);
        }
    }

    private void openProfileUpdate(final String sessionId) {
        final Intent userProfileIntent = new Intent(this, UserProfile.class);
        userProfileIntent.setAction("ACTION_UPDATE_PROFILE_INFO");
        // 100 must match the profile branch of onActivityResult.
        startActivityForResult(userProfileIntent, 100);
    }

    /**
     * Passes the trainer id and FIDAL flag on under the same extra keys this activity reads in
     * onCreate.
     */
    private void startPurchase() {
        Intent purchaseIntent = new Intent(this, RemoteTrainerRequestManager.class);
        purchaseIntent.putExtra(INTENT_EXTRA_KEY_TRAINER_ID, trainerId);
        purchaseIntent.putExtra(INTENT_EXTRA_KEY_TRAINER_IS_FIDAL, trainerIsFidal);
        purchaseIntent.setAction("com.aldano.everywhererun.remotetrainer.RemoteTrainerRequestManager.INTENT_ACTION_PURCHASE_FROM_QUESTIONNAIRE");
        startActivity(purchaseIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 100) {
            if(resultCode == RESULT_OK) {
                // Any exception while opening the database or reading the user is printed, and
                // neither the registration nor the purchase starts.
                try {
                    TracksDbAdapter dbAdapter = new TracksDbAdapter();
                    dbAdapter.open();
                    User user = dbAdapter.getUser();
                    // A FIDAL trainer needs a FIDAL user, so a user without that status must first
                    // register a run card, which returns under code 200.
                    if (trainerIsFidal && !user.isUser_fidal()) {
                        RegisterRunCard.start(this, null, 200);
                    }else{
                        startPurchase();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                startPurchase();
            } else {
                // On any result other than RESULT_OK the purchase is not started, and the user is
                // told the run card values are required.
                Toast.makeText(this, getString(R.string.fidal_error_runcard_values_required_message), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rt_remote_sendrequest_to_trainer);
        sendRequestButton = findViewById(R.id.btnSendRequestToTrainer);
        sendRequestButton.setOnClickListener(sendRequestClickListener);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            if(bundle.containsKey(INTENT_EXTRA_KEY_TRAINER_IS_FIDAL)) {
                trainerIsFidal = bundle.getBoolean(INTENT_EXTRA_KEY_TRAINER_IS_FIDAL);
            }
            // Ids of zero or less are ignored, which leaves trainerId at its default of 0.
            if(bundle.containsKey(INTENT_EXTRA_KEY_TRAINER_ID) && bundle.getLong(INTENT_EXTRA_KEY_TRAINER_ID) > 0) {
                trainerId = bundle.getLong(INTENT_EXTRA_KEY_TRAINER_ID);
            }
            setHeader();
            showFragment(savedInstanceState);
        } else {
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void showFragment(Bundle savedInstanceState) {
        // After recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if(savedInstanceState != null) return;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragmentContainer, RequestSummaryFragment.newInstance());
        fragmentTransaction.commit();
    }

    private void setHeader() {
        header = findViewById(R.id.rt_send_header);
        header.setTitle(getString(R.string.rt_summary_choices));
        // The header's back button closes this activity.
        header.setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
