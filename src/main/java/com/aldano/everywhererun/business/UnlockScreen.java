/*
 * Gates a business-flavor app behind a client code: start wraps the intent to resume and opens
 * this activity, and onCreate builds the views and a view model backed by an unlock repository.
 * Either the button or the keyboard's Go action checks that the code is not empty and submits it
 * to the view model. A single LiveData observer reacts to three result types: EmptyResult locks
 * the input, SuccessResult saves the client through BusinessUtils and forwards to the wrapped
 * intent, and ConsumableEvent shows an error message once. Two static clickable spans open an
 * email composer and a store page.
 */
package com.aldano.everywhererun.business;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.aldano.everywhererun.AppFlavor;
import com.aldano.everywhererun.AppUtils;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.header.HeaderBasic;
import com.aldano.everywhererun.ToastHelper;
import com.aldano.everywhererun.business.model.BusinessUnlockResponseDomain;
import com.aldano.everywhererun.business.repository.BusinessUnlockRepository;
import com.aldano.everywhererun.logging.CrashReporter;
import com.aldano.everywhererun.result.ConsumableEvent;
import com.aldano.everywhererun.result.EmptyResult;
import com.aldano.everywhererun.result.SuccessResult;
import com.aldano.everywhererun.ui.common.SnackbarHelper;

import java.lang.ref.WeakReference;

public class UnlockScreen extends U4fitActivity {

    private static final String TAG = UnlockScreen.class.getSimpleName();

    /**
     * Static, so it is shared by every instance; it takes its context from the clicked view rather
     * than keeping a reference to an activity. If no app can send mail, the address is shown in a
     * toast instead.
     */
    private static final ClickableSpan supportEmailSpan = new ClickableSpan() {
        @Override
        public void onClick(View v) {
            final WeakReference<Context> contextWeakReference = new WeakReference<Context>(v.getContext());
            if (contextWeakReference.get() == null) return;

            String supportEmail ="";

            // A flavor check chooses between a fixed address and the string resource.
            if(AppFlavor.isBusinessArdea()){
                supportEmail = "support@partner.example";
            }else{
                supportEmail = contextWeakReference.get().getString(R.string.support_email);
            }

            try {
                AppUtils.sendEmail(supportEmail,
                        "[" + contextWeakReference.get().getString(R.string.app_name) + "]",
                        null,
                        contextWeakReference.get());
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                ToastHelper.showToast(contextWeakReference.get(), supportEmail);
            }
        }
    };

    /**
     * Package-private and static like the email span; it always opens the store page of the U4FIT
     * flavor, whatever flavor is running, and shows a generic error toast if no activity can
     * handle it.
     */
    static final ClickableSpan appStoreSpan = new ClickableSpan() {
        @Override
        public void onClick(View v) {
            final WeakReference<Context> contextWeakReference = new WeakReference<Context>(v.getContext());
            try {
                if (contextWeakReference.get() == null) return;
                AppUtils.openStorePage(AppFlavor.Flavor.U4FIT, contextWeakReference.get());
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                ToastHelper.showToast(contextWeakReference.get(), R.string.error);
            }
        }
    };

    private HeaderBasic header;
    private ViewGroup containerLayout;
    private BusinessUnlockViewModel viewModel;
    private Button requestButton;
    private EditText codeEditText;
    /**
     * The intent carried in as an extra, started once the unlock succeeds.
     */
    private Intent forwardedIntent;

    /**
     * View ids that the header disables and re-enables as a group.
     */
    private Integer[] lockableViewIds;

    public static void start(Context context, Intent intent) {
        Intent unlockScreenIntent = new Intent(context, UnlockScreen.class);
        // This key must match the one onCreate reads the forwarded intent back with.
        unlockScreenIntent.putExtra("FORWARD_INTENT_EXTRA_KEY", intent);
        context.startActivity(unlockScreenIntent);
    }

    //region Setup App Store Message Text
    private void setupAppStoreMessage(TextView storeMsgTextView) {

        final String preStr = getString(R.string.business_unlock_u4fit_app_store_msg);
        final int preStrLen = preStr.length();

        final String appName = getString(R.string.business_unlock_u4fit_app_name_str1);
        final int appNameLen = appName.length();

        final String clickStr = getString(R.string.business_unlock_u4fit_app_store_click_str2);
        final int clickStrLen = clickStr.length();

        SpannableStringBuilder ssb = new SpannableStringBuilder()
                .append(preStr)
                .append(appName)
                .append(clickStr);
        // The text is preStr, appName and clickStr joined in that order, so offsets are running
        // sums of the lengths. For example, lengths 10, 6 and 5 give a bold span from 10 to 14,
        // then a clickable span and a bold span from 16 to 21.
        ssb.setSpan(new StyleSpan(Typeface.BOLD), preStrLen, preStrLen + appNameLen - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(appStoreSpan, preStrLen + appNameLen, preStrLen + appNameLen + clickStrLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), preStrLen + appNameLen, preStrLen + appNameLen + clickStrLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        storeMsgTextView.setText(ssb);
        // Without LinkMovementMethod the TextView does not pass touches on to the ClickableSpan.
        storeMsgTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }
    //endregion


    //region Lock Views
    private void lockViews(){
        // The button and edit text are also disabled directly, on top of the header's id-based
        // disabling.
        header.disableViews(this, containerLayout, lockableViewIds);
        requestButton.setEnabled(false);
        codeEditText.setEnabled(false);
    }
    //endregion

    //region Unlock Views
    private void unlockViews(){
        header.enableViews(this, containerLayout, lockableViewIds);
        requestButton.setEnabled(true);
        codeEditText.setEnabled(true);
    }
    //endregion

    //region View Model Observation
    private void observeOutput(){
        // Bound to the activity's lifecycle, so results are only delivered while it is started.
        viewModel.getOutputLiveData().observe(this, output ->{
            // A null output is logged and ignored, leaving the views in whatever state they are
            // in.
            if(output == null){
                Log.e(TAG, "Response is null. Cannot proceed.");
                return;
            }

            if(output instanceof EmptyResult){
                lockViews();
            }

            if(output instanceof SuccessResult){
                unlockViews();

                BusinessUnlockResponseDomain response =
                        (BusinessUnlockResponseDomain) ((SuccessResult) output).getPayload();

                // The client is saved before the forwarded intent starts, so the next screen sees
                // the affiliation as enabled.
                BusinessUtils.saveBusinessClient(response.getCode(), BusinessUtils.AffiliationStatus.ENABLED, response.getName());

                // Finishing first keeps this screen off the back stack once the forwarded activity
                // opens.
                finish();
                startActivity(forwardedIntent);
            }

            if(output instanceof ConsumableEvent){
                unlockViews();

                AppUtils.hideKeyboard(codeEditText, this);

                ConsumableEvent failure = (ConsumableEvent) output;
                // The event is consumed only once, so a LiveData that delivers the same value
                // again does not show the snackbar a second time. Its payload is an Integer string
                // resource id.
                if(!failure.isConsumed()) {
                    final int errorMsgResId = (Integer) failure.consume();
                    SnackbarHelper.showSnackbar(this, containerLayout, errorMsgResId, R.color.white, -1);
                }
            }
        });
    }
    //endregion

    //region On Create
    @Override
    @SuppressLint("ResourceType")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Guards against launching outside a business flavor, matching the flavor checks in
        // BusinessUtils.
        if(!AppFlavor.isAnyBusiness()){
            throw new IllegalStateException(
                    UnlockScreen.class.getSimpleName() +
                            " cannot be invoked with flavor " + AppFlavor.getCurrentFlavorName()
            );
        }

        setContentView(R.layout.business_unlock_screen);

        try {
            // A missing extras bundle raises an exception here; the early return then skips all
            // remaining setup, including the view model and listeners.
            this.forwardedIntent = getIntent().getExtras().getParcelable("FORWARD_INTENT_EXTRA_KEY");
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.logError("Cannot retrieve the forwarded intent", e);
            SnackbarHelper.showSnackbar(this, containerLayout, R.string.error, R.color.white, -1);

            return;
        }

        final MainApplication app = MainApplication.getInstance();
        final BusinessUnlockRepository repository = new BusinessUnlockRepository(app);
        // The factory supplies the application and repository, and ViewModelProvider keeps the
        // same view model across configuration changes.
        this.viewModel = new ViewModelProvider(
                this,
                new BusinessUnlockViewModelFactory(app, repository)
        ).get(BusinessUnlockViewModel.class);

        header = findViewById(R.id.header);
        header.setBackButtonVisibility(View.GONE);
        containerLayout = findViewById(R.id.containerLayout);

        // These views are locked and unlocked together around each request.
        lockableViewIds = new Integer[]{R.id.requestBtn, R.id.codeEditText, R.id.contactsTv, R.id.u4fitAppStoreMsgTv};

        TextView contactsTextView = findViewById(R.id.contactsTv);
        setupContactsText(contactsTextView);

        TextView alertTextView = findViewById(R.id.alertTv);
        String alertText = getString(R.string.business_unlock_alert_msg);
        alertTextView.setText(AppUtils.fromHtml(alertText));

        TextView storeMsgTextView = findViewById(R.id.u4fitAppStoreMsgTv);
        setupAppStoreMessage(storeMsgTextView);

        requestButton = findViewById(R.id.requestBtn);

        // The listener reads codeEditText when it is clicked; the field is assigned a few lines
        // below, before any click can happen.
        requestButton.setOnClickListener(view -> {
            String code = codeEditText.getText().toString();
            // validateCode returns true for an invalid code, so the code is submitted only when
            // the result is false.
            boolean invalid = validateCode(code);
            if(!invalid) {
                viewModel.submitUnlockCode(code);
                AppUtils.hideKeyboard(codeEditText, this);
            }
        });

        codeEditText = findViewById(R.id.codeEditText);
        codeEditText.setOnEditorActionListener((textView, actionId, event) -> {
            // Only the Go action is handled and consumed; returning false for other actions leaves
            // them to the default handling.
            if(actionId == EditorInfo.IME_ACTION_GO) {
                String code = codeEditText.getText().toString();
                boolean invalid = validateCode(code);
                if(!invalid) {
                    viewModel.submitUnlockCode(code);
                    AppUtils.hideKeyboard(codeEditText, this);
                }
                return true;
            }

            return false;
        });

        observeOutput();
    }
    //endregion

    //region On Destroy
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // header stays null if onCreate returned early, and in that case there is nothing to
        // re-enable.
        if (header != null) {
            header.enableViews(this, containerLayout, lockableViewIds);
        }
    }
    //endregion

    //region Code Validation
    @SuppressLint("ResourceType")
    private boolean validateCode(String code) {
        // An empty or null code shows a snackbar and returns true, which here means invalid.
        if(TextUtils.isEmpty(code)){
            SnackbarHelper.showSnackbar(this, containerLayout, R.string.business_unlock_empty_code, R.color.white, -1);
            return  true;
        }

        return false;
    }
    //endregion

    //region Set Up Mail Hyperlink
    private void setupContactsText(TextView contactsTextView) {
        final String preStr = getString(R.string.business_unlock_contacts_str1);
        final int len = preStr.length();

        final String postStr = getString(R.string.business_unlock_contacts_str2);
        final int postLen = postStr.length();

        SpannableStringBuilder ssb = new SpannableStringBuilder()
                .append(preStr)
                .append(postStr);
        // The whole text is bold, while only the postStr range, from len to len + postLen, opens
        // the email composer.
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, len + postLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(supportEmailSpan, len, len + postLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        contactsTextView.setText(ssb);
        contactsTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }
    //endregion
}
