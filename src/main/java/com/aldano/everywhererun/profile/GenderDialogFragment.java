/*
 * Shows a modal picker with female and male radio buttons and reports the choice to the hosting
 * activity. newInstance stores the request id and the starting choice in the fragment arguments.
 * onCreateDialog builds an untitled dialog from the layout and calls bindViews, which reads those
 * arguments back, checks the matching radio button and casts the host activity to GenderListener.
 * Pressing OK calls onGenderChanged with the same request id and dismisses the dialog.
 */
package com.aldano.everywhererun.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;

import com.aldano.everywhererun.R;

public class GenderDialogFragment extends DialogFragment {

    private RadioButton femaleRadio;
    private RadioButton maleRadio;
    private int requestId;
    private GenderListener listener;
    private Activity activity;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();
        Dialog dialog = new Dialog(activity, R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_user_profile_gender);
        // Back presses and outside touches do not close the dialog, so the user leaves it through
        // the OK button, which always reports a choice.
        setCancelable(false);
        // Returning true consumes the search and menu keys; every other key falls through to the
        // dialog's default handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH)
                    return true;
                return keyCode == KeyEvent.KEYCODE_MENU;
            }
        });

        bindViews(dialog);
        return dialog;
    }

    private View.OnClickListener okClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the female radio is read, so any state other than female checked is reported as
            // male (false).
            boolean isFemale = isFemaleChecked();
            GenderDialogFragment.this.listener.onGenderChanged(requestId, isFemale);
            dismiss();
        }
    };


    public static GenderDialogFragment newInstance(boolean isFemale, int requestId) {
        GenderDialogFragment fragment = new GenderDialogFragment();
        Bundle args = new Bundle();
        args.putInt("KEY_PARAM_ID", requestId);
        args.putBoolean("KEY_PARAM_GENDER", isFemale);
        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews(Dialog dialog) {
        Button okButton = dialog.findViewById(R.id.Button01);
        okButton.setOnClickListener(okClickListener);

		/*
         * Female or Male radio buttons.
		 */
        femaleRadio = dialog.findViewById(R.id.profileFemaleRadioButton);
        maleRadio = dialog.findViewById(R.id.profileMaleRadioButton);
        this.requestId = getArguments().getInt("KEY_PARAM_ID");
        boolean isFemale = getArguments().getBoolean("KEY_PARAM_GENDER");
        selectGender(isFemale);
        // The host activity must implement GenderListener, or this cast throws ClassCastException
        // while the dialog is being created.
        this.listener = (GenderListener) this.activity;
    }

    private void selectGender(boolean isFemale) {
        if (isFemale)
            femaleRadio.setChecked(true);
        else
            maleRadio.setChecked(true);
    }

    private boolean isFemaleChecked() {
        return femaleRadio.isChecked();
    }


    public interface GenderListener{
        void onGenderChanged(int requestId, boolean mbFemale);
    }
}
