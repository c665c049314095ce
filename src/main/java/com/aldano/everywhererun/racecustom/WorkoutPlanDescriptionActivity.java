/*
 * Shows a plan description either as an editable field or as read-only text with clickable web and
 * email links, depending on the EXTRA_KEY_EDIT_MODE extra. Leaving reports RESULT_OK with an
 * EXTRA_KEY_DESCRIPTION extra. The OK button returns the edited text, while the hardware back key
 * and the header back button return the original text unchanged. A caller can tell a cancel from
 * an edit only by comparing the text.
 */
package com.aldano.everywhererun.racecustom;

import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.header.HeaderBasic;

public class WorkoutPlanDescriptionActivity extends U4fitActivity
{
    private EditText descriptionEdit = null;
    private TextView descriptionView = null;
    private Button okButton = null;
    private String workoutName;
    private String originalDescription;
    private HeaderBasic header;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workout_description);

        Bundle bundle = getIntent().getExtras();

        // Without extras the activity closes before any setResult call, so the caller receives
        // Android's default canceled result.
        if (bundle == null)
        {
            Toast.makeText(WorkoutPlanDescriptionActivity.this,
                           R.string.error,
                           Toast.LENGTH_LONG).show();
            WorkoutPlanDescriptionActivity.this.finish();
        }
        else
        {
            descriptionEdit = findViewById(R.id.edtDescription);
            descriptionView = findViewById(R.id.tvDescription);
            okButton = findViewById(R.id.btnOk);

            okButton.setOnClickListener(okClickListener);

            originalDescription = bundle.getString("EXTRA_KEY_DESCRIPTION");
            workoutName = bundle.getString("EXTRA_KEY_WORKOUT_NAME");
            // getBoolean returns false for an absent key, so the screen opens read-only by
            // default.
            boolean bIsEditMode = bundle.getBoolean("EXTRA_KEY_EDIT_MODE");

            // Both views get the same text so that either one can be shown; only the edit field's
            // content is returned as modified text.
            descriptionEdit.setText(originalDescription);
            descriptionView.setText(originalDescription);

            if (bIsEditMode)
            {
                descriptionEdit.setVisibility(View.VISIBLE);
                descriptionView.setVisibility(View.GONE);
            }
            else
            {
                descriptionEdit.setVisibility(View.GONE);
                descriptionView.setVisibility(View.VISIBLE);
            }

            // Clearing the auto-link mask before Linkify.addLinks limits the read-only view's
            // links to web URLs and email addresses.
            descriptionView.setAutoLinkMask(0);
            Linkify.addLinks(descriptionView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);

            setHeader();
        }
    }

    /**
     * Consuming the back key replaces the default finish, which would report a canceled result,
     * with one that returns the original description as RESULT_OK.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                returnDescription(originalDescription);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void setHeader()
    {
        header = findViewById(R.id.header);
        header.setTitle(workoutName);
        header.setBackButtonListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                returnDescription(originalDescription);
            }
        });
    }

    private void returnDescription(String originalDescription)
    {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_KEY_DESCRIPTION", originalDescription);
        setResult(RESULT_OK, intent);
        WorkoutPlanDescriptionActivity.this.finish();
    }

    private View.OnClickListener okClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            String modifiedDescription = descriptionEdit.getText().toString();
            returnDescription(modifiedDescription);
        }
    };
}
