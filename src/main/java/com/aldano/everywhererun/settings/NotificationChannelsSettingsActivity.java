/*
 * Shows one row for each notification channel type in a vertical list, with the row's name and
 * description taken from that type's string resources. Tapping a row asks NotificationHelper to
 * open the settings for that channel, and the header's back button finishes the activity.
 */
package com.aldano.everywhererun.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldano.everywhererun.NotificationHelper;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.header.HeaderBasic;

/**
 * Displays notifications channels and allows to change theirs settings.
 */
public class NotificationChannelsSettingsActivity extends U4fitActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById can return the header and the recycler view.
        setContentView(R.layout.settings_notification_channels);

        HeaderBasic header = findViewById(R.id.header);
        header.setTitle(getString(R.string.settings_notification_channels_header_title));
        header.setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        setupRecyclerView();
    }

    private void setupRecyclerView() {
        RecyclerView notificationChannelsContainer = findViewById(R.id.notificationChannelsRecView);
        // Fixed size fits here because the item count comes from the enum values, which this code
        // never changes after the adapter is built.
        notificationChannelsContainer.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        notificationChannelsContainer.setLayoutManager(llm);
        notificationChannelsContainer.setAdapter(new ChannelAdapter());
    }

    /**
     * A static nested adapter holds no reference to the activity; each row takes its Context from
     * its own inflated view.
     */
    private static class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {

        /**
         * Enum declaration order decides row order: position n shows the n-th constant.
         */
        private NotificationHelper.NotificationChannelType[] channels = NotificationHelper.NotificationChannelType.values();

        @Override
        public void onBindViewHolder(ChannelAdapter.ChannelViewHolder holder, int position) {
            NotificationHelper.NotificationChannelType channel = channels[position];
            holder.setName(channel.getNameRes());
            holder.setDescription(channel.getDescriptionRes());
            // Sets the row's click listener again on every bind, so a recycled row always opens
            // the channel it is showing now.
            holder.bindChannel(channel);
        }

        @Override
        public ChannelAdapter.ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself, but the parent
            // is still passed so the row XML's layout params are applied.
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_notification_channels_row, parent, false);
            return ChannelViewHolder.fromView(rowView);
        }

        @Override
        public int getItemCount() {
            return channels.length;
        }

        static final class ChannelViewHolder extends RecyclerView.ViewHolder {

            private final View rowView;
            private final TextView nameView;
            private final TextView descriptionView;

            private ChannelViewHolder(View rowView, TextView nameView, TextView descriptionView) {
                super(rowView);
                this.rowView = rowView;
                this.nameView = nameView;
                this.descriptionView = descriptionView;
            }

            private void setDescription(int descriptionRes) {
                descriptionView.setText(descriptionRes);
            }

            private void setName(int nameRes) {
                nameView.setText(nameRes);
            }

            /**
             * Looks up both text views once per created row, so binding does not repeat
             * findViewById.
             */
            public static ChannelAdapter.ChannelViewHolder fromView(View rowView) {
                TextView nameView = rowView.findViewById(R.id.channelNameTv);
                TextView descriptionView = rowView.findViewById(R.id.channelDescriptionTv);
                return new ChannelAdapter.ChannelViewHolder(rowView, nameView, descriptionView);
            }

            private void bindChannel(final NotificationHelper.NotificationChannelType channelType) {
                // The Context is captured at bind time, and channelType is final, so the anonymous
                // click listener can use both later.
                final Context context = rowView.getContext();
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NotificationHelper.openChannelSettings(channelType, context);
                    }
                });
            }
        }
    }
}
