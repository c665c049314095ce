/*
 * Asks the user for a heart rate value under a caller-supplied title and reports it, with an id,
 * to whichever of the host activity or the target fragment implements HeartRateListener.
 * newInstance packs the id, title and a default value into the arguments, and setupViews reads
 * them once and captures them in the two button handlers. OK reports the typed number, falling
 * back to the default when it does not parse; Cancel reports the default unchanged. Each handler
 * looks up the listener at click time, shows an error toast if none is found or the callback
 * throws, and then dismisses the dialog.
 */
package com.aldano.everywhererun.history;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.aldano.everywhererun.R;

public class HeartRateDialog extends DialogFragment {

    /**
     * Tag for the debug log line written when no listener is found.
     */
    private static final String TAG = HeartRateDialog.class.getSimpleName();

    /**
     * Kept as a field so getHeartRateValue can read the text as it stands when OK is pressed.
     */
    private EditText editText;

    public interface HeartRateListener {
        void onHeartRateSet(int id, int heartRate);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_history_heart_rate_values);
        setCancelable(false);
        // swallow the menu and search keys
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_MENU)
                        || (keyCode == KeyEvent.KEYCODE_SEARCH)) {
                    return true; // Pretend we processed it
                }
                return false; // Any other keys are still processed as normal
            }
        });
        setupViews(dialog);
        return dialog;
    }

    /**
     * The default is what Cancel reports and what OK falls back to when the typed text does not
     * parse.
     */
    public static HeartRateDialog newInstance(int id, final String title, final int defaultHeartRate) {
        HeartRateDialog dialog = new HeartRateDialog();
        Bundle args = new Bundle();
        args.putInt("KEY_PARAM_ID", id);
        args.putString("KEY_PARAM_TITLE", title);
        args.putInt("KEY_PARAM_DEFAULT_HEART_RATE_VALUE", defaultHeartRate);
        dialog.setArguments(args);
        return dialog;
    }

    private void setupViews(Dialog dialog) {

        final Bundle arguments = getArguments();
        final String title = arguments.getString("KEY_PARAM_TITLE");
        final int id = arguments.getInt("KEY_PARAM_ID");
        final int defaultHeartRate = arguments.getInt("KEY_PARAM_DEFAULT_HEART_RATE_VALUE");
        
        //setup title
        ((TextView) dialog.findViewById(R.id.tvTitle)).setText(title);
        final Button ok = dialog.findViewById(R.id.buttonOk);
        final Button cancel = dialog.findViewById(R.id.buttonCancel);
        editText = dialog.findViewById(R.id.etValues);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                HeartRateListener listener;

                //Get the calling activity or register from target fragment
                if (getActivity() instanceof HeartRateListener) {
                    listener = (HeartRateListener) getActivity();
                } else if (getTargetFragment() instanceof HeartRateListener) {
                    listener = (HeartRateListener) getTargetFragment();
                } else {
                    Log.d(TAG, "The caller must register the listeners");
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_LONG).show();
                    }
                    dismiss();
                    return;
                }

                try {
                    listener.onHeartRateSet(id, getHeartRateValue(defaultHeartRate));
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_LONG).show();
                    }
                }

                dismiss();
            }
        });
        
        cancel.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                
                HeartRateListener listener;

                //Get the calling activity or register from target fragment
                if (getActivity() instanceof HeartRateListener) {
                    listener = (HeartRateListener) getActivity();
                } else if (getTargetFragment() instanceof HeartRateListener) {
                    listener = (HeartRateListener) getTargetFragment();
                } else {
                    Log.d(TAG, "The caller must register the listeners");
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_LONG).show();
                    }
                    dismiss();
                    return;
                }

                try {
                    // Cancel does not read the field; it reports the default so the caller still
                    // receives a value for this id.
                    listener.onHeartRateSet(id, defaultHeartRate);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_LONG).show();
                    }
                }

                dismiss();
            }
        });
    }
    
    private int getHeartRateValue(final int defaultHeartRate) {
        // For example, "72" yields 72, while "", "7 2" or a number beyond int range throws
        // NumberFormatException, and the default is returned after a warning toast.
        int heartRateValue = defaultHeartRate;
        try {
            heartRateValue = Integer.valueOf(editText.getText().toString());
        } catch (NumberFormatException e) {
            // fall back to the default value if the input is not a number
            e.printStackTrace();
            final FragmentActivity fragmentActivity = getActivity();
            if (fragmentActivity != null) {
                Toast.makeText(fragmentActivity, R.string.invalid_fields_warning, Toast.LENGTH_LONG).show();
            } 
        }
        return heartRateValue;
    }
}
