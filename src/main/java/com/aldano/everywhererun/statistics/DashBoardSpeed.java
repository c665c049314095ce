package com.aldano.everywhererun.statistics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldano.everywhererun.R;

/**
 * A custom view that shows the maximum, average and minimum values of the avg speed
 * aggregated data since a specific date.
 */

public class DashBoardSpeed extends RelativeLayout {

    public DashBoardSpeed(Context context, AttributeSet attrs) {
        super(context, attrs);

        // If inflation fails the error is only printed, and the lookups below then return null
        // because no children were added.
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.aggregated_speed, this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // These views are only looked up into locals and never filled, so the layout keeps
        // whatever text it declares.
        TextView tvSpeedMax = findViewById(R.id.tvSpeedMax);

        TextView tvSpeedAvg = findViewById(R.id.tvSpeedAvg);

        TextView tvSpeedMin = findViewById(R.id.tvSpeedMin);

        TextView tvSince = findViewById(R.id.tvSince);

        TextView tvSpeedUnit = findViewById(R.id.tvUnit);

    }
}
