/*
 * Lets the user step through an array of strings with next and previous buttons and shows the
 * current one in a value text. setIndex changes the index and text and can notify listeners; the
 * click listeners and setValues both go through it. Text color, size and a starting display string
 * come from layout attributes. That starting string stays shown until setValues or setIndex
 * replaces it.
 */
package com.aldano.selectnumberwidgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aldano.numberwidgets.ColorIds;
import com.aldano.numberwidgets.NumberWidgetIds;
import com.aldano.numberwidgets.NumberWidgetLayouts;
import com.aldano.numberwidgets.StyleableIds;

import java.util.ArrayList;
import java.util.List;

public class SelectStringWidget extends LinearLayout {

    private final static String TAG = SelectStringWidget.class.getSimpleName();

    private TextView nextButton;
    private TextView prevButton;
    private TextView valueText;

    private String[] values;
    private int index = 0;

    private List<StringListener> listeners = new ArrayList<>();

    public interface StringListener {
        void onValueChanged(String value);
    }

    public SelectStringWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(NumberWidgetLayouts.selectLayoutId, this);

        nextButton = findViewById(NumberWidgetIds.plusButtonId);
        prevButton = findViewById(NumberWidgetIds.minusButtonId);
        valueText = findViewById(NumberWidgetIds.timeTextId);

        nextButton.setOnClickListener(nextListener);
        prevButton.setOnClickListener(prevListener);
        // A one-element array keeps index 0 in range for setIndex before setValues is called; its
        // only entry is null.
        values = new String[1];
        index = 0;

        final TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.selectStringIds, 0, 0);
        int textColor;
        String valueString;
        int textSize;
        try {
            textColor = ta.getColor(StyleableIds.selectTextColor, ContextCompat.getColor(context, ColorIds.textColor));
            // The size defaults to 30 and is applied in dip units by setTextSize.
            textSize = ta.getInteger(StyleableIds.selectTextSize, 30);
            valueString = ta.getString(StyleableIds.selectValue);
        } finally {
            ta.recycle();
        }

        if (valueString == null) {
            // Shown only as text and not added to values, so getIndex stays 0 and getValueText
            // returns this string until values are set.
            valueString = "1h 00m";
        }

        setValueColor(textColor);
        setTextSize(textSize);
        setValueText(valueString);
    }

    private void setValueColor(int color) {
        valueText.setTextColor(color);
    }

    /**
     * Resets the index to 0 and shows the first entry. Null or empty input is replaced with a
     * one-element array holding null, so setIndex(0) stays in range.
     */
    public void setValues(String[] values, boolean notify) {
        this.values = values;
        index = 0;

        if (values == null || values.length == 0) {
            Log.d(TAG, "numbers == null or length == 0");
            this.values = new String[1];
        }
        setIndex(index, notify);
    }

    private void setValueText(String valueText) {
        this.valueText.setText(valueText);
    }

    public int getIndex() {
        return index;
    }

    /**
     * Applies the same dip size to both buttons and the value text.
     */
    public void setTextSize(int size) {
        prevButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public String getValueText() {
        return valueText.getText().toString();
    }

    /**
     * Rejects an index outside values with IndexOutOfBoundsException before changing anything;
     * pass notify as false to change the shown value without calling listeners.
     */
    public void setIndex(int index, boolean notify) {
        if (index < 0 || index >= this.values.length) {
            throw new IndexOutOfBoundsException();
        }
        this.index = index;
        valueText.setText(this.values[index]);
        if (notify) {
            notifyListeners(this.values[index]);
        }
    }

    private void notifyListeners(String value) {
        for (StringListener listener : listeners) {
            listener.onValueChanged(value);
        }
    }

    /**
     * contains uses equals, so adding the same listener twice registers it once.
     */
    public void addListener(StringListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private OnClickListener nextListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stops at the last entry with no wraparound; the index is moved first, and setIndex
            // then shows that entry and notifies listeners.
            if (index == values.length - 1) {
                return;
            }
            index ++;
            setIndex(index, true);
        }
    };

    private OnClickListener prevListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (index == 0) {
                return;
            }
            index --;
            setIndex(index, true);
        }
    };
}
