/*
 * Preference row that shows a title, a seek bar and the current number, and uses the bar to set
 * the system notification stream volume. The view is built in code on each onCreateView, starting
 * from SettingsTTS.getSynthesizerVolume and ranging up to the stream maximum. Each progress change
 * is offered to the change listener. If it is accepted, the stream is stepped to match, the label
 * is updated and the value is saved under the preference key; if it is rejected, the bar goes back
 * to the last accepted value.
 */
package com.aldano.everywhererun.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldano.everywhererun.R;

public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

	private TextView valueText;
	/**
	 * Last accepted value, used to restore the bar after a rejection; before each adjustment it is
	 * read again from the stream.
	 */
	private float currentVolume;				// notification stream volume
	/**
	 * Upper bound of the seek bar, read again from AudioManager each time the view is created.
	 */
	private int maxVolume;						// notification stream volume

	private void persistVolume(int value) {

		SharedPreferences.Editor editor = this.getEditor();
		editor.putInt(this.getKey(), value);
		// The log line is written only when the commit succeeds.
		if (editor.commit())
			Log.i("SeekBarPreference", "SeekBar update volume: " + SettingsTTS.getSynthesizerVolume(getContext()));
	}

	public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {

		Context _context = parent.getContext();
		AudioManager audioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);

		currentVolume = SettingsTTS.getSynthesizerVolume(_context);

		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);

		LinearLayout.LayoutParams tvParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		tvParams.gravity = Gravity.LEFT;
		tvParams.weight = 10;

		LinearLayout.LayoutParams sbParams = new LayoutParams(
				100,
				LayoutParams.WRAP_CONTENT);
		sbParams.gravity = Gravity.RIGHT;

		LinearLayout.LayoutParams paramsValues = new LayoutParams(
				30,
				LayoutParams.WRAP_CONTENT);
		paramsValues.gravity = Gravity.CENTER;

		LinearLayout layout = new LinearLayout(getContext());
		layout.setPadding(15, 15, 10, 20);
		layout.setOrientation(LinearLayout.HORIZONTAL);

		TextView mytv = new TextView(getContext());
		mytv.setText(getTitle());
		mytv.setTextAppearance(getContext(), R.style.MyTextAppearanceLarge);
		mytv.setGravity(Gravity.LEFT);
		mytv.setLayoutParams(tvParams);

		SeekBar sbar = new SeekBar(getContext());
		sbar.setMax(maxVolume);
		// The float is truncated to an int for the bar's progress.
		sbar.setProgress((int) currentVolume);
		sbar.setLayoutParams(sbParams);
		sbar.setOnSeekBarChangeListener(this);
		sbar.setBackgroundColor(android.R.color.primary_text_dark);

		valueText = new TextView(getContext());
		valueText.setLayoutParams(paramsValues);
		valueText.setPadding(2, 5, 0, 0);
		valueText.setTextAppearance(getContext(), R.style.MyTextAppearanceSmall);
		// Adding "" turns the progress int into its decimal text for the label.
		valueText.setText(sbar.getProgress() + "");

		layout.addView(mytv);
		layout.addView(sbar);
		layout.addView(valueText);
		layout.setId(android.R.id.widget_frame);
		return layout;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// notifyChanged asks the preference hierarchy to rebind this row once the user stops
		// dragging.
		notifyChanged();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		int newValue = 0;

		newValue = Math.round((float) progress / 1) * 1;

		// Change rejected, revert to the previous value
		if (!callChangeListener(newValue)) {
			// If the value differs, setProgress calls this listener again, with fromUser false.
			seekBar.setProgress((int) currentVolume);
			return;
		}

		//Change the notification stream volume
		AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		// Step the volume up or down one step at a time until it reaches the new value
		if (currentVolume < newValue) {
			// For example, with the stream at 3 and newValue at 6, the loop makes three
			// ADJUST_RAISE calls, and each plays a sound because of FLAG_PLAY_SOUND.
			for (int i = 0; i < (newValue - currentVolume); i++) {
				audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
			}
		} else if (currentVolume > newValue) {
			for (int i = 0; i < (currentVolume - newValue); i++) {
				audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
			}
		} else {
			// Equal values still make one ADJUST_SAME call, which plays the feedback sound without
			// changing the level.
			audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_SAME, AudioManager.FLAG_PLAY_SOUND);
		}

		//Update progress
		seekBar.setProgress(newValue);
		seekBar.setBackgroundColor(android.R.color.primary_text_dark);
		//Update current value to the new approved value
		currentVolume = newValue;
		//Change View text
		valueText.setText(newValue + "");
		// Saving after the audio change stores the same value the bar and label now show.
		persistVolume(newValue);
	}
}
