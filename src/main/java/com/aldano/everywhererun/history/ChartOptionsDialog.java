/*
 * Shows a modal dialog where the user picks the chart's x axis (time or distance), its y mode
 * (speed or pace) and whether y zoom is on. newInstance packs the current choices into the
 * arguments, and onCreateDialog builds the window and binds the views. bindDialogViews presets the
 * controls from those arguments. When OK is pressed it reads the controls back, hands them to the
 * target fragment through ChartOptionsListener, and dismisses the dialog. The caller must set a
 * target fragment that implements the listener before the dialog is created, because the cast
 * happens during binding.
 */
package com.aldano.everywhererun.history;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.UnitFormatter;

/**
 * Dialog class for displaying Chart options to the user.
 */
public class ChartOptionsDialog extends DialogFragment {
    /**
     * Assigned in onCreateDialog and used as the Context for the unit labels, so it is null until
     * the dialog has been created.
     */
    private Activity activity;
    /**
     * Cast from the target fragment in bindDialogViews, so a target that does not implement
     * ChartOptionsListener fails there with ClassCastException.
     */
    private ChartOptionsListener listener;

    /**
     * Creates the dialog with the current axis choices and zoom setting as arguments.
     */
    public static ChartOptionsDialog newInstance( WorkoutChartFragment.ChartAxisType xChoice, WorkoutChartFragment.ChartMode yChoice, boolean yZoomEnabled) {
        ChartOptionsDialog frag = new ChartOptionsDialog();
        Bundle args = new Bundle();
        // The three keys must match the strings read back in bindDialogViews; the enum values are
        // stored as Serializable.
        args.putSerializable("KEY_BUNDLE_XCHOICE_ID", xChoice );
        args.putSerializable("KEY_BUNDLE_YCHOICE_ID", yChoice );
        args.putBoolean("KEY_BUNDLE_YZOOM_ENABLED_ID", yZoomEnabled);
        frag.setArguments(args);
        return frag;
    }


    /** {@inheritDoc}  */
    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();
        Dialog dialog = new Dialog(activity, R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_chart);
        // Set on the fragment rather than the Dialog, so the DialogFragment carries it over to its
        // dialog; back presses and outside touches then do not close it.
        setCancelable(false);
        // Returning true consumes the search and menu keys so the dialog does not act on them.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH){
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_MENU){ //MENU
                    return true;
                }
            // Every other key, back included, gets default handling, which setCancelable(false)
            // keeps from cancelling.
            return false;
            }
        });

        // Must run after setContentView, because findViewById only finds views in the inflated
        // layout.
        bindDialogViews(dialog);

        return dialog;
    }

    private void bindDialogViews( final Dialog dialog ) {

        final RadioGroup xGroup = dialog.findViewById( R.id.RadioGroupX );
        final RadioGroup yGroup = dialog.findViewById( R.id.RadioGroupY );
        final CheckBox yZoom = dialog.findViewById(R.id.CheckBoxYzoom);

        final RadioButton xTime = dialog.findViewById( R.id.RadioButtonXtime );
        final RadioButton xDistance = dialog.findViewById( R.id.RadioButtonXdistance );
        final RadioButton ySpeed = dialog.findViewById( R.id.RadioButtonYspeed );
        final RadioButton yPace = dialog.findViewById( R.id.RadioButtonYpace );
        final Button okButton = dialog.findViewById( R.id.ButtonOk );

        // Each label gets its unit name from the preferences appended in parentheses after the
        // translated word.
        xDistance.setText( getString( R.string.distance ) + " (" + UnitFormatter.getDistanceUnitName( "PLURAL", activity ) + ")" );
        ySpeed.setText( getString( R.string.speed ) + " (" + UnitFormatter.getPaceOrSpeedPattern( "SPEED", activity ) + ")" );
        yPace.setText( getString( R.string.pace ) + " (" + UnitFormatter.getPaceOrSpeedPattern( "PACE", activity ) + ")" );

        // getArguments() is only filled when the dialog was built through newInstance.
        WorkoutChartFragment.ChartAxisType xChoice = (WorkoutChartFragment.ChartAxisType) getArguments().getSerializable( "KEY_BUNDLE_XCHOICE_ID" );
        WorkoutChartFragment.ChartMode yChoice = (WorkoutChartFragment.ChartMode) getArguments().getSerializable( "KEY_BUNDLE_YCHOICE_ID" );

        boolean checkedBoolean = getArguments().getBoolean("KEY_BUNDLE_YZOOM_ENABLED_ID");
        yZoom.setChecked( checkedBoolean );
        // Any value other than DISTANCE, null included, selects the time button, so one x button
        // is always checked.
        if (xChoice == WorkoutChartFragment.ChartAxisType.DISTANCE)
            xDistance.setChecked( true );
        else
            xTime.setChecked( true );

        // Likewise, anything but PACE selects speed.
        if (yChoice == WorkoutChartFragment.ChartMode.PACE)
            yPace.setChecked( true );
        else
            ySpeed.setChecked( true );

        // The listener is read only here, so the target fragment must be set before the dialog is
        // shown.
        listener = (ChartOptionsListener)getTargetFragment();

        okButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                // These defaults hold if a group reports no checked button (id -1); otherwise the
                // branches below overwrite them.
                WorkoutChartFragment.ChartAxisType newXChoice = WorkoutChartFragment.ChartAxisType.TIME;
                WorkoutChartFragment.ChartMode newYChoice = WorkoutChartFragment.ChartMode.SPEED;

                int id = xGroup.getCheckedRadioButtonId();
                if (id == R.id.RadioButtonXtime)
                    newXChoice = WorkoutChartFragment.ChartAxisType.TIME;
                else if (id == R.id.RadioButtonXdistance)
                    newXChoice = WorkoutChartFragment.ChartAxisType.DISTANCE;

                id = yGroup.getCheckedRadioButtonId();
                if (id == R.id.RadioButtonYspeed)
                    newYChoice = WorkoutChartFragment.ChartMode.SPEED;
                else if (id == R.id.RadioButtonYpace)
                    newYChoice = WorkoutChartFragment.ChartMode.PACE;

                boolean newZoomChoice = yZoom.isChecked();
                // The listener runs before dismiss, so it sees the choices while the dialog is
                // still attached.
                listener.onChartOptionsSelected( newXChoice, newYChoice, newZoomChoice );
                ChartOptionsDialog.this.dismiss();
            }
        } );
    }

    /**
     * Interface for the listener passed to the Chart options dialog.
     */
    public interface ChartOptionsListener {
        public void onChartOptionsSelected(WorkoutChartFragment.ChartAxisType xChoice, WorkoutChartFragment.ChartMode yChoice, boolean yZoom );
    }
}
