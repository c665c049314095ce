/*
 * Builds a horizontal row entirely in code: a grey title that fills the free width, and a black,
 * larger value beside it on the right. Both are filled from the rowTitle and rowValue XML
 * attributes and can be changed later through the setters.
 */
package com.aldano.everywhererun.history;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldano.everywhererun.R;

/**
 * A clickable form row: a title on the left and the chosen value on the right. The title and an
 * initial value can be given in XML (rowTitle, rowValue).
 */
public class AbstractRowWidget extends LinearLayout {

    private final TextView titleView;
    private final TextView valueView;

    public AbstractRowWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The 12 dp padding is converted to pixels for the screen's density; at density 2.0, for
        // example, it is 24 px on each side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        setClickable(true);

        titleView = new TextView(context);
        titleView.setTextColor(0xFF555555);
        // A zero width with weight 1 lets the title take all the space the value leaves, which
        // pushes the value to the right edge.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        valueView = new TextView(context);
        valueView.setTextColor(0xFF000000);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The TypedArray is recycled in finally so it is released even if reading throws. An
        // attribute missing from the XML gives null, which leaves that text empty.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AbstractRowWidget);
        try {
            titleView.setText(a.getString(R.styleable.AbstractRowWidget_rowTitle));
            valueView.setText(a.getString(R.styleable.AbstractRowWidget_rowValue));
        } finally {
            a.recycle();
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setValue(String value) {
        valueView.setText(value);
    }

    public String getValue() {
        return valueView.getText().toString();
    }
}
