/*
 * Shows a read-only summary of a workout taken from five string intent extras. The name becomes
 * the header title, and the pace, race time, distance and description each fill their own row. A
 * row whose extra is missing or empty is hidden, so only supplied fields appear. Without any
 * extras the screen shows an error toast and closes.
 */
package com.aldano.everywhererun.racecustom;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldano.everywhererun.AppUtils;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.header.HeaderBasic;

public class WorkoutDetails
extends U4fitActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workout_details);

        Bundle bundle = getIntent().getExtras();

        // finish does not stop onCreate, so all view setup lives in the else branch and is skipped
        // entirely when the extras are absent.
        if (bundle == null)
        {
            Toast.makeText(WorkoutDetails.this,
                           R.string.error,
                           Toast.LENGTH_LONG).show();
            WorkoutDetails.this.finish();
        }
        else
        {
            String workoutName = bundle.getString("EXTRA_KEY_WORKOUT_NAME");
            String referencePaceAndSpeed = bundle.getString("EXTRA_KEY_REFERENCE_PACE_AND_SPEED");
            String raceTime = bundle.getString("EXTRA_KEY_RACE_TIME");
            String distance = bundle.getString("EXTRA_KEY_DISTANCE");
            String description = bundle.getString("EXTRA_KEY_DESCRIPTION");

            LinearLayout linearLayoutRefPace = findViewById(R.id.linLayoutRefPace);
            LinearLayout linearLayoutRaceTime = findViewById(R.id.linLayoutRaceTime);
            LinearLayout linearLayoutDistance = findViewById(R.id.linLayoutDistance);
            LinearLayout linearLayoutDescription = findViewById(R.id.linLayoutDescription);

            TextView tvReferencePace = findViewById(R.id.tvReferencePace);
            TextView tvRaceTime = findViewById(R.id.tvRaceTime);
            TextView tvDistance = findViewById(R.id.tvDistance);
            TextView tvDescription = findViewById(R.id.tvDescription);


            // TextUtils.isEmpty treats null and the empty string alike. An absent key and an empty
            // value therefore both set the row to GONE, which also removes its space from the
            // layout.
            if (!TextUtils.isEmpty(referencePaceAndSpeed))
            {
                tvReferencePace.setText(referencePaceAndSpeed);
            }
            else
            {
                linearLayoutRefPace.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(raceTime))
            {
                tvRaceTime.setText(raceTime);
            }
            else
            {
                linearLayoutRaceTime.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(distance))
            {
                tvDistance.setText(distance);
            }
            else
            {
                linearLayoutDistance.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(description))
            {
                // Text that AppUtils.containsHtml flags is rendered as HTML, and
                // LinkMovementMethod makes its links respond to taps; any other text is shown
                // literally.
                if (AppUtils.containsHtml(description))
                {
                    tvDescription.setText(Html.fromHtml(description));
                    tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
                }
                else
                {
                    tvDescription.setText(description);
                }
            }
            else
            {
                linearLayoutDescription.setVisibility(View.GONE);
            }


            setupHeader(workoutName);
        }
    }

    /**
     * The header back button only closes this screen and sets no result.
     */
    private void setupHeader(String title)
    {
        HeaderBasic header = findViewById(R.id.header);
        header.setTitle(title);
        header.setBackButtonListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                WorkoutDetails.this.finish();
            }
        });
    }
}
