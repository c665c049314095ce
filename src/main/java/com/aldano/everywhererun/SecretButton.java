package com.aldano.everywhererun;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Defines a button with a secret clicking sequence
 */
public class SecretButton extends AppCompatButton {
	/**
	 * Counts consecutive clicks that each come less than 1 second after the previous one.
	 */
	private int clickCount = 0;
	private SecretListener listener;
	
	public interface SecretListener{
		void onSecretUnlocked();
	}
	
	private void notifyListener(){
		if(listener != null){
			listener.onSecretUnlocked();
		}
	}
	
	public SecretButton(final Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setOnClickListener(new OnClickListener() {	
			long lastClickTime  = 0;
			long currentTime = 0;
			
			@Override
			public void onClick(View v) {
				currentTime = System.currentTimeMillis();
				
				// A click 1000 ms or more after the last one resets the count to 0, so the first
				// click of a burst counts as 0.
				if((currentTime - lastClickTime) < 1000){					
					clickCount++;
				}else{
					clickCount = 0;
				}
				
				// Fires on the 10th click in a row: the first click leaves 0 and each following
				// fast click adds one, reaching 9. The button is then disabled for good.
				if(clickCount == 9){
					Toast.makeText(context, "Secret function!!", Toast.LENGTH_LONG).show();
					notifyListener();
					clickCount = 0;
					setEnabled(false);
				}
				
				lastClickTime = currentTime;
			}
		});
	}
	
	public void setListener(SecretListener listener){
		this.listener = listener;
	}
}
