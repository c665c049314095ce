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
 * A dialog that informs the user that the resources are not installed.
 *
 */
public class TtsResourcesNotInstalledDialog extends DialogFragment {

	private final static String TAG = TtsResourcesNotInstalledDialog.class.getSimpleName();

	/**
	 * Listener interface for the result.
	 */
	public interface NotInstalledDialogListener {
		void onConfirm(int id, Bundle extraBundle);
	}


	/**
	 * A newInstance builder method
	 * 
	 * @param title The title of the dialog that is being presented.
	 * @param id An integer representing the id of the dialog.
	 * @param extraBundle Any extra element required by the caller.
	 */
	public static TtsResourcesNotInstalledDialog newInstance(String title, int id, Bundle extraBundle) {
		// Same argument layout as the confirm dialog; only a single OK callback is offered.
		TtsResourcesNotInstalledDialog newDialog = new TtsResourcesNotInstalledDialog();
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

      // Requires creation through newInstance, otherwise getArguments() is null.
      String title = getArguments().getString("KEY_PARAM_TITLE");
      final int id = getArguments().getInt("KEY_PARAM_ID");

      Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(R.layout.dialog_tts_resources_not_istalled_by_user);
      
      // Get buttons and layout
  	  TextView txt = dialog.findViewById(R.id.dialog_question);
      Button btnOk = dialog.findViewById(R.id.Button01);
       
	  txt.setVisibility(View.VISIBLE);
	  btnOk.setText(R.string.ok);
	  
	  // Consume the SEARCH and MENU keys
      dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // SEARCH and MENU are swallowed; other keys keep their default handling.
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
	 * Runs after setContentView, so the OK button and question text can be found here.
	 */
	protected void setupDialog(Dialog dialog, String title, final int id) {
		
		 // Get buttons and layout
	  	 TextView txt = dialog.findViewById(R.id.dialog_question);
	     Button btnOk = dialog.findViewById(R.id.Button01);
	     
	     // Setup the values
	     txt.setText(title);
	     
	     // Make the dialog not cancellable
	     this.setCancelable(false);
	     
	     final Bundle extraBundle = (Bundle) getArguments().getBundle("KEY_EXTRA_BUNDLE_ID");
	     
	     // Button ok
	     btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					
					// Consume the event
					NotInstalledDialogListener listener = null;
					
					// The activity is asked first, the target fragment second; with neither, an
					// error toast appears and the dialog closes.
					if (getActivity() instanceof NotInstalledDialogListener) {
						listener = (NotInstalledDialogListener) getActivity();
					} else {
						if (getTargetFragment() instanceof NotInstalledDialogListener) {
							listener = (NotInstalledDialogListener) getTargetFragment();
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
					
					// Exceptions from the callback are shown as a toast and the dialog is
					// dismissed either way.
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
	     
		}
	
}
