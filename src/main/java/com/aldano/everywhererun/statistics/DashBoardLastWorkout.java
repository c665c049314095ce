package com.aldano.everywhererun.statistics;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A custom view that shows the statistics of the last workout.
 */
public class DashBoardLastWorkout extends AppCompatTextView {

	/**
	 * Only passes the context and attributes through, so the view can be declared in layout XML;
	 * it sets no text of its own.
	 */
	public DashBoardLastWorkout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

}
