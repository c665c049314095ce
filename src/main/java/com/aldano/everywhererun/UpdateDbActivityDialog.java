package com.aldano.everywhererun;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldano.everywhererun.service.UpdateDbIntentService;

public class UpdateDbActivityDialog extends U4fitActivity implements UpdateDbResultReceiver.ResultListener {
    /**
     * Intent extra key under which the ResultReceiver is passed to UpdateDbIntentService.
     */
    public static final String EXTRA_RECEIVER = UpdateDbActivityDialog.class.getName()+"receiver";

    private UpdateDbResultReceiver resultReceiver;

    private ProgressBar progressBar;
    private TextView infoText;

    private void applyPadding(TextView view){
        //Padding size in density independent pixels
        final int dpPaddingSize = 24;
        int pxPaddingSize = AppUtils.dpToPx(dpPaddingSize, MainApplication.getContext());
        view.setPadding(pxPaddingSize, pxPaddingSize, pxPaddingSize, pxPaddingSize);
    }

    @Override
    public void onUpdateResult(int resultCode, Bundle resultData) {
        progressBar.setVisibility(View.GONE);

        // 1 and 3 mean failure and 2 means success; any other code only hides the progress bar.
        switch (resultCode) {
            case 1:
            case 3:
                //The database update failed
                infoText.setMovementMethod(LinkMovementMethod.getInstance());
                infoText.setText(Html.fromHtml(getString(R.string.updatedb_failed)));
                applyPadding(infoText);
                break;

            case 2:
                //The database was updated
                setResult(RESULT_OK);
                // RESULT_OK tells the caller the update finished; on failure the dialog stays open
                // showing a message.
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setFinishOnTouchOutside(false);
        setContentView(R.layout.dialog_activity_db_upgrade);

        progressBar = findViewById(R.id.updateDbProgressBar);
        infoText = findViewById(R.id.infoprogressText);

        // Handler is created on the main thread, so results are delivered on the UI thread.
        resultReceiver = new UpdateDbResultReceiver(new Handler());
        resultReceiver.setListener(this);

        //Check if the activity requires an action before continuing with the db update process
        String action = getIntent().getAction();
        // The caller sends this action when the version lookup failed; in that case the update
        // service is not started at all.
        if(action != null && action.equals("ERROR_RETRIEVING_DATABASE_VERSION")){
            //Do not allow the task to continue and show error message
            progressBar.setVisibility(View.GONE);
            infoText.setMovementMethod(LinkMovementMethod.getInstance());
            infoText.setText(Html.fromHtml(getString(R.string.updatedb_failed)));
            applyPadding(infoText);

        }else{
            //Start updating the database
            Intent dBUpdate = new Intent(UpdateDbActivityDialog.this,
                    UpdateDbIntentService.class);
            dBUpdate.putExtra(UpdateDbActivityDialog.EXTRA_RECEIVER, resultReceiver);
            startService(dBUpdate);
        }
    }

    @Override
    protected void onDestroy() {
        if(resultReceiver != null){
            resultReceiver.setListener(null);
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Override existing onKeyDown listener to disable
        // all hardware buttons

        // Disable back button
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //ignore all touch events
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detached while paused so the UI is not touched. A result that arrives while paused is
        // dropped and not replayed on resume.
        resultReceiver.setListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resultReceiver.setListener(this);
    }


}
