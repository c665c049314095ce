/*
 * Shows the order-complete screen for a remote trainer purchase. newInstance packs the trial flag,
 * trainer image URL and FIDAL flag into the arguments. onCreateView binds the views, then
 * onActivityCreated reads the arguments and calls updateView to choose the trainer, texts and
 * image. Both buttons forward to the host activity through OrderCompleteListener. The host calls
 * markMessageSent to switch to the message-sent state, which survives recreation through the saved
 * instance state.
 */
package com.aldano.everywhererun.remotetrainer;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.aldano.everywhererun.Main;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.header.HeaderBasic;
import com.aldano.everywhererun.remotetrainer.widgets.RemoteTrainerFrame;

public class RemoteTrainerOrderCompleteFragment extends Fragment {
    public static final String TAG = RemoteTrainerOrderCompleteFragment.class.getSimpleName();

    /**
     * Callback the host activity must implement: onActivityCreated casts the activity to it, so a
     * host without it fails there with a ClassCastException.
     */
    public interface OrderCompleteListener {
        void onContinueClicked();
        void onWriteMeClicked();
    }

    private RemoteTrainerFrame trainerFrame;
    private TextView defaultMessage;
    private TextView trialFirstMessage;
    private TextView trialSecondMessage;
    private LinearLayout continueLayout;
    private boolean isTrialSubscription;
    private boolean isFidal;
    private OrderCompleteListener listener;
    private boolean userHasSentMessage;

    /**
     * Taken from the application singleton when the fragment is constructed, so MainApplication
     * must already hold its image loader by then.
     */
    private final ImageLoader requestQueue = MainApplication.getInstance().getImageLoader();

    /**
     * Stays null unless the arguments supply it; a null or empty URL skips the image request in
     * updateView.
     */
    private String trainerImageUrl = null;

    /**
     * Both click listeners do nothing while listener is null, which it is until onActivityCreated
     * assigns it.
     */
    private final View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onContinueClicked();
            }
        }
    };

    private final View.OnClickListener writeMeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onWriteMeClicked();
            }
        }
    };

    /**
     * Recomputes the whole screen from isTrialSubscription, isFidal, userHasSentMessage and
     * trainerImageUrl, so it can run again after any of them changes; it needs the views bound in
     * onCreateView.
     */
    private void updateView() {
        trainerFrame.setVisibility(View.VISIBLE);
        continueLayout.setVisibility(View.VISIBLE);

        if (isFidal == true) {
            trainerFrame.showFidalTrainer();
        } else {
            trainerFrame.showPersonalTrainer();
        }

        // On success the loaded bitmap goes into the personal trainer slot; a failed load is
        // ignored and leaves the frame as set above.
        ImageLoader.ImageListener listener = new ImageLoader.ImageListener(){
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                trainerFrame.setPersonalTrainerVisible(true);
                trainerFrame.setPersonalTrainerImage(response.getBitmap());
            }

            @Override
            public void onErrorResponse(VolleyError error) { }
        };
        if (!TextUtils.isEmpty(trainerImageUrl)) {
            requestQueue.get(trainerImageUrl, listener);
        }

        String trainerMessage = getString(R.string.rt_i_known_all_post_post_payment);

        // The two visibility rules are complements: a trial with no message sent shows both trial
        // texts and hides the default one, and every other case shows only the default text.
        int defaultMessageVisibility = isTrialSubscription && !userHasSentMessage ? View.GONE : View.VISIBLE;
        defaultMessage.setVisibility(defaultMessageVisibility);

        int trialMessageVisibility = isTrialSubscription && !userHasSentMessage ? View.VISIBLE : View.GONE;
        trialFirstMessage.setVisibility(trialMessageVisibility);
        trialSecondMessage.setVisibility(trialMessageVisibility);

        // The later assignment wins, so a sent message overrides the trial text. A trial with
        // nothing sent gives the trial-order string, a trial with a sent message gives the
        // message-sent string, and neither gives the post-payment string.
        trainerMessage = isTrialSubscription !=  true ? trainerMessage : getString(R.string.rt_i_known_all_trial_order);

        trainerMessage = userHasSentMessage != true ? trainerMessage : getString(R.string.rt_send_message_to_trainer_ok);

        trainerFrame.setTrainerMessage(trainerMessage);

    }

    /**
     * The host calls this once the user's message to the trainer has gone out; onSaveInstanceState
     * keeps the flag so the screen stays in this state after recreation.
     */
    public void markMessageSent() {
        userHasSentMessage = true;
        updateView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();

        listener = (OrderCompleteListener) activity;

        Bundle args = getArguments();
        // Without arguments there is nothing to show, so it reports an error, closes the activity
        // and returns to the main screen.
        if (args != null) {
            isTrialSubscription = args.getBoolean(KEY_BUNDLE_IS_A_TRIAL_SUBSCRIPTION);
            isFidal = args.getBoolean(KEY_BUNDLE_IS_FIDAL);
            trainerImageUrl = args.getString(KEY_BUNDLE_TRAINER_IMAGE_URL);
            // The sent flag comes only from saved state, never from the arguments, so a fresh
            // instance starts with it false.
            if(savedInstanceState != null) {
                userHasSentMessage = savedInstanceState.getBoolean(KEY_BUNDLE_USER_HAS_SENT_MESSAGE_TO_TRAINER);
            }
            updateView();
        } else {
            Toast.makeText(activity, getString(R.string.error), Toast.LENGTH_SHORT).show();
            activity.finish();
            Main.launchMain(activity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound here because onActivityCreated runs after this and calls updateView on
        // them.
        View view = inflater.inflate(R.layout.rt_remote_order_complete, container, false);

        Button btnContinue = view.findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(continueClickListener);

        Button btnWriteMe = view.findViewById(R.id.btnWriteMe);
        btnWriteMe.setOnClickListener(writeMeClickListener);

        trainerFrame = view.findViewById(R.id.remoteTrainerFrame);
        defaultMessage = view.findViewById(R.id.tvDefaultMessage);
        continueLayout = view.findViewById(R.id.layoutContinue);
        trialFirstMessage = view.findViewById(R.id.tvTrialFirstMessage);
        trialSecondMessage = view.findViewById(R.id.tvTrialSecondMessage);

        HeaderBasic header = view.findViewById(R.id.header);
        header.setTitle("");

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the sent flag is saved; the other values are read again from the fragment
        // arguments, which the framework keeps across recreation.
        outState.putBoolean(KEY_BUNDLE_USER_HAS_SENT_MESSAGE_TO_TRAINER, userHasSentMessage);
    }

    private static final String KEY_BUNDLE_IS_A_TRIAL_SUBSCRIPTION = "KEY_BUNDLE_IS_A_TRIAL_SUBSCRIPTION";
    private static final String KEY_BUNDLE_IS_FIDAL = "KEY_BUNDLE_IS_FIDAL";
    private static final String KEY_BUNDLE_USER_HAS_SENT_MESSAGE_TO_TRAINER = "KEY_BUNDLE_USER_HAS_SENT_MESSAGE_TO_TRAINER";
    private static final String KEY_BUNDLE_TRAINER_IMAGE_URL = "KEY_BUNDLE_TRAINER_IMAGE_URL";

    /**
     * Stores the values in the argument bundle that onActivityCreated reads; trainerImageUrl may
     * be null.
     */
    public static RemoteTrainerOrderCompleteFragment newInstance(boolean isTrialSubscription, String trainerImageUrl, boolean isFidal) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_BUNDLE_IS_A_TRIAL_SUBSCRIPTION, isTrialSubscription);
        args.putString(KEY_BUNDLE_TRAINER_IMAGE_URL, trainerImageUrl);
        args.putBoolean(KEY_BUNDLE_IS_FIDAL, isFidal);

        RemoteTrainerOrderCompleteFragment fragment = new RemoteTrainerOrderCompleteFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
