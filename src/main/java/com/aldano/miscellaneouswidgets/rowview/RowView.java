/*
 * Builds a layout that shows a title and a value, each in its own TextView, and styles both from
 * XML attributes. The constructor inflates the child layout, finds the two views, reads size,
 * color and text for each from the attributes, and then applies them. After construction, the
 * public setters change only the text, while size and color keep their initial values.
 */
package com.aldano.miscellaneouswidgets.rowview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import misc.widgets.res.ColorIds;
import app.resources2.LayoutIds;
import app.resources2.StyleableIds;
import app.resources2.ViewIds;

/**
 * A row showing a title and a value
 */
public class RowView extends RelativeLayout {

	private int titleTextColor;

	private float titleTextSize;

	private String titleText;

	private int valueTextColor;

	private float valueTextSize;

	private String valueText;

	private TextView titleView;

	private TextView valueView;

	public RowView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Inflate this view
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated children to this RelativeLayout, so it
		// must run before the findViewById calls below.
		inflater.inflate(LayoutIds.layoutId, this);

		// Find the 2 TextViews
		titleView = findViewById(ViewIds.primaryViewId);
		valueView = findViewById(ViewIds.secondaryViewId);

		// Read the styled attributes (<declare-styleable), default must be passed if not defined in XML
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.styleIds, 0, 0);
		try {
			// getDimension gives pixels, which is why applyAttributes uses COMPLEX_UNIT_PX, and
			// the defaults 14 and 16 are applied as pixel sizes too.
			titleTextSize = a.getDimension(StyleableIds.indexOne, 14);
			titleTextColor = a.getColor(StyleableIds.indexZero, ContextCompat.getColor(context, ColorIds.titleColor));
			titleText = a.getString(StyleableIds.indexTwo);
			valueTextSize = a.getDimension(StyleableIds.indexFour, 16);
			valueTextColor = a.getColor(StyleableIds.indexThree, ContextCompat.getColor(context, ColorIds.lineColor));
			valueText = a.getString(StyleableIds.indexFive);
		} finally {
			a.recycle();
		}
		applyAttributes();
	}

	/**
	 * Applies all attributes
	 */
	private void applyAttributes() {
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		titleView.setTextColor(titleTextColor);
		// getString returns null when the attribute is absent, so an empty string is shown in that
		// case.
		if (titleText != null) {
			titleView.setText(titleText);
		} else {
			titleView.setText("");
		}
		valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);
		valueView.setTextColor(valueTextColor);
		if (valueText != null) {
			valueView.setText(valueText);
		} else {
			valueView.setText("");
		}
	}

	public void setValueText(CharSequence text) {
		valueView.setText(text);
	}

	public void setTitleText(CharSequence text) {
		titleView.setText(text);
	}
}
