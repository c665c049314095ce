/*
 * A home-screen view that inflates its own layout and starts an activity when one of its sub-rows
 * is tapped. At construction, AppUtils.isRemoteTrainingEnabled() decides which one of the
 * remote-training or profile rows is made visible and clickable. The history and set-target rows
 * are wired in both cases. The click listeners read the context field, which the constructor sets
 * before any row is wired.
 */
package com.aldano.everywhererun;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.aldano.everywhererun.history.History;
import com.aldano.everywhererun.profile.UserProfile;
import com.aldano.everywhererun.remotetrainer.RemoteTrainerListFragment;
import com.aldano.everywhererun.settarget.SetTargetMain;

/**
 * The row combining the small "action" rows - My Profile or Remote Training,
 * History and Set Target - each of them a button that starts a different
 * activity.
 */
public class HomeMultiActionRow extends LinearLayout {


    private View.OnClickListener myProfileClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, UserProfile.class);
            context.startActivity(intent);
        }
    };

    /**
     * Starts Main instead of a dedicated activity, passing the fragment class as an extra and a
     * custom action. CLEAR_TOP together with SINGLE_TOP brings an existing Main forward and clears
     * the activities above it, instead of stacking a new copy.
     */
    private View.OnClickListener remoteTrainingClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent i = new Intent(context, Main.class);
            i.putExtra("KEY_INTENT_PARAM_CLASS_TO_LOAD",
                    RemoteTrainerListFragment.class);
            i.setAction("ACTION_START_REMOTE_TRAINER_LIST_FROM_DASHBOARD");
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(i);
        }
    };

    private View.OnClickListener historyClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, History.class);
            context.startActivity(intent);
        }
    };

    private View.OnClickListener setTargetClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, SetTargetMain.class);
            context.startActivity(intent);
        }
    };

    /**
     * Kept from the constructor and used by every listener to start its activity.
     */
    private Context context;
    private RelativeLayout myProfileRow;
    private RelativeLayout setTargetRow;
    private RelativeLayout remoteTrainingRow;
    private RelativeLayout historyRow;

    public HomeMultiActionRow(Context context, AttributeSet attrs) {
        super(context, attrs);

        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is inflated as children of this view, so the findViewById calls in
            // setupRows search inside it.
            inflater.inflate(R.layout.home_multi_action_row, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.context = context;

        this.setupRows();
    }


    private void setupRows() {
        // Only one of the two rows gets VISIBLE and a listener; the other keeps whatever
        // visibility the layout gives it.
        if (AppUtils.isRemoteTrainingEnabled()) {
            remoteTrainingRow = findViewById(R.id.relativeLayoutRemoteTraining);
            remoteTrainingRow.setVisibility(View.VISIBLE);
            remoteTrainingRow.setOnClickListener(this.remoteTrainingClickListener);
        } else {
            myProfileRow = findViewById(R.id.relativeLayoutMyProfile);
            myProfileRow.setVisibility(View.VISIBLE);
            myProfileRow.setOnClickListener(this.myProfileClickListener);
        }
        // These two rows are wired without changing their visibility.
        historyRow = findViewById(R.id.relativeLayoutHistory);
        historyRow.setOnClickListener(this.historyClickListener);

        setTargetRow = findViewById(R.id.relativeLayoutSetTarget);
        setTargetRow.setOnClickListener(this.setTargetClickListener);
    }


}
