/*
 * Steps through an array of ints with next and previous buttons, shows the current entry in the
 * value text and tells each registered listener the new number. The index is clamped to the array:
 * next does nothing on the last entry and previous does nothing on the first, with no wraparound.
 */
package com.aldano.selectnumberwidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldano.numberwidgets.NumberWidgetIds;
import com.aldano.numberwidgets.NumberWidgetLayouts;

import java.util.ArrayList;
import java.util.List;

public class SelectNumberWidget extends LinearLayout {

    private TextView nextButton;
    private TextView prevButton;
    private TextView valueText;

    private int[] numbers;
    private int index = 0;
    private List<NumberListener> listeners = new ArrayList<>();

    public interface NumberListener {
        void onNumberChanged(int number);
    }

    public SelectNumberWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(NumberWidgetLayouts.selectLayoutId, this);

        // Reuses the number widget ids: the plus button acts as next, the minus button as
        // previous, and the time text shows the value.
        nextButton = findViewById(NumberWidgetIds.plusButtonId);
        prevButton = findViewById(NumberWidgetIds.minusButtonId);
        valueText = findViewById(NumberWidgetIds.timeTextId);

        nextButton.setOnClickListener(forwardListener);
        prevButton.setOnClickListener(backListener);
        // A one-element array with index 0 makes numbers.length - 1 equal 0, so the bounds checks
        // in both click listeners hold from the start.
        numbers = new int[1];
        index = 0;
    }

    private void notifyNumberListeners(int number) {
        for (NumberListener listener : listeners) {
            listener.onNumberChanged(number);
        }
    }

    private OnClickListener forwardListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // On the last entry the click is ignored, so index never passes numbers.length - 1 and
            // listeners are not called.
            if (index == numbers.length - 1) {
                return;
            }
            index ++;
            valueText.setText(Integer.toString(numbers[index]));

            notifyNumberListeners(numbers[index]);
        }
    };

    private OnClickListener backListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (index == 0) {
                return;
            }
            index --;
            valueText.setText(Integer.toString(numbers[index]));
            notifyNumberListeners(numbers[index]);
        }
    };
}
