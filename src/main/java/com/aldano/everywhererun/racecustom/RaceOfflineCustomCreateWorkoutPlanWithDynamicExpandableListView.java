/*
 * Shows a workout plan as an expandable list of weeks (groups), each holding sessions (children),
 * and lets the user add, duplicate, delete, reorder and open them while edit mode is on. Each
 * change goes through the inner adapter, which updates its in-memory group list and calls activity
 * methods that write to the database through a TracksDbAdapter opened and closed on every call.
 * reloadPlan then saves the whole plan and reloads the plan object. editMode, the index fields and
 * groupEditableMap are shared by the adapter, the swipe listener and the dialogs, so an index
 * field must be stored before the dialog or activity that reads it returns. Session creation and
 * editing happen in another activity, and onActivityResult merges the results back by request
 * codes 100, 101 and 114.
 */
package com.aldano.everywhererun.racecustom;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.UnitFormatter;
import com.aldano.everywhererun.chat.ChatEventLogger;
import com.aldano.everywhererun.chat.UserChatToTrainer;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.WorkoutGroup;
import com.aldano.everywhererun.db.WorkoutPlan;
import com.aldano.everywhererun.db.WorkoutSession;
import com.aldano.everywhererun.dialog.ButtonType;
import com.aldano.everywhererun.dialog.ComplexAlertDialogFragment;
import com.aldano.everywhererun.dynamicslists.DynamicExpandableListView;
import com.aldano.everywhererun.dynamicslists.SwipeActionListener;
import com.aldano.everywhererun.dynamicslists.SwipeListener;
import com.aldano.everywhererun.header.HeaderBasic;
import com.aldano.everywhererun.devicetoken.DeviceTokenRegistrar;
import com.aldano.everywhererun.settings.Settings;

import androidx.core.view.ViewCompat;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Activity that hosts the plan editor. Its fields hold the plan, the list and adapter, edit mode,
 * and the indexes that dialogs and activity results read back later.
 */
@TargetApi(11)
public class RaceOfflineCustomCreateWorkoutPlanWithDynamicExpandableListView extends U4fitActivity {

    /**
     * Used only for the debug log in animateSwipeHint when the swipe-hint view is missing.
     */
    private static final String TAG = RaceOfflineCustomCreateWorkoutPlanWithDynamicExpandableListView.class
            .getSimpleName();

    /**
     * Stays null until onCreate builds it, which is why toggleEditMode and checkNextSession test
     * it before use; its group list is the same list given to expandableListView.setGroups.
     */
    private WorkoutExpandableAdapter workoutAdapter;
    private HeaderBasic header;
    private ImageView headerMessageView;
    private DynamicExpandableListView expandableListView;
    /**
     * Replaced by a new object on every loadPlan call, so any other reference to the old plan
     * object goes stale after reloadPlan.
     */
    private WorkoutPlan workoutPlan;
    private Context context;
    /**
     * The "add a week" row, created only for plans that are not read-only, so it stays null for
     * read-only plans and every use checks for null.
     */
    private TextView footerView = null;
    /**
     * Set by the group's add button before the new-session activity starts, and read in
     * onActivityResult case 100 to pick the group that receives the new session.
     */
    private int clickedGroupIndex;/* when new session is created a reference to who group has changed */

    /**
     * Together with editGroupIndex, records which row editSession opened, so reloadSession can
     * replace that exact list slot when request 101 returns.
     */
    private int editChildIndex = 0;/* reference modified session line */
    private int editGroupIndex = 0;/* reference modified session line */
    /**
     * The three delete indexes are written by the swipe delete buttons just before showDialog(1)
     * or showDialog(3), and read only when the user confirms in that dialog.
     */
    private int deleteSessionIndex = 0;
    private int deleteSessionGroupIndex = 0;
    private int deleteGroupIndex = 0;
    /**
     * Keyed by group id and filled once in onCreate by updateEditableGroups; a group missing from
     * the map, such as one added or duplicated later, counts as editable in getGroupView.
     */
    private Map<Long, Boolean> groupEditableMap = new HashMap<Long, Boolean>();

    private EditText nameEditText;
    private TextView descriptionView;
    /**
     * Flipped only by toggleEditMode; row views, the header, the footer, drag and the name field
     * all read it to decide what the user may change.
     */
    volatile boolean editMode = false;
    /**
     * Becomes true only when the hint animation ends, so if the first child is bound again before
     * then, the hint can start again.
     */
    private boolean animationPlayed = false;
    /**
     * The four icon fields hold drawable ids set in onCreate and are used only by
     * updateSessionStatus to mark the next session and the sessions already done.
     */
    private int orangeTickIcon;
    private int orangeCircleIcon;
    private int greenTickIcon;
    private int greenCircleIcon;
    /**
     * Set by nameTextWatcher: false when the name field is empty. handleBack refuses to close the
     * screen while it is false. Loading a named plan sets it to true, because setText in onCreate
     * fires the watcher.
     */
    private boolean hasPlanName = false;
    /**
     * The default names that nameTextWatcher stores when the field is cleared: simpleWorkoutName
     * for SIMPLE_WORKOUT plans, weekWorkoutName for any other type.
     */
    private String simpleWorkoutName;
    private String weekWorkoutName;

    /**
     * Android creates activities through a public no-argument constructor; all setup happens in
     * onCreate.
     */
    public RaceOfflineCustomCreateWorkoutPlanWithDynamicExpandableListView() {
    }

    /**
     * Binds the mutable group list to the list view and performs list-side edits. Each add,
     * duplicate or remove updates this list, and the matching activity method updates the
     * database; callers then notify and re-set the adapter.
     */
    public class WorkoutExpandableAdapter extends BaseExpandableListAdapter {

        private Context context;
        private List<WorkoutGroup> groups;

        public WorkoutExpandableAdapter(Context context,
                                        List<WorkoutGroup> groups) {
            this.context = context;
            this.groups = groups;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public Object getChild(final int groupPosition, final int childPosition) {
            // Throws IndexOutOfBoundsException for positions outside the current lists, so callers
            // must use positions taken from the current list state.
            return groups.get(groupPosition).getWgroup_wsessionList()
                    .get(childPosition);
        }

        @Override
        public long getChildId(final int groupPosition, final int childPosition) {
            // The id is the child's position, so an id follows the position and not the session
            // after inserts or deletes.
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition,
                                 final int childPosition, final boolean isLastChild, View convertView,
                                 final ViewGroup parent) {
            // The session object is read once and reused below for the title and the status badge.
            final WorkoutSession session = (WorkoutSession) getChild(
                    groupPosition, childPosition);

            // Recycled row views are reused, so every view state set below must be set on both
            // branches (visible and gone), or a row would keep the state of the session it showed
            // before.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(
                        R.layout.race_offline_custom_row_child_training_swipe, parent,
                        false);
            }

            TextView tvTitle = convertView.findViewById(R.id.tvTitle);
            tvTitle.setText(session.getWsession_name());
            TextView tvDayText = convertView.findViewById(R.id.tvDayText);
            String plurals_one_day = RaceOfflineCustomCreateWorkoutPlan.capitalize(getString(R.string.plurals_one_day));
            tvDayText.setText(plurals_one_day);
            TextView tvDayNumber = convertView.findViewById(R.id.tvDayNumber);
            // The day number is the 1-based position in the week: childPosition 0 shows "1" and
            // childPosition 4 shows "5".
            tvDayNumber.setText(String.valueOf(childPosition + 1));
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            final Button btnDelete = convertView.findViewById(R.id.swipe_button_delete);
            final Button btnDuplicate = convertView
                    .findViewById(R.id.swipe_button_duplicate);
            // True when wsession_done is zero or negative. A session done at least once is
            // protected from deletion.
            boolean sessionNotDone = groups.get(groupPosition)
                    .getWgroup_wsessionList().get(childPosition).getWsession_done() > 0 ? false
                    : true;

            // A done session hides delete and gives duplicate the full row at weight 1. Otherwise
            // both buttons get weight 50 and split the row in equal halves.
            if (!sessionNotDone) {
                btnDelete.setVisibility(View.GONE);
                btnDuplicate.setLayoutParams(new LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));

            } else {
                btnDelete.setVisibility(View.VISIBLE);

                LayoutParams buttonParams = new LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 50);
                btnDuplicate.setLayoutParams(buttonParams);
                btnDelete.setLayoutParams(buttonParams);
            }

            btnDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // The swipe buttons can be reached outside edit mode or on read-only plans, so
                    // each handler checks both conditions again before changing anything.
                    if (workoutPlan.isWplan_readonly() || !editMode) {
                        return;
                    }
                    // Both indexes must be stored before showDialog(1), because the confirm button
                    // in that dialog reads them when clicked, not when the dialog is built.
                    deleteSessionIndex = childPosition;
                    deleteSessionGroupIndex = groupPosition;
                    showDialog(1);
                }
            });

            btnDuplicate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    if (workoutPlan.isWplan_readonly() || !editMode) {
                        return;
                    }
                    WorkoutSession oldSession = (WorkoutSession) groups
                            .get(groupPosition).getWgroup_wsessionList()
                            .get(childPosition);
                    // Inserts the copy at childPosition + 1, right after the original. The adapter
                    // is then re-attached with swipes reset, and reloadPlan saves the new order
                    // and reloads the plan.
                    duplicateSession(oldSession, groupPosition, childPosition);
                    notifyDataSetChanged();
                    expandableListView.resetSwipe();
                    expandableListView.setExpandableAdapter(workoutAdapter);
                    RaceOfflineCustomCreateWorkoutPlanWithDynamicExpandableListView.this.reloadPlan();
                }
            });

            View openWorkoutPlanView = convertView
                    .findViewById(R.id.viewOpenWorkoutplan);
            // The open-session area is shown only in edit mode.
            if (editMode) {
                openWorkoutPlanView.setVisibility(View.VISIBLE);
            } else {
                openWorkoutPlanView.setVisibility(View.GONE);
            }

            TextView tvSessionStatus = convertView
                    .findViewById(R.id.tvSessionStatus);
            updateSessionStatus(session, tvSessionStatus);

            try {
                // The swipe hint runs only on the first child of the first group, only in edit
                // mode, and only until one run of the animation ends.
                if (!animationPlayed && groupPosition == 0
                        && childPosition == 0) { // animation plays only once,
                    // for first item
                    if (editMode) {
                        View itemView = convertView.findViewById(R.id.front);
                        animateSwipeHint(itemView);
                    }
                }
            } catch (Exception e) {
                // A failure of the hint animation is printed and does not stop the row from
                // binding.
                e.printStackTrace();
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(final int groupPosition) {
            // Counts come from the live session list, so they change as soon as an add or remove
            // edits that list.
            return groups.get(groupPosition).getWgroup_wsessionList().size();
        }

        @Override
        public Object getGroup(final int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(final int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition,
                                 final boolean isExpanded, View convertView, final ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(
                        R.layout.race_offline_custom_row_group_week_swipe, parent, false);
            }

            TextView textTitle = convertView.findViewById(R.id.tvTitle);
            String groupName = groups.get(groupPosition).getWgroup_name();
            // An empty group name falls back to "week N" with a 1-based position: the unnamed
            // group at position 2 shows week 3. Because it uses the position, the label follows
            // reordering.
            if (groupName.equalsIgnoreCase("")) {
                textTitle.setText(getString(R.string.week,
                        String.valueOf(groupPosition + 1)));
            } else {
                textTitle.setText(groupName);
            }
            final Button btnDelete = convertView.findViewById(R.id.swipe_button_delete);
            final Button btnDuplicate = convertView
                    .findViewById(R.id.swipe_button_duplicate);
            // Groups with no entry in groupEditableMap count as editable; only an entry set to
            // false hides the group's delete button.
            boolean isEditable = true;
            if (groupEditableMap.containsKey(groups.get(groupPosition)
                    .getWgroup_id())) {
                isEditable = groupEditableMap.get(groups.get(groupPosition)
                        .getWgroup_id());
            }

            // Non-editable groups hide delete and give duplicate the full width at weight 1;
            // editable groups split the row 50/50, as child rows do.
            if (!isEditable) {
                btnDelete.setVisibility(View.GONE);
                btnDuplicate.setLayoutParams(new LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));
            } else {
                btnDelete.setVisibility(View.VISIBLE);

                LayoutParams buttonParams = new LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 50);
                btnDuplicate.setLayoutParams(buttonParams);
                btnDelete.setLayoutParams(buttonParams);
            }

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (workoutPlan.isWplan_readonly() || !editMode) {
                        return;
                    }
                    // The group index is stored before showDialog(3) so the dialog's confirm
                    // handler can read it.
                    deleteGroupIndex = groupPosition;
                    showDialog(3);
                }
            });

            btnDuplicate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    if (workoutPlan.isWplan_readonly() || !editMode) {
                        return;
                    }
                    final WorkoutGroup oldFilteredGroup = groups.get(groupPosition);

                    // A week with no sessions is not duplicated.
                    if (oldFilteredGroup.getWgroup_wsessionList().size() == 0) {
                        return;
                    }
                    // The copy is inserted right after the original group. The list is re-attached
                    // and then fully expanded so the new week shows its sessions, and reloadPlan
                    // saves the new order.
                    duplicateGroup(oldFilteredGroup, groupPosition);
                    notifyDataSetChanged();
                    expandableListView.resetSwipe();
                    expandableListView.setExpandableAdapter(workoutAdapter);
                    expandAllGroups();
                    RaceOfflineCustomCreateWorkoutPlanWithDynamicExpandableListView.this.reloadPlan();
                }
            });

            ImageView btnAddSession = convertView
                    .findViewById(R.id.btnAddWorkout);
            LinearLayout backLayout = convertView
                    .findViewById(R.id.back);
            RelativeLayout frontLayout = convertView
                    .findViewById(R.id.front);
            // In edit mode the add button and the swipe back layer are shown and the front row can
            // be pressed. Outside edit mode they are hidden and every group is expanded each time
            // a group row binds.
            if (editMode) {
                btnAddSession.setFocusable(true);
                btnAddSession.setVisibility(View.VISIBLE);
                backLayout.setVisibility(View.VISIBLE);
                frontLayout.setEnabled(true);
            } else {
                btnAddSession.setFocusable(false);
                btnAddSession.setVisibility(View.GONE);
                backLayout.setVisibility(View.GONE);
                frontLayout.setEnabled(false);
                expandAllGroups();
            }
            // AddSessionClickListener's own onClick does nothing; this override stores the group
            // index for onActivityResult before creating the session and opening the editor.
            btnAddSession.setOnClickListener(new AddSessionClickListener() {

                @Override
                public void onClick(final View v) {
                    clickedGroupIndex = groupPosition;
                    addSessionToGroup(groupPosition);
                }
            });

            // Read-only plans never show the add button, even though the edit-mode branch above
            // made it visible.
            if (RaceOfflineCustomCreateWorkoutPlanWithDynamicExpandableListView.this.workoutPlan
                    .isWplan_readonly()) {
                btnAddSession.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(final int groupPosition,
                                         final int childPosition) {
            return true;
        }

        /**
         * Replaces the row opened by editSession with a fresh copy read from the database, at the
         * same index so the order is kept. If the read throws, getSessionById returns an empty
         * WorkoutSession and that object takes the slot.
         */
        private void reloadSession() {
            long id = ((WorkoutSession) groups.get(editGroupIndex)
                    .getWgroup_wsessionList().get(editChildIndex))
                    .getWsession_id();

            WorkoutSession returnSession = getSessionById(id);

            groups.get(editGroupIndex).getWgroup_wsessionList()
                    .remove(editChildIndex);
            groups.get(editGroupIndex).getWgroup_wsessionList()
                    .add(editChildIndex, returnSession);
        }

        /**
         * Appends at the end of the list, after the last existing group.
         */
        private void addGroup(final WorkoutGroup group, final int offset) {
            groups.add(group);
        }

        /**
         * Appends the last entry of the group's stored session list; onActivityResult case 100
         * relies on that entry being the session createSessionInGroup just stored.
         */
        private void addSession(final int groupPosition) {
            WorkoutGroup group = groups.get(groupPosition);
            WorkoutSession session = getLastSessionInGroup(group.getWgroup_id());
            groups.get(groupPosition).getWgroup_wsessionList().add(session);
        }

        /**
         * The database rows are deleted before the group leaves the list, because deleteGroup
         * needs the group object read from the list.
         */
        private void removeGroup(final int groupPosition) {
            WorkoutGroup group = groups.get(groupPosition);
            deleteGroup(group);
            groups.remove(groupPosition);
        }

        /**
         * Same order as removeGroup: the session is read from the list, its stored hierarchy is
         * deleted, and then it is removed from the list.
         */
        private void removeSession(final int childPosition,
                                   final int groupPosition) {
            WorkoutSession session = (WorkoutSession) groups.get(groupPosition)
                    .getWgroup_wsessionList().get(childPosition);
            deleteSession(session);
            groups.get(groupPosition).getWgroup_wsessionList()
                    .remove(childPosition);
        }

        /**
         * The copy is made in the database by the activity's duplicateGroup and then placed at
         * groupPosition + 1 in the list.
         */
        private void duplicateGroup(final WorkoutGroup oldFilteredGroup,
                                    final int groupPosition) {
            WorkoutGroup newWorkoutGroup = null;
            String destGroupName = oldFilteredGroup.getWgroup_name();

            newWorkoutGroup = RaceOfflineCustomCreateWorkoutPlanWithDynamicExpandableListView.this.duplicateGroup(groupPosition,
                    oldFilteredGroup, destGroupName);

            groups.add(groupPosition + 1, newWorkoutGroup);
        }

        /**
         * The database copy comes from the activity's duplicateSession and is placed right after
         * the original in the same week.
         */
        private void duplicateSession(final WorkoutSession oldSession,
                                      final int groupPosition, final int childPosition) {
            WorkoutSession newSession = RaceOfflineCustomCreateWorkoutPlanWithDynamicExpandableListView.this.duplicateSession(groupPosition,
                    childPosition, oldSession);

            groups.get(groupPosition).getWgroup_wsessionList()
                    .add(childPosition + 1, newSession);
        }

        /**
         * Expands only groups that are collapsed; the group count is read again on each pass.
         */
        private void expandAllGroups() {
            for (int i = 0; i < workoutAdapter.getGroupCount(); i++) {
                if (!expandableListView.isGroupExpanded(i)) {
                    expandableListView.expandGroup(i);
                }
            }

        }

        /**
         * The badge is first cleared and hidden because row views are recycled. The plan's next
         * session gets an orange tick when done is 0, or an orange circle with the count. Any
         * other session gets a green tick when done is 1, a green circle with the count when done
         * is more than 1, and stays hidden when done is 0. Example: a session done 3 times that is
         * not the next one shows a green circle reading "3".
         */
        private void updateSessionStatus(final WorkoutSession session,
                                         final TextView tvSessionStatus) {
            tvSessionStatus.setText("");
            tvSessionStatus.setVisibility(View.GONE);
            int sessionDone = session.getWsession_done();

            if (workoutPlan.getWplan_next_session() == session.getWsession_id()) {
                tvSessionStatus.setVisibility(View.VISIBLE);
                if (sessionDone == 0) {
                    tvSessionStatus.setBackgroundResource(orangeTickIcon);

                } else {
                    tvSessionStatus.setBackgroundResource(orangeCircleIcon);
                    tvSessionStatus.setText(String.valueOf(sessionDone));
                }
            } else {
                if (sessionDone == 1) {
                    tvSessionStatus.setVisibility(View.VISIBLE);
                    tvSessionStatus.setBackgroundResource(greenTickIcon);

                } else if (sessionDone > 1) {
                    tvSessionStatus.setVisibility(View.VISIBLE);
                    tvSessionStatus.setBackgroundResource(greenCircleIcon);
                    tvSessionStatus.setText(String.valueOf(sessionDone));

                }
            }
        }

    }

    /**
     * A swipe on a row gives a flat list index; it is turned into group and child indexes, and
     * only child rows open the session editor.
     */
    private SwipeListener swipeListener = new SwipeActionListener() {
        @Override
        public void onSwipe(int listIndex) {
            ExpandablePosition position = new ExpandablePosition(listIndex);
            onSessionSelected(position.getGroupIndex(), position.getChildIndex());
        }
    };

    /**
     * Converts a flat list position into group and child indexes.
     */
    class ExpandablePosition {
        private int groupIndex;
        private int childIndex;

        public ExpandablePosition(int listIndex) {
            locateFlatPosition(listIndex);
        }

        /**
         * Walks the rows in display order: each group takes one row, and each child of an expanded
         * group takes one more. Example: group 0 expanded with 2 children, then group 1: index 0
         * gives (0,-1), 1 gives (0,0), 2 gives (0,1), and 3 gives (1,-1). With no groups both stay
         * -1. An index past the last row, such as the footer, ends on the last group with child
         * -1.
         */
        private void locateFlatPosition(int position) {
            groupIndex = -1;
            childIndex = -1;

            boolean found = false;
            int currPosition = 0;
            for (int gi = 0; gi < workoutAdapter.getGroupCount(); ++gi) {
                groupIndex = gi;
                if (currPosition == position) {
                    break;
                }
                currPosition++;
                if (expandableListView.isGroupExpanded(gi)) {
                    int childCount = workoutAdapter.getChildrenCount(gi);
                    for (int ci = 0; ci < childCount; ++ci) {
                        if (position == currPosition) {
                            found = true;
                            childIndex = ci;
                            break;
                        }
                        currPosition++;
                    }
                    // The outer loop is left only after a child has matched; a group-row match
                    // breaks out earlier at the top of the loop.
                    if (found){
                        break;
                    }
                }
            }
        }

        public int getGroupIndex() {
            return groupIndex;
        }

        public int getChildIndex() {
            return childIndex;
        }
    }

    /**
     * Rebuilds every header button from scratch. Editable plans get a Done text button in edit
     * mode and an edit icon otherwise; both call toggleEditMode. Read-only bought plans get a chat
     * button instead.
     */
    private void setHeader() {
        header = findViewById(R.id.header);
        header.removeAllButtons();

        if (!workoutPlan.isWplan_readonly()) {
            final String done = getString(R.string.header_done);
            if (editMode) {
                header.addTextButton(this, done, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleEditMode();
                    }
                });
            } else {
                header.addImageButton(this, R.drawable.header_edit,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toggleEditMode();
                            }
                        });
            }
        } else {
            // Show the chat button if a bought plan
            if (isBoughtPlan(workoutPlan)) {
                // headerMessageView is set only here, so it stays null for other plans and
                // updateMessageIcon then does nothing.
                headerMessageView = header.addBigImageButton(this,
                        R.drawable.header_message_default,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ChatEventLogger.logAction(
                                        ChatEventLogger.ChatEntryPoint.COMING_FROM_WORKOUT,
                                        RaceOfflineCustomCreateWorkoutPlanWithDynamicExpandableListView.this);
                                Intent chatIntent = new Intent(
                                        RaceOfflineCustomCreateWorkoutPlanWithDynamicExpandableListView.this,
                                        UserChatToTrainer.class);
                                // The chat screen receives the plan's trainer id as the sender to
                                // show.
                                chatIntent.putExtra(
                                        "KEY_PARAM_SENDER_ID",
                                        workoutPlan.getWplan_trainer_id());
                                startActivity(chatIntent);
                            }
                        });
            }
        }

        header.setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        // A null or empty plan name shows the default week-workout title.
        String title;
        if (workoutPlan.getWplan_name() == null
                || workoutPlan.getWplan_name().length() == 0) {
            title = getString(R.string.week_workout1);
        } else {
            title = workoutPlan.getWplan_name();
        }
        header.setTitle(title);
    }

    /**
     * Marks the plan as changed, writes the adapter's groups and sessions, then reloads the plan
     * so fields such as the next session reflect what was saved. The save must come before the
     * load, or the reload would return the old data.
     */
    private void reloadPlan() {
        // mark the plan as modified (not synchronized)
        workoutPlan.setWplan_sync(false);
        savePlan();
        workoutPlan = loadPlan(workoutPlan.getWplan_id());
    }

    private void savePlan() {
        // Read-only plans are never written, but reloadPlan still reloads them.
        if (workoutPlan.isWplan_readonly()) {
            return;
        }

        // A new adapter is opened for each save and closed in finally even when the save throws;
        // errors are only printed.
        TracksDbAdapter dbAdapter = new TracksDbAdapter();
        try {
            dbAdapter.open(); // openning connection
            dbAdapter.saveWorkoutPlanGroupsAndSessions(workoutPlan,
                    workoutAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }
    }

    /**
     * Flips edit mode and updates every view that depends on it. Re-attaching the adapter makes
     * rows bind again with the new buttons. Leaving edit mode also checks the next-session order.
     */
    private void toggleEditMode() {
        // XOR with true flips the flag: false becomes true, and true becomes false.
        editMode ^= true;

        if (workoutAdapter != null) {
            workoutAdapter.notifyDataSetChanged();
            expandableListView.setExpandableAdapter(workoutAdapter);
        }

        // when leaving edit mode, warn if the next session follows one not done yet
        if (!editMode) {
            checkNextSession();
        }

        if (footerView != null) {
            if (editMode) {
                footerView.setVisibility(View.VISIBLE);
            } else {
                footerView.setVisibility(View.GONE);
            }
        }

        updateEditMode();
        updateNameFocus();
    }

    /**
     * The name field accepts focus, and so can be typed into, only in edit mode.
     */
    private void updateNameFocus() {
        nameEditText.setFocusable(editMode);
        nameEditText.setFocusableInTouchMode(editMode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes: 114 comes from the description editor, 100 from a new session, 101 from
        // an edited session.
        switch (requestCode) {
            case 114:
                if (resultCode == RESULT_OK && data != null) {
                    String workoutPlanDescription = data
                            .getStringExtra("EXTRA_KEY_DESCRIPTION");
                    // The update runs only when the stored description is different from the
                    // returned one.
                    if (!TextUtils.equals(workoutPlan.getWplan_description(), workoutPlanDescription)) {
                        workoutPlan.setWplan_description(workoutPlanDescription);
                        workoutPlan.setWplan_sync(false);
                        // Writes the plan row only; then the name and description views are
                        // refreshed from the current name field and the new text.
                        updatePlan(workoutPlan);
                        // refresh the name and description views
                        setNameAndDescription(nameEditText.getText().toString(), workoutPlanDescription);
                    }
                }
                break;

            // This case does not check resultCode: the plan is reloaded and the last stored
            // session of the clicked week is appended and expanded whenever code 100 returns.
            case 100: // new session added
                workoutPlan = loadPlan(workoutPlan.getWplan_id());
                workoutAdapter.addSession(clickedGroupIndex);
                workoutAdapter.notifyDataSetChanged();
                expandableListView.setExpandableAdapter(workoutAdapter);
                expandableListView.expandGroup(clickedGroupIndex);
                break;

            case 101:
                // session edited: read-only plans are not reloaded
                if (!workoutPlan.isWplan_readonly()) {
                    workoutPlan = loadPlan(workoutPlan.getWplan_id());
                    // Uses editGroupIndex and editChildIndex from editSession, so the list must
                    // not have changed shape while the editor was open.
                    workoutAdapter.reloadSession();
                    workoutAdapter.notifyDataSetChanged();
                    expandableListView.setExpandableAdapter(workoutAdapter);
                }
                break;
        }
    }

    /**
     * Builds the screen. The list is set up first, then the plan is loaded from the intent or left
     * as a new PLAN. Next come the header, the groups and the adapter. An empty plan gets one
     * week, editable plans get the add-week footer, and the first group is expanded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.race_offline_custom_create_weeks_dynamiclist);
        simpleWorkoutName = getString(R.string.simple_workout1);
        weekWorkoutName = getString(R.string.week_workout1);

        expandableListView = findViewById(R.id.listWeekView);
        setupListView();
        expandableListView.setCallbacks(swipeListener);
        expandableListView.setReorderListener(dataChangeListener);

        // The default plan, kept only when the intent does not carry the weekly-workout action
        // with extras.
        workoutPlan = new WorkoutPlan();
        workoutPlan.setWplan_type(WorkoutPlan.Type.PLAN);
        context = this;

        nameEditText = findViewById(R.id.edtName);
        nameEditText.addTextChangedListener(nameTextWatcher);
        descriptionView = findViewById(R.id.tvWorkoutDescription);
        descriptionView.setOnClickListener(descriptionClickListener);

        greenTickIcon = R.drawable.green_circle_and_tick_mark;
        orangeTickIcon = R.drawable.orange_circle_and_tick_mark;

        greenCircleIcon = R.drawable.green_circle;
        orangeCircleIcon = R.drawable.orange_circle;

        String intentAction = getIntent().getAction();
        Bundle bundles = getIntent().getExtras();

        // The plan is loaded only when the action is exactly "ActionWeeklyWorkout" and extras are
        // present.
        if (intentAction != null && intentAction.length() != 0
                && intentAction.equals("ActionWeeklyWorkout")
                && bundles != null) {
            long workoutPlanId = bundles.getLong("KEY_WORKOUT_PLAN_ID");
            workoutPlan = loadPlan(workoutPlanId);
            setNameAndDescription(workoutPlan.getWplan_name(),
                    workoutPlan.getWplan_description());
            // For a new plan, edit mode is turned on right away. workoutAdapter and footerView are
            // still null at this point, so the toggle only flips the flag, disables drag, builds
            // the header and makes the name field focusable.
            if (bundles.getBoolean("KEY_NEW_PLAN")) {
                toggleEditMode();
            } else {
                expandableListView.setDragEnabled(true);
            }
        }

        // Called again so the header matches the loaded plan even when toggleEditMode did not run.
        setHeader();

        // loadGroups returns an empty list if the database read fails, which leads to the addWeek
        // call below.
        List<WorkoutGroup> weekList = loadGroups(workoutPlan.getWplan_id());
        // Filled before the adapter exists, so the first group binding already sees which weeks
        // have done sessions.
        updateEditableGroups(weekList);
        workoutAdapter = new WorkoutExpandableAdapter(context, weekList);
        // For an expandable adapter, isEmpty means there are no groups, so a plan always starts
        // with at least one week when addWeek succeeds.
        if (workoutAdapter.isEmpty()) {
            addWeek();
        }

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer starts hidden unless edit mode is already on; toggleEditMode shows and hides
        // it later.
        if (!workoutPlan.isWplan_readonly()) {
            footerView = (TextView) layoutInflater.inflate(R.layout.footer,
                    null);
            footerView.setText(R.string.add_a_week);
            if (!editMode) {
                footerView.setVisibility(View.GONE);
            }
            expandableListView.addFooterView(footerView);
        } else {
            // Read-only plans get no footer, and drag is enabled for them.
            if (workoutPlan.isWplan_readonly()) {
                expandableListView.setDragEnabled(true);
            }
        }

        expandableListView.setAdapter(workoutAdapter);
        // The list view receives the same list object the adapter holds, so reordering in the view
        // and editing in the adapter act on one list.
        expandableListView.setGroups(weekList);

        expandableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only a row tagged "footer" adds a week; taps on other rows do nothing here.
                if (view.getTag() != null && view.getTag().equals("footer")) {
                    addWeek();
                    workoutAdapter.notifyDataSetChanged();
                    expandableListView.setExpandableAdapter(workoutAdapter);
                }
            }
        });

        // The first week is expanded by default; the addWeek call above normally guarantees a
        // group 0.
        expandableListView.expandGroup(0);

        showPlanDetails(workoutPlan);

        // Only bought plans, which can show the chat button, create the device token registrar.
        if (isBoughtPlan(workoutPlan)) {
            new DeviceTokenRegistrar();
        }
    }

    /**
     * Builds managed dialogs by id: 0 asks for a plan name, 2 asks for a new workout name, 1
     * confirms a session delete, 3 confirms a week delete, 4 asks whether to keep the plan. Any
     * other id yields null. A managed dialog is built once per id and reused, so handlers read the
     * index fields at click time.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_complex_alert);

        final TextView dialog_path = dialog.findViewById(R.id.dialog_path);
        final TextView dialog_question = dialog
                .findViewById(R.id.dialog_question);
        final EditText dialog_insert_filename = dialog
                .findViewById(R.id.dialog_insert_filename);
        final CheckBox checkboxReset = dialog.findViewById(R.id.CheckBoxReset);
        final Button dialog_ok = dialog.findViewById(R.id.Button01);
        final Button dialog_cancel = dialog.findViewById(R.id.Button02);
        final TextView dialogText = dialog.findViewById(R.id.dialogText);
        final TextView dialogTitle = dialog.findViewById(R.id.dialogTitle);

        switch (id) {

            // Not cancelable; OK with an empty name shows a toast and keeps the dialog open, and
            // Cancel closes the whole activity.
            case 0: {
                dialog_question.setText(R.string.insert_workoutplanname);
                dialog.setCancelable(false);

                dialog_path.setVisibility(View.GONE);
                dialog_question.setVisibility(View.VISIBLE);
                checkboxReset.setVisibility(View.GONE);
                dialog_insert_filename.setVisibility(View.VISIBLE);
                dialog_insert_filename.setHint(R.string.insert_workoutplanname);

                dialog_ok.setText(R.string.ok);
                dialog_ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        String workoutName = dialog_insert_filename
                                .getText().toString();
                        if (workoutName.equals("")) {
                            showToast(R.string.empty_name_field,
                                    Toast.LENGTH_LONG);
                        } else {
                            header.setTitle(workoutName);
                            dismissDialog(0);
                        }
                    }
                });

                dialog_cancel.setText(R.string.cancel);
                dialog_cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        finish();
                    }
                });

            }
            break;
            // A non-empty name opens the workout editor with request 100, so the new session comes
            // back through onActivityResult.
            case 2: {

                dialog_question.setText(R.string.insert_workoutname);

                dialog_path.setVisibility(View.GONE);
                dialog_question.setVisibility(View.VISIBLE);
                checkboxReset.setVisibility(View.GONE);
                dialog_insert_filename.setVisibility(View.VISIBLE);
                dialog_insert_filename.setHint(R.string.insert_workoutname);

                dialog_ok.setText(R.string.ok);
                dialog_ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        final String workoutName = dialog_insert_filename
                                .getText().toString();
                        if (workoutName.equals("")) {
                            showToast(R.string.empty_name_field,
                                    Toast.LENGTH_LONG);
                        } else {
                            final Intent intent = new Intent(
                                    RaceOfflineCustomCreateWorkoutPlanWithDynamicExpandableListView.this,
                                    RaceOfflineCustomCreateWorkoutWithDynamicListView.class);
                            intent.putExtra(
                                    "KeyNameTraining",
                                    workoutName);
                            intent.setAction("ACTION_WEEKLY_NEW_WORKOUT");
                            startActivityForResult(intent,
                                    100);
                            dismissDialog(2);
                        }
                    }
                });

                dialog_cancel.setText(R.string.cancel);
                dialog_cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        dismissDialog(2);
                    }
                });

            }
            break;

            case 1: {
                dialogText.setText(R.string.delete_confirm);
                dialogTitle.setText(R.string.warning);
                dialog_ok.setText(R.string.Yes);
                dialog_ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        // Open swipe rows are closed before the removal so no open row is left
                        // pointing at a shifted position; reloadPlan then saves the shorter list.
                        expandableListView.resetSwipe();
                        workoutAdapter.removeSession(deleteSessionIndex,
                                deleteSessionGroupIndex);
                        workoutAdapter.notifyDataSetChanged();
                        expandableListView.setExpandableAdapter(workoutAdapter);
                        dismissDialog(1);

                        reloadPlan();
                    }
                });

                dialog_cancel.setText(R.string.cancel);
                dialog_cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        dismissDialog(1);
                    }
                });
            }
            break;
            // Cancelable; answering No closes the activity.
            case 4: {
                dialog_question.setText(R.string.save_for_future_workoutplan);
                dialog.setCancelable(true);

                dialog_path.setVisibility(View.GONE);
                dialog_question.setVisibility(View.VISIBLE);
                checkboxReset.setVisibility(View.GONE);
                dialog_insert_filename.setVisibility(View.GONE);

                dialog_ok.setText(R.string.Yes);
                dialog_ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                    }
                });

                dialog_cancel.setText(R.string.No);
                dialog_cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        finish();
                    }
                });
            }
            break;
            case 3: {
                dialogText.setText(R.string.delete_confirm);
                dialogTitle.setText(R.string.warning);
                dialog_ok.setText(R.string.Yes);
                dialog_ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        // Removes the week at deleteGroupIndex from both database and list,
                        // re-attaches the adapter, and saves the new order through reloadPlan.
                        workoutAdapter.removeGroup(deleteGroupIndex);
                        workoutAdapter.notifyDataSetChanged();
                        expandableListView.resetSwipe();
                        expandableListView.setExpandableAdapter(workoutAdapter);
                        dismissDialog(3);

                        reloadPlan();
                    }
                });

                dialog_cancel.setText(R.string.cancel);
                dialog_cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        dismissDialog(3);
                    }
                });
            }
            break;
            default:
                return null;

        }

        // The menu and search keys are consumed while a dialog shows; returning false lets every
        // other key, including back, keep its default handling.
        if (dialog != null) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                public boolean onKey(final DialogInterface arg0,
                                     final int keyCode, final KeyEvent arg2) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_MENU:
                            return true;
                        case KeyEvent.KEYCODE_SEARCH:
                            return true;
                    }
                    return false;
                }
            });
        }

        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back is consumed and routed to handleBack, so open swipes close first and the plan-name
     * check applies before the screen closes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {// KEYCODE_BACK
            handleBack();
            return true;
        }
        return false;
    }

    /**
     * Dialog 2 is reused between showings, so its name field is cleared each time before it
     * appears.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 2: {
                ((EditText) dialog.findViewById(R.id.dialog_insert_filename))
                        .setText("");

            }
            break;

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Base listener with an empty onClick; getGroupView supplies the real click handling.
     */
    class AddSessionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        }

    }

    /**
     * Adds an empty week at the end. groupPos is the 1-based position after the last week: with 2
     * weeks it is 3. The week is stored first, takes the id the database returns, and only then
     * joins the adapter. If the database throws, nothing is appended.
     */
    private void addWeek() {
        int groupPos = workoutAdapter.getGroupCount() + 1;

        TracksDbAdapter dbAdapter = new TracksDbAdapter();
        try {
            dbAdapter.open(); // openning connection

            long groupId = 0;
            long collectionId = 0;
            String name = "";
            boolean readonly = false;

            int duration = 0;
            long done = 0;
            long workoutPlanId = workoutPlan.getWplan_id();

            WorkoutGroup workoutGroup = new WorkoutGroup(groupId,
                    workoutPlanId, collectionId, name, groupPos, readonly,
                    false, duration, done);

            long groupWorkoutId = dbAdapter.createWorkoutGroup(workoutGroup);
            workoutGroup.setWgroup_id(groupWorkoutId);
            // Runs before the new group joins the adapter, so this save writes the adapter's
            // existing groups and then reloads the plan.
            reloadPlan();

            workoutGroup.setWgroup_wsessionList(new ArrayList<WorkoutSession>());
            workoutAdapter.addGroup(workoutGroup, groupPos);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }
    }

    /**
     * Warns when the next session comes right after a session that is not done yet.
     */
    private void checkNextSession() {
        long nextSessionId = workoutPlan.getWplan_next_session();
        if (nextSessionId == 0) {
            return;
        }

        if (workoutAdapter == null) return;

        TracksDbAdapter dbAdapter = new TracksDbAdapter();
        boolean shouldWarn = false;

        try {
            dbAdapter.open(); // openning connection
            List<WorkoutSession> list = new ArrayList<>();
            for (int gi = 0; gi < workoutAdapter.getGroupCount(); ++gi) {
                int childCount = workoutAdapter.getChildrenCount(gi);
                for (int ci = 0; ci < childCount; ++ci) {
                    list.add((WorkoutSession) workoutAdapter.getChild(gi, ci));
                }
            }
            // Returning inside try still runs finally, so the adapter is closed on this early exit
            // too.
            if (list.size() == 1) return;
            for (int i = 1; i < list.size(); i++) {
                long session = list.get(i).getWsession_id();
                WorkoutSession previousSession = list.get(i - 1);

                if (session == nextSessionId && previousSession.getWsession_done() == 0) {
                    shouldWarn = true;
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }

        if (shouldWarn) {
            showNextSessionAlert();
        }
    }

    /**
     * Gives an empty string when there is no plan; addSessionToGroup treats empty as "no name
     * yet".
     */
    private String getPlanName() {
        return workoutPlan != null ? workoutPlan.getWplan_name() : "";
    }

    /**
     * The first back press only closes an open swipe row. Later presses close the screen only when
     * the name field is not empty; otherwise a toast asks for a name.
     */
    private void handleBack() {
        // Close opened swipe items before leaving
        if (expandableListView.isSwipeOpen()) {
            expandableListView.resetSwipe();
        } else {
            if (!hasPlanName) {
                showToast(R.string.history_error_workoutname_empty, Toast.LENGTH_LONG);
            } else {
                finish();
            }
        }
    }

    private void setupListView() {
        // Rows open fully and at once (zero offset and animation time).
        expandableListView.setSwipeOffset(dpToPx(0));
        expandableListView.setSwipeThreshold(dpToPx(0));
        expandableListView.setSwipeDuration(0L);
        expandableListView.setOpenOnLongPress(false);
    }

    /**
     * Opens the editor for an existing session with request 101. startActivityForResult returns
     * before the result arrives, so storing the indexes after it still comes before
     * onActivityResult reads them.
     */
    private void editSession(int groupIndex, int childIndex) {
        WorkoutSession session = (WorkoutSession) workoutAdapter.getChild(groupIndex, childIndex);
        Intent intent = new Intent(this, RaceOfflineCustomCreateWorkoutWithDynamicListView.class);
        intent.setAction("ACTION_WEEKLY_WORKOUT_EDIT");
        intent.putExtra("KEY_WORKOUT_PLAN_ID", workoutPlan.getWplan_id());
        intent.putExtra("KEY_SESSION_ID", session.getWsession_id());
        intent.putExtra("KEY_EDIT_MODE", editMode);
        startActivityForResult(intent, 101);
        editChildIndex = childIndex;
        editGroupIndex = groupIndex;
    }

    private void onSessionSelected(int groupIndex, int childIndex) {
        // A child index of -1 means the swipe landed on a week row or past the last row, and
        // nothing opens.
        if (childIndex != -1) {
            editSession(groupIndex, childIndex);
        }
    }

    /**
     * A session is added only when the plan has a name. It is first stored empty in the week, then
     * opened in the editor by id with request 100, whose result appends it to the list.
     */
    private void addSessionToGroup(final int groupIndex) {
        String name = getString(R.string.workout);
        String planName = getPlanName();
        if (TextUtils.isEmpty(planName)) {
            showToast(R.string.history_error_workoutname_empty, Toast.LENGTH_LONG);
            return;
        }

        WorkoutSession workoutSession;

        workoutSession = createSessionInGroup(groupIndex, name);

        Intent intent = new Intent(RaceOfflineCustomCreateWorkoutPlanWithDynamicExpandableListView.this,
                RaceOfflineCustomCreateWorkoutWithDynamicListView.class);
        intent.setAction("ACTION_WEEKLY_NEW_WORKOUT");
        intent.putExtra("KEY_EDIT_MODE", editMode);
        intent.putExtra("KEY_WORKOUT_PLAN_ID", workoutPlan.getWplan_id());
        intent.putExtra("KEY_SESSION_ID", workoutSession.getWsession_id());
        startActivityForResult(intent, 100);
    }

    /**
     * Returns the stored session, or an empty WorkoutSession when opening or reading the database
     * throws.
     */
    private WorkoutSession getSessionById(long sessionId) {
        TracksDbAdapter dbAdapter = new TracksDbAdapter();
        WorkoutSession workoutSession = new WorkoutSession();

        try {
            dbAdapter.open();
            workoutSession = dbAdapter.getWorkoutSessionById(sessionId);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }
        return workoutSession;
    }

    /**
     * Takes the last element of the week's stored list. An empty list makes get(-1) throw; the
     * exception is caught and an empty WorkoutSession is returned.
     */
    private WorkoutSession getLastSessionInGroup(long groupId) {
        TracksDbAdapter dbAdapter = new TracksDbAdapter();
        WorkoutSession workoutSession = new WorkoutSession();

        try {
            dbAdapter.open();
            List<WorkoutSession> workoutSessionListByGroupId = dbAdapter.getWorkoutSessionListByGroupId(groupId, false);
            workoutSession = workoutSessionListByGroupId.get(workoutSessionListByGroupId.size() - 1);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }
        return workoutSession;
    }

    /**
     * A failed read returns a new empty WorkoutPlan instead of null, so callers keep a usable
     * object.
     */
    private WorkoutPlan loadPlan(long planId) {
        WorkoutPlan workoutPlan = new WorkoutPlan();
        TracksDbAdapter dbAdapter = new TracksDbAdapter();

        try {
            dbAdapter.open(); // openning connection
            workoutPlan = dbAdapter.getWorkoutPlanById(planId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }
        return workoutPlan;
    }

    /**
     * A week is editable only if none of its sessions has done above 0: sessions with done 0, 2
     * and 0 mark it not editable, and an empty week stays editable. Read-only plans leave the map
     * empty.
     */
    private void updateEditableGroups(List<WorkoutGroup> weekList) {
        if (workoutPlan.isWplan_readonly()) {
            return;
        }
        for (WorkoutGroup group : weekList) {
            List<WorkoutSession> sessionList = group
                    .getWgroup_wsessionList();
            boolean editable = true;
            for (WorkoutSession session : sessionList) {
                if (session.getWsession_done() > 0) {
                    editable = false;
                    break;
                }
            }
            groupEditableMap.put(group.getWgroup_id(), editable);
        }
    }

    /**
     * offset is always the count plus one, the 1-based position after the last session: 3 sessions
     * give 4, and 0 sessions take the else branch and give 1. On failure an empty WorkoutSession
     * is returned.
     */
    private WorkoutSession createSessionInGroup(int groupIndex, String name) {
        TracksDbAdapter dbAdapter = new TracksDbAdapter();
        WorkoutSession session = new WorkoutSession();
        try {
            dbAdapter.open();
            int offset = workoutAdapter.getChildrenCount(groupIndex);
            if (offset > 0) {
                offset++;
            } else {
                offset = 1;
            }
            session = dbAdapter.createEmptyWorkoutSessionFromGroupId(
                    ((WorkoutGroup) workoutAdapter.getGroup(groupIndex))
                            .getWgroup_id(), name, offset);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }
        return session;
    }

    /**
     * Shows a toast with a string resource and the given length.
     */
    private void showToast(int msgId, int length) {
        Toast.makeText(this, msgId, length).show();
    }

    /**
     * Calls equals on the constant, so a null category simply gives false.
     */
    private boolean isBoughtPlan(WorkoutPlan plan) {
        return WorkoutPlan.Category.BOUGHT.equals(plan.getWplan_category());
    }

    /**
     * Returns the plan's weeks from getFilteredWorkoutGroups, or an empty list if the read throws.
     */
    private List<WorkoutGroup> loadGroups(long planId) {
        List<WorkoutGroup> weekList = new ArrayList<>();

        TracksDbAdapter dbAdapter = new TracksDbAdapter();

        try {
            dbAdapter.open();
            weekList = dbAdapter.getFilteredWorkoutGroups(planId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }

        return weekList;
    }

    /**
     * Drag is off in edit mode and on otherwise, and the header is rebuilt because its buttons
     * depend on editMode.
     */
    private void updateEditMode() {
        if (editMode) {
            expandableListView.setDragEnabled(false);
        } else {
            expandableListView.setDragEnabled(true);
        }
        setHeader();
    }

    /**
     * Setting the name text fires nameTextWatcher, which updates hasPlanName and the stored name.
     */
    private void setNameAndDescription(String name, String description) {
        nameEditText.setText(name);
        descriptionView.setText(description);
    }

    /**
     * Writes only the plan row; groups and sessions are saved by savePlan.
     */
    private void updatePlan(final WorkoutPlan plan) {
        final TracksDbAdapter dbAdapter = new TracksDbAdapter();
        try {
            dbAdapter.open();
            dbAdapter.updateWorkoutPlan(plan);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }
    }

    /**
     * Reads the full stored hierarchy of the week first, so the copy carries what is stored and
     * not only the in-memory list, then copies it into the plan at groupIndex. On failure an empty
     * WorkoutGroup is returned.
     */
    private WorkoutGroup duplicateGroup(int groupIndex,
                                        WorkoutGroup oldFilteredGroup, String destGroupName) {
        WorkoutGroup newWorkoutGroup = new WorkoutGroup();

        TracksDbAdapter dbAdapter = new TracksDbAdapter();

        try {
            dbAdapter.open();
            oldFilteredGroup = dbAdapter.getWorkoutGroupWithHierarchy(oldFilteredGroup.getWgroup_id());
            newWorkoutGroup = dbAdapter.duplicateWorkoutGroupWithHierarchy(workoutPlan.getWplan_id(), oldFilteredGroup, groupIndex);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }

        return newWorkoutGroup;
    }

    /**
     * Reads the session's full stored hierarchy and copies it in the database; on failure an empty
     * WorkoutSession is returned.
     */
    private WorkoutSession duplicateSession(int groupIndex, int childIndex, WorkoutSession oldSession) {
        WorkoutSession newSession = new WorkoutSession();
        TracksDbAdapter dbAdapter = new TracksDbAdapter();
        try {
            dbAdapter.open();
            oldSession = dbAdapter.getWorkoutSessionWithHierarchy(oldSession.getWsession_id());
            newSession = dbAdapter.duplicateWorkoutSessionWithHierarchy(oldSession);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }
        return newSession;
    }

    /**
     * px = dp × densityDpi / 160, truncated toward zero: 10 dp at 480 dpi gives 30 px, and 1.5 dp
     * at 240 dpi gives 2.25, stored as 2.
     */
    public int dpToPx(float dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = (int) (dp * (displayMetrics.densityDpi / 160.0F));
        return px;
    }

    /**
     * Plays the bounce hint on the row front. Transient state keeps the list from recycling that
     * view during the animation; the end callback clears it and records that the hint has played.
     */
    private void animateSwipeHint(final View itemView) {
        if (itemView == null) {
            Log.d(TAG, "itemView == null");
            return;
        }

        Animation anim = AnimationUtils.loadAnimation(this,
                R.anim.bouncing_swipe);
        itemView.startAnimation(anim);
        ViewCompat.setHasTransientState(itemView, true);

        // Set the listener
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                ViewCompat.setHasTransientState(itemView, false);
                animationPlayed = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    private void deleteGroup(WorkoutGroup group) {
        TracksDbAdapter dbAdapter = new TracksDbAdapter();
        try {
            dbAdapter.open();
            dbAdapter.deleteWorkoutGroupWithHierarchy(workoutPlan.getWplan_id(), group);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }
    }

    private void deleteSession(WorkoutSession session) {
        TracksDbAdapter dbAdapter = new TracksDbAdapter();
        try {
            dbAdapter.open();
            dbAdapter.deleteWorkoutSessionWithHierarchy(session);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }
    }

    /**
     * Only one alert shows at a time: if a fragment with the tag is already present, nothing new
     * is added.
     */
    private void showNextSessionAlert() {
        // We only want to show 1 dialog at a time
        if (getSupportFragmentManager().findFragmentByTag("FRAG_ALERT_DIALOG_TAG") != null) {
            return;
        }

        String title = getString(R.string.info);
        String msg = getString(R.string.guided_workout_change_next_session_message);

        // A one-button info dialog with no icon; the final argument is passed as false.
        ComplexAlertDialogFragment newDialogInstance = ComplexAlertDialogFragment
                .newInstance(title, msg,
                        0, null,
                        ButtonType.ONE_BUTTON, false);
        newDialogInstance.show(getSupportFragmentManager(),
                "FRAG_ALERT_DIALOG_TAG");
    }

    /**
     * The plan is written only when the name really changed, and it is then marked as not
     * synchronized; a null plan is ignored.
     */
    private void updatePlanName(String name) {
        if (workoutPlan != null && !TextUtils.equals(workoutPlan.getWplan_name(), name)) {
            workoutPlan.setWplan_sync(false);
            workoutPlan.setWplan_name(name);
            updatePlan(workoutPlan);
        }
    }

    /**
     * Chooses the chat icon from the message count: 1 gives the single-pending icon, above 1 the
     * plural icon, and 0 or less the default. Nothing happens when there is no chat button, and
     * errors setting the image are printed.
     */
    public static void updateMessageIcon(final HeaderBasic header,
                                         final ImageView headerMessageView, final int nbMessages) {
        if (headerMessageView != null) {
            int imgResId = R.drawable.header_message_default;
            if (nbMessages == 1) {
                imgResId = R.drawable.header_message_pending;
            } else if (nbMessages > 1) {
                imgResId = R.drawable.header_messages_pending;
            }
            try {
                header.setButtonImage(headerMessageView, imgResId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * After a drag reorder, the new order is saved through reloadPlan and the rows are rebound.
     * The first visible position is read before the adapter is set again and restored after, so
     * the scroll position is kept.
     */
    private DynamicExpandableListView.ReorderListener dataChangeListener = new DynamicExpandableListView.ReorderListener() {
        @Override
        public void onReordered() {
            reloadPlan();
            int firstVisiblePosition = expandableListView.getFirstVisiblePosition();
            workoutAdapter.notifyDataSetChanged();
            expandableListView.setExpandableAdapter(workoutAdapter);
            expandableListView.setSelection(firstVisiblePosition);
        }
    };

    /**
     * On success the chat icon shows the pending-message count; on a network error it returns to
     * the default icon.
     */
    private DeviceTokenRegistrar.ResultCallback tokenCallbackListener = new DeviceTokenRegistrar.ResultCallback() {
        @Override
        public void onSuccess(int nbMessages) {
            updateMessageIcon(header, headerMessageView, nbMessages);
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            header.setButtonImage(headerMessageView, R.drawable.header_message_default);
        }
    };

    /**
     * Categories outside EVENT_STANDARD_CAT_PLANS hide the details panel. Standard plans show it
     * instead of the name and description block, and each detail row is hidden when its value is
     * empty or zero. The reference pace row needs the pace, the race time and the distance
     * together.
     */
    private void showPlanDetails(WorkoutPlan workoutPlan) {
        LinearLayout linearNameDescription = findViewById(R.id.linearNameDescription);
        LinearLayout linLayoutWorkoutDetails = findViewById(R.id.linLayoutWorkoutDetails);

        final String workoutName = workoutPlan.getWplan_name();
        final String referencePace = workoutPlan.getWplan_reference_pace();
        final String raceTime = workoutPlan.getWplan_race_time();
        final double distance = workoutPlan.getWplan_distance();
        String description = workoutPlan.getWplan_description();
        WorkoutPlan.Category categoryAny = workoutPlan.getWplan_category();


        // if workout is not standard : hide workout details
        if (!WorkoutPlan.Category.EVENT_STANDARD_CAT_PLANS.contains(categoryAny)) {
            linLayoutWorkoutDetails.setVisibility(View.GONE);
        } else {

            // otherwise show workouts details

            linLayoutWorkoutDetails.setVisibility(View.VISIBLE);
            linearNameDescription.setVisibility(View.GONE);
            LinearLayout linLayoutRefPace = findViewById(R.id.linLayoutRefPace);
            LinearLayout linLayoutRaceTime = findViewById(R.id.linLayoutRaceTime);
            LinearLayout linLayoutDistance = findViewById(R.id.linLayoutDistance);
            LinearLayout linLayoutDescription = findViewById(R.id.linLayoutDescription);

            TextView textReferencePace = findViewById(R.id.tvReferencePace);
            TextView textRaceTime = findViewById(R.id.tvRaceTime);
            TextView textDistance = findViewById(R.id.tvDistance);
            TextView textDescription = findViewById(R.id.tvDescription);

            String theReferencePace = "";
            String theDistance = "";

            if (TextUtils.isEmpty(referencePace) || TextUtils.isEmpty(raceTime) || distance == 0) {
                linLayoutRefPace.setVisibility(View.GONE);
            } else {
                app.units.UnitFormatter paceCalculator = null;
                // The race time is parsed as "HH'h':mm'm':ss's'" in UTC, so the date's millis
                // equal the duration: "01h:30m:00s" gives 5,400,000 ms. A parse failure shows an
                // error toast and returns, so the rows below and the click listener are not set.
                DateFormat formatter = new SimpleDateFormat("HH'h':mm'm':ss's'", Locale.US);
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                long time = 0;
                try {
                    time = formatter.parse(raceTime).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                    showToast(R.string.error, Toast.LENGTH_LONG);
                    return;
                }

                double speed = paceCalculator.speedFromDistanceTime(distance, time);
                String suffix;
                // With kilometre units the stored reference pace is shown as is. Otherwise a pace
                // rounded from the computed speed is shown. Both get the pace suffix, followed by
                // the speed in parentheses.
                if ("KM".equals(Settings.getDistanceUnit(this))) {
                    theReferencePace = referencePace;
                    suffix = UnitFormatter.getUnitSuffix("PACE", this);
                    theReferencePace += suffix;
                } else {
                    theReferencePace += paceCalculator.formatPaceRound(speed);
                    suffix = UnitFormatter.getUnitSuffix("PACE", this);
                    theReferencePace += suffix;
                }

                // The speed is formatted with two decimals ("0.00") and followed by the speed unit
                // suffix.
                String formatSpeed = UnitFormatter.formatPace(speed, "SPEED", "0.00", null, this);
                suffix = UnitFormatter.getUnitSuffix("SPEED", this);
                theReferencePace += " (" + formatSpeed + " " + suffix + ")";
                textReferencePace.setText(theReferencePace);
            }

            if (TextUtils.isEmpty(raceTime)) {
                linLayoutRaceTime.setVisibility(View.GONE);
            } else {
                textRaceTime.setText(raceTime);
            }

            if (distance == 0.0) {
                linLayoutDistance.setVisibility(View.GONE);
            } else {
                // The distance is formatted in the user's unit and followed by that unit's label.
                theDistance = UnitFormatter.formatDistance(distance, this) + " " +
                        UnitFormatter.getDistanceUnit(this);
                textDistance.setText(theDistance);
            }

            if (TextUtils.isEmpty(description)) {
                linLayoutDescription.setVisibility(View.GONE);
            } else {
                // The description is rendered as HTML, so tags in the stored text become
                // formatting.
                textDescription.setText(Html.fromHtml(description));
            }

            // Final copies so the click listener below can capture the values computed in the
            // branches above.
            final String finalTheReferencePace = theReferencePace;
            final String finalTheDistance = theDistance;
            final String finalDescription = description;

            // Tapping the details panel opens the details screen with the same name, pace, race
            // time, distance and description shown here.
            linLayoutWorkoutDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View workoutDetailsView) {

                    // Show workout details
                    Intent workoutDetailsIntent = new Intent(RaceOfflineCustomCreateWorkoutPlanWithDynamicExpandableListView.this,
                            WorkoutDetails.class);
                    workoutDetailsIntent.putExtra("EXTRA_KEY_WORKOUT_NAME", workoutName);
                    workoutDetailsIntent.putExtra("EXTRA_KEY_REFERENCE_PACE_AND_SPEED", finalTheReferencePace);
                    workoutDetailsIntent.putExtra("EXTRA_KEY_RACE_TIME", raceTime);
                    workoutDetailsIntent.putExtra("EXTRA_KEY_DISTANCE", finalTheDistance);
                    workoutDetailsIntent.putExtra("EXTRA_KEY_DESCRIPTION", finalDescription);

                    startActivity(workoutDetailsIntent);
                }
            });
        }

    }

    /**
     * Opens the description editor with request 114, passing the current description, name and
     * edit mode; a null plan sends empty strings.
     */
    private View.OnClickListener descriptionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final Intent intent = new Intent(RaceOfflineCustomCreateWorkoutPlanWithDynamicExpandableListView.this,
                    WorkoutPlanDescriptionActivity.class);
            String description = "";
            String planName = "";
            if (workoutPlan != null) {
                description = workoutPlan.getWplan_description();
                planName = workoutPlan.getWplan_name();
            }
            intent.putExtra("EXTRA_KEY_DESCRIPTION", description);
            intent.putExtra("EXTRA_KEY_WORKOUT_NAME", planName);
            intent.putExtra("EXTRA_KEY_EDIT_MODE", editMode);

            startActivityForResult(intent, 114);
        }
    };

    /**
     * Each text change writes the plan name through updatePlanName, which skips unchanged names.
     * An empty field stores the default name for the plan type and sets hasPlanName to false.
     * Example: clearing the field of a PLAN stores weekWorkoutName, while handleBack still blocks
     * leaving.
     */
    private TextWatcher nameTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence cs, int start, int before, int count) {
            if (TextUtils.isEmpty(cs)) {
                // Only SIMPLE_WORKOUT plans fall back to the simple-workout name; every other type
                // uses the week-workout name.
                String defaultName = (workoutPlan.getWplan_type() == WorkoutPlan.Type.SIMPLE_WORKOUT) ? simpleWorkoutName : weekWorkoutName;
                hasPlanName = false;
                updatePlanName(defaultName);
            } else {
                hasPlanName = true;
                updatePlanName(cs.toString());
            }
        }
    };
}
