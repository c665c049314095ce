/*
 * RecyclerView adapter listing an event's workout plans. Each row shows the plan's length in
 * weeks, a plural week label, the plan name and summary, and a tap is reported to a
 * PlanClickListener. Plans build up through addPlans until clearPlans empties the list, and both
 * trigger a full redraw with notifyDataSetChanged.
 */
package com.aldano.everywhererun.events;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnonor.trainerws.json.pojos.LocalizedEventWorkoutPlan;
import com.aldano.everywhererun.R;

import java.util.ArrayList;
import java.util.List;

class RaceDistanceAdapter extends RecyclerView.Adapter<RaceDistanceAdapter.ViewHolder> {
    /**
     * The adapter owns this list. addPlans only appends, so adding the same plans twice without
     * clearing shows duplicates.
     */
    private List<LocalizedEventWorkoutPlan> plans = new ArrayList<>();
    private PlanClickListener listener;

    RaceDistanceAdapter(PlanClickListener listener) {
        this.listener = listener;
    }

    /**
     * Appends rather than replaces, so callers refreshing the list must call clearPlans first.
     */
    void addPlans(List<LocalizedEventWorkoutPlan> newPlans) {
        plans.addAll(newPlans);
        notifyDataSetChanged();
    }

    void clearPlans() {
        plans.clear();
        notifyDataSetChanged();
    }

    @Override
    public RaceDistanceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rowView = inflater.inflate(R.layout.events_race_distance_row, parent, false);
        // bind looks up the row's child views once, so later binds reuse them instead of calling
        // findViewById again.
        return RaceDistanceAdapter.ViewHolder.bind(rowView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LocalizedEventWorkoutPlan plan = plans.get(position);
        View rowView = holder.getRowView();
        Context context = rowView.getContext();
        // A null duration would throw a NullPointerException at toString and again on unboxing
        // below.
        final Integer durationAsWeeks = plan.getDurationAsWeeks();
        holder.setIcon(durationAsWeeks.toString());

        // The plural form is chosen by the count, so 1 and 12 weeks can use different label texts.
        String weekLabel = context.getResources().getQuantityString(R.plurals.weeks, durationAsWeeks);
        holder.setWeekLabel(weekLabel);
        holder.setTitle(plan.getName());
        holder.setSummary(plan.getSummary());

        // A new listener is built on every bind and captures this position's plan, so a recycled
        // row reports the plan it now shows.
        View.OnClickListener rowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPlanClick(plan);
            }
        };
        holder.setClickListener(rowClickListener);
    }

    @Override
    public int getItemCount() {
        return this.plans.size();
    }

    /**
     * Holds the row root and its four text views, found once in bind.
     */
    static final class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView iconView;
        private final TextView weekLabelView;
        private final TextView titleView;
        private final TextView summaryView;
        private final View rowView;

        private ViewHolder(View rowView, TextView iconView, TextView weekLabelView, TextView titleView, TextView summaryView) {
            super(rowView);
            this.rowView = rowView;
            this.iconView = iconView;
            this.weekLabelView = weekLabelView;
            this.titleView = titleView;
            this.summaryView = summaryView;
        }

        private View getRowView() {
            return rowView;
        }

        private void setSummary(String summary) {
            this.summaryView.setText(summary);
        }

        private void setTitle(String title) {
            this.titleView.setText(title);
        }

        private void setWeekLabel(String weekLabel) {
            this.weekLabelView.setText(weekLabel);
        }

        /**
         * Factory that looks up the child views by id; the layout must contain all four ids.
         */
        public static ViewHolder bind(View rowView) {
            TextView iconView = rowView.findViewById(R.id.icon);
            TextView titleView = rowView.findViewById(R.id.title);
            TextView weekLabelView = rowView.findViewById(R.id.weekLabel);
            TextView summaryView = rowView.findViewById(R.id.summary);

            return new RaceDistanceAdapter.ViewHolder(rowView, iconView, weekLabelView, titleView, summaryView);
        }

        private void setIcon(String icon) {
            this.iconView.setText(icon);
        }

        private void setClickListener(View.OnClickListener rowClickListener) {
            rowView.setOnClickListener(rowClickListener);
        }
    }

    /**
     * Implemented by the screen that hosts the list to receive the tapped plan.
     */
    interface PlanClickListener {
        void onPlanClick(LocalizedEventWorkoutPlan plan);
    }
}
