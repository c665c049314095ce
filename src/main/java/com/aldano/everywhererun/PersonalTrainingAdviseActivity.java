package com.aldano.everywhererun;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldano.everywhererun.remotetrainer.RemoteTrainerMain;

/**
 * Create the dialog with information
 * about the release
 */
public class PersonalTrainingAdviseActivity extends U4fitActivity {
	private static final String TAG = PersonalTrainingAdviseActivity.class.getSimpleName();
	
    private Button dismissButton;
    private TextView titleView;
    private TextView contentView;
    private ImageView backgroundView;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Modal dialog: touches outside the window do not finish it, and onTouchEvent swallows
		// touches as well.
		this.setFinishOnTouchOutside(false);
		setContentView(R.layout.dialog_activity_whats_new);
        
		titleView = findViewById(R.id.whatsnewTextViewTitle);
        // The empty argument fills the format placeholder in the title string.
        String title = getString(R.string.whatsnew_dialog_activity_title, "");
        this.titleView.setText(title);
        
        String content = getString(R.string.whatsnew_dialog_activity_content_v40);
        contentView = findViewById(R.id.whatsnewTextViewContent);
        // The content string holds HTML markup; the LinkMovementMethod below makes its links
        // clickable.
        contentView.setText(Html.fromHtml(content));
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        

        
        dismissButton = findViewById(R.id.whatsnewButton);
        dismissButton.setText(getString(R.string.whatsnew_dialog_activity_button_message));
        
        
        dismissButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	
            	// commit() writes synchronously, so the flag is stored before the next activity
            	// starts and this advice is not shown again.
            	getSharedPreferences("com.aldano.everywhererun.main_activity_shared_preferences", Context.MODE_PRIVATE).edit().putBoolean("SHOW_PERSONAL_TRAINING_FEATURE", false).commit();

                //Go to the remote trainer activity when the button is clicked
            	Intent intent;
            	intent = new Intent(PersonalTrainingAdviseActivity.this, RemoteTrainerMain.class);
            	
            	startActivity(intent);
            	// Finishes so that Back from the trainer screen does not return to this dialog.
            	finish();
            }
        });
        
        /*
         * Fade out the background image
         */
		backgroundView = findViewById(R.id.imgViewBackground);        
        Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeout);
        backgroundView.startAnimation(myFadeInAnimation);
        // The listener is attached after startAnimation, which still works because the end
        // callback fires later; it hides the view once the fade-out is done.
        myFadeInAnimation.setAnimationListener(new Animation.AnimationListener(){

            @Override
            public void onAnimationEnd(Animation animation) {
                backgroundView.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });

	}


	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //ignore all touch events
        Log.d(TAG, "---> onTouchEvent");
        // Consumes every touch that reaches the activity so it cannot be dismissed by touching.
        return true;
    }  	    
    
}
