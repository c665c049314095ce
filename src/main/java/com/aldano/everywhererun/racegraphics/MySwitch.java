package com.aldano.everywhererun.racegraphics;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * Slide switch of the lock bar; with toggling disabled a tap leaves it as it is and only a slide
 * of the thumb changes it.
 */
public class MySwitch extends SwitchCompat {

	/**
	 * True by default, so the switch acts as a plain one until the lock bar turns toggling off.
	 */
	private boolean toggleEnabled = true;

	public MySwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void configure() {
		setShowText(false);
		setSplitTrack(false);
	}

	public void setToggleEnabled(boolean toggleEnabled) {
		this.toggleEnabled = toggleEnabled;
	}

	/**
	 * SwitchCompat calls toggle() on a tap; skipping it leaves the state alone, while a drag of
	 * the thumb still sets it directly.
	 */
	@Override
	public void toggle() {
		if (toggleEnabled) {
			super.toggle();
		}
	}
}
