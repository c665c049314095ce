package com.aldano.everywhererun.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.aldano.everywhererun.R;

public class SimpleInfoDialogFragment extends DialogFragment {
    public static final String TAG = SimpleInfoDialogFragment.class.getSimpleName();

    private static final String KEY_EXTRA_PARAM_TEXT = "KEY_EXTRA_PARAM_TEXT";
    private static final String KEY_EXTRA_PARAM_ID = "KEY_EXTRA_PARAM_ID";
    private static final String KEY_EXTRA_PARAM_BUNDLE = "KEY_EXTRA_PARAM_BUNDLE";
    private static final String KEY_EXTRA_PARAM_CANCELABLE = "KEY_EXTRA_PARAM_CANCELABLE";
    private static final String KEY_EXTRA_PARAM_TITLE = "KEY_EXTRA_PARAM_TITLE";
    private static final String KEY_EXTRA_PARAM_BUTTON_TEXT = "KEY_EXTRA_PARAM_BUTTON_TEXT";

    private Button confirmButton;
    private DismissListener dismissListener;

    /**
     * Creates a new instance of SimpleInfoDialogFragment
     *
     * @param text   The info text
     * @param bundle Bundle extras passed directly to the activity callback
     *
     * @param isCancellable Whether the dialog would be dismissed when the tap outside.
     *
     * @return A new instance of the dialog
     */
    public static SimpleInfoDialogFragment newInstance(int id, String title, String text, String buttonText, Bundle bundle, boolean isCancellable) {
        SimpleInfoDialogFragment dialog = new SimpleInfoDialogFragment();

        Bundle args = new Bundle();

        args.putString(KEY_EXTRA_PARAM_TEXT, text);
        args.putInt(KEY_EXTRA_PARAM_ID, id);
        args.putBundle(KEY_EXTRA_PARAM_BUNDLE, bundle);
        args.putBoolean(KEY_EXTRA_PARAM_CANCELABLE, isCancellable);
        args.putString(KEY_EXTRA_PARAM_TITLE, title);
        args.putString(KEY_EXTRA_PARAM_BUTTON_TEXT, buttonText);


        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        // These are the numeric values of KeyEvent.KEYCODE_MENU and KeyEvent.KEYCODE_SEARCH.
        final int MENU_KEY_CODE = 82;
        final int SEARCH_KEY_CODE = 84;

        // Removes the Dialog's Title Bar
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Sets the Dialog's content view
        dialog.setContentView(R.layout.dialog_simple_info);

        String title;


        // Get the id of the caller
        int id = getArguments().getInt(KEY_EXTRA_PARAM_ID);


        // Set title and content
        title = getArguments().getString(KEY_EXTRA_PARAM_TITLE);
        String text = getArguments().getString(KEY_EXTRA_PARAM_TEXT);
        // The text is applied whenever it is non-empty; the title is applied only when both are
        // non-empty, otherwise the default title layout is shown instead.
        if (!TextUtils.isEmpty(text)) {
            TextView tvMessage = dialog.findViewById(R.id.dialogText);
            tvMessage.setText(text);
        }
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(text)) {
            TextView tvTitle = ((TextView) dialog.findViewById(R.id.dialogTitle));
            tvTitle.setText(title);
        } else {
            LinearLayout titleLayout = dialog.findViewById(R.id.dialogDefaultTitleLayout);
            titleLayout.setVisibility(View.VISIBLE);
        }


        // When false, back and outside taps do not close the dialog, so only the confirm button
        // does.
        boolean isCancelable = getArguments().getBoolean(KEY_EXTRA_PARAM_CANCELABLE);

        setCancelable(isCancelable);

        // Gets the first button of the dialog and bind the listener to it
        confirmButton = dialog.findViewById(R.id.Button01);

        String buttonText = getArguments().getString(KEY_EXTRA_PARAM_BUTTON_TEXT);
        // An empty button text keeps the label from the layout.
        if (!TextUtils.isEmpty(buttonText))
            confirmButton.setText(buttonText);


        // Consume the menu and search key presses
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == MENU_KEY_CODE) {
                    return true; // Pretend we processed it
                }
                //Dim the search keys
                else if (keyCode == SEARCH_KEY_CODE) {
                    return true; // Pretend we processed it
                }

                return false; // Any other keys are still processed as normal
            }
        });


        // let's bind them to the activity callbacks.
        bindButtons(id, dialog);

        return dialog;
    }


    /**
     * Fires on every dismissal path: button click, back, outside tap or programmatic dismiss.
     */
    @Override
    public void onDismiss(DialogInterface di) {
        super.onDismiss(di);

        // The listener is only assigned in bindButtons, so it is null unless the activity or
        // target fragment implements DismissListener.
        if (dismissListener != null)
            dismissListener.onDismissed();

    }

    public interface DismissListener {
        void onDismissed();
    }

    /**
     * Callback for the dialog's button.
     */
    public interface OnButtonClickListener {
        /**
         * Method called when the user tap the confirmButton
         *
         * @param id     used to distinguish the caller of the dialog
         * @param bundle passed directly to the activity callback
         */
        void onButtonClicked(int id, Bundle bundle);
    }

    /**
     * Bind buttons action to Activity/Target method callbacks
     *
     * @param id used to distinguish the caller of the dialog
     */
    private void bindButtons(final int id, final Dialog dialog) {
        final Bundle bundle = getArguments().getBundle(KEY_EXTRA_PARAM_BUNDLE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                OnButtonClickListener listener;

                // The activity takes priority over the target fragment when both implement the
                // callback.
                if (getActivity() instanceof OnButtonClickListener) {
                    listener = (OnButtonClickListener) getActivity();
                } else if (getTargetFragment() instanceof OnButtonClickListener) {
                    listener = (OnButtonClickListener) getTargetFragment();
                } else {
                    // Without a registered listener the click just closes the dialog.
                    Log.d(TAG, "The caller must register the listeners");
                    getActivity();
                    dismiss();
                    return;
                }
                // A throwing callback is only printed, so the dialog is still dismissed
                // afterwards.
                try {
                    listener.onButtonClicked(id, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                    getActivity();
                }

                dismiss();
            }
        });

        // Resolved once when the dialog is created, not on each dismissal; the activity wins over
        // the target fragment.
        if (getActivity() instanceof DismissListener) {
            dismissListener = (DismissListener) getActivity();
        } else if (getTargetFragment() instanceof DismissListener) {
            dismissListener = (DismissListener) getTargetFragment();
        }
    }


}
