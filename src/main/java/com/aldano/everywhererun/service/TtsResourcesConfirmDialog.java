package com.aldano.everywhererun.service;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.aldano.everywhererun.R;

/**
 * A confirmation dialog with an OK and a cancel button, used by the TTS resources checker.
 *
 */
public class TtsResourcesConfirmDialog extends DialogFragment {

	private final static String TAG = TtsResourcesConfirmDialog.class.getSimpleName();

	/**
	 * Listener interface for the result.
	 */
	public interface ConfirmDialogListener {
		/**
		 * Called with the id given to newInstance, so one listener can tell several dialogs apart.
		 */
		void onConfirm(int id, Bundle extraBundle);
		void onCancel(int id, Bundle extraBundle);
	}


	/**
	 * A newInstance builder method
	 * 
	 * @param title The title of the dialog that is being presented.
	 * @param id An integer representing the id of the dialog.
	 * @param extraBundle Any extra element required by the caller.
	 */
	public static TtsResourcesConfirmDialog newInstance(String title, int id, Bundle extraBundle) {
		// Every value travels in the arguments bundle rather than in fields, so title, id and
		// extras come back after the fragment is recreated. A null extraBundle is stored as-is and
		// later handed to the listener unchanged.
		TtsResourcesConfirmDialog newDialog = new TtsResourcesConfirmDialog();
		Bundle args = new Bundle();
		args.putString("KEY_PARAM_TITLE", title);
		args.putInt("KEY_PARAM_ID", id);
		args.putBundle("KEY_EXTRA_BUNDLE_ID", extraBundle);
		newDialog.setArguments(args);
		return newDialog;
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
      super.onCreateDialog(savedInstanceState);

      // getArguments() is only non-null when the dialog was built through newInstance; a direct
      // constructor call makes this throw.
      String title = getArguments().getString("KEY_PARAM_TITLE");
      final int id = getArguments().getInt("KEY_PARAM_ID");

      // The dialog is built by hand instead of using the base class result, so the theme and
      // layout come only from these resources.
      Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(R.layout.dialog_tts_resources_checker_confirm);
      
      // Get buttons and layout
  	  TextView txt = dialog.findViewById(R.id.dialog_question);
      Button btnOk = dialog.findViewById(R.id.Button01);
      Button btnNo = dialog.findViewById(R.id.Button02);
       
	  txt.setVisibility(View.VISIBLE);
	  btnOk.setText(R.string.ok);
	  btnNo.setText(R.string.cancel);
	  
	  // Consume the SEARCH and MENU keys
      dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Returning true consumes the key; every other key, BACK included, falls through
                // to the default handling.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return keyCode == KeyEvent.KEYCODE_MENU;
            }
       });
       
       setupDialog(dialog, title, id);
       return dialog;
	}
	
	
	/**
	 * Called from onCreateDialog after the content view is set, so the views looked up here
	 * already exist.
	 */
	protected void setupDialog(Dialog dialog, String title, final int id) {
		
		 // Get buttons and layout
	  	 TextView txt = dialog.findViewById(R.id.dialog_question);
	     Button btnOk = dialog.findViewById(R.id.Button01);
	     Button btnNo = dialog.findViewById(R.id.Button02);
	     
	     // Setup the values
	     txt.setText(title);
	     
	     // Make the dialog not cancellable
	     this.setCancelable(false);
	     
	     // Read once and captured by both click handlers; each callback gets the same bundle
	     // instance.
	     final Bundle extraBundle = (Bundle) getArguments().getBundle("KEY_EXTRA_BUNDLE_ID");
	     
	     // Button ok
	     btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					
					// Consume the event
					ConfirmDialogListener listener = null;
					
					// The host activity wins over the target fragment when both implement the
					// listener.
					if (getActivity() instanceof ConfirmDialogListener) {
						listener = (ConfirmDialogListener) getActivity();
					} else {
						if (getTargetFragment() instanceof ConfirmDialogListener) {
							listener = (ConfirmDialogListener) getTargetFragment();
						} else {
							Log.d(TAG, "The caller must register the listeners");
							/** Display the error to the user **/
							if (getActivity() != null) {
								Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_LONG).show();
							}

							// With no listener the dialog still closes, so the user is never left
							// on a dialog whose buttons do nothing.
							dismiss();
							return;
						}
					}
					
					// A failing callback is caught so the dialog is still dismissed below and the
					// error shown instead of crashing.
					try {
						listener.onConfirm(id, extraBundle);
					} catch (Exception e) {
						e.printStackTrace();
						if (getActivity() != null) {
							Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_LONG).show();
						}
					}
					dismiss();
			     }
				});
	     // Button no
	     btnNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Consume the event
					ConfirmDialogListener listener = null;
					
					// Same lookup order as the OK button: the activity first, then the target
					// fragment.
					if (getActivity() instanceof ConfirmDialogListener) {
						listener = (ConfirmDialogListener) getActivity();
					} else {
						if (getTargetFragment() instanceof ConfirmDialogListener) {
							listener = (ConfirmDialogListener) getTargetFragment();
						} else {
							Log.d(TAG, "The caller must register the listeners");
							/** Display the error to the user **/
							if (getActivity() != null) {
								Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_LONG).show();
							}

							dismiss();
							return;
						}
					}
					
					try {
						listener.onCancel(id, extraBundle);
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
	
}
