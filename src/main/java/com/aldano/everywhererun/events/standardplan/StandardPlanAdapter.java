/*
 * Feeds a RecyclerView with a list of event workout plans, one row each. The owner adds plans with
 * addPlans and empties the list with clearPlans, each followed by a full rebind. onBindViewHolder
 * fills a PlanViewHolder's four text views from the plan at that position and attaches a click
 * handler that passes that plan to the PlanClickListener given at construction.
 */
package com.aldano.everywhererun.events.standardplan;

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

/**
 * Shows each standard workout plan as a row and reports clicks on a row to the listener.
 */
class StandardPlanAdapter extends RecyclerView.Adapter<StandardPlanAdapter.PlanViewHolder> {
    private PlanClickListener listener;
    /**
     * Starts empty so getItemCount is 0 until plans are added; the adapter only appends to this
     * list or clears it.
     */
    private List<LocalizedEventWorkoutPlan> plans = new ArrayList<>();

    StandardPlanAdapter(PlanClickListener listener) {
        this.listener = listener;
    }

    @Override
    public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.standard_plan_choice_row, parent, false);

        return PlanViewHolder.create(itemView);
    }

    @Override
    public void onBindViewHolder(PlanViewHolder holder, int position) {

        LocalizedEventWorkoutPlan localizedEventWorkoutPlan = plans.get(position);

        Context context = holder.getItemView().getContext();
        // The week count fills the icon as digits and is also the quantity that picks the plural
        // form of the week label, so 1 and 12 select different forms.
        Integer weeks = localizedEventWorkoutPlan.getDurationAsWeeks();
        holder.setIcon(weeks.toString());
        holder.setWeekLabel(
                context.getResources().getQuantityString(R.plurals.weeks, weeks));
        holder.setTitle(localizedEventWorkoutPlan.getName());
        holder.setSummary(localizedEventWorkoutPlan.getSummary());

        // The listener is set again on every bind so a recycled row always reports the plan it
        // currently shows.
        holder.setClickListener(v -> {

            listener.onPlanClicked(localizedEventWorkoutPlan);
        });
    }

    void clearPlans() {
        plans.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    void addPlans(List<LocalizedEventWorkoutPlan> plans) {
        // Appends rather than replaces, so a caller that reloads must call clearPlans first to
        // avoid duplicate rows.
        this.plans.addAll(plans);
        notifyDataSetChanged();
    }

    static final class PlanViewHolder extends RecyclerView.ViewHolder {
        /**
         * The holder keeps its own reference to the row view passed to super; it is used for the
         * click listener and for a context when binding.
         */
        private final View itemView;
        private final TextView icon;
        private final TextView weekLabel;
        private final TextView title;
        private final TextView summary;

        private View getItemView() {
            return itemView;
        }

        private PlanViewHolder(View itemView, TextView icon, TextView weekLabel, TextView title, TextView summary) {
            super(itemView);
            this.itemView = itemView;
            this.icon = icon;
            this.weekLabel = weekLabel;
            this.title = title;
            this.summary = summary;
        }

        private void setSummary(String summaryText) {
            this.summary.setText(summaryText);
        }

        private void setTitle(String titleText) {
            this.title.setText(titleText);
        }

        private void setWeekLabel(String weekName) {
            this.weekLabel.setText(weekName);
        }

        private void setIcon(String iconText) {
            this.icon.setText(iconText);
        }

        private void setClickListener(View.OnClickListener listener) {
            itemView.setOnClickListener(listener);
        }

        /**
         * Looks the four text views up once per row, so binding needs no further findViewById
         * calls.
         */
        public static PlanViewHolder create(View root) {
            TextView icon = root.findViewById(R.id.icon);
            TextView title = root.findViewById(R.id.title);
            TextView weekLabel = root.findViewById(R.id.weekLabel);
            TextView summary = root.findViewById(R.id.summary);

            // Arguments follow the constructor's order, which differs from the lookup order above.
            return new PlanViewHolder(root, icon, weekLabel, title, summary);
        }
    }

    interface PlanClickListener {
        void onPlanClicked(LocalizedEventWorkoutPlan plan);
    }
}
