/*
 * Shows a workout plan as an expandable list of weeks, each holding its sessions, and lets the
 * user rename it, edit its description, add weeks and sessions, reorder and delete them, and open
 * a session in an editor. onCreate loads the plan and its groups from TracksDbAdapter and wraps
 * the group list in WorkoutTreeAdapter. That same list is changed in place by the row buttons and
 * confirm dialogs, then written back through savePlanAndReload, which also reloads the plan.
 * Editor screens report back through onActivityResult by request code, which reloads the plan and
 * patches the adapter. Read-only plans are never persisted and lose their edit controls, and
 * bought plans get a chat button; every database call opens its own TracksDbAdapter and closes it
 * in a finally block.
 */
package com.aldano.everywhererun.racecustom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.aldano.everywhererun.db.WorkoutSession;
import com.aldano.everywhererun.dialog.ButtonType;
import com.aldano.everywhererun.dialog.ComplexAlertDialogFragment;
import com.aldano.everywhererun.header.HeaderBasic;
import com.aldano.everywhererun.devicetoken.DeviceTokenRegistrar;
import com.aldano.everywhererun.settings.Settings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;


/**
 * The screen has two modes driven by editMode: view mode opens sessions and adds workouts, and
 * edit mode shows the move and delete arrows; any tap on a row while editing switches back to view
 * mode.
 */
public class RaceOfflineCustomCreateWorkoutPlan extends U4fitActivity {

    /**
     * Two-level adapter over the caller's list of WorkoutGroup objects; it keeps that list by
     * reference, so the activity's week operations and this adapter see the same objects. Rows
     * read the activity's editMode, workoutPlan and groupDeletableMap on each bind, so a change to
     * any of them only shows after notifyDataSetChanged.
     */
    public class WorkoutTreeAdapter extends BaseExpandableListAdapter {
        private List<WorkoutGroup> groups;
        private Context context;

        public WorkoutTreeAdapter(Context c, List<WorkoutGroup> groups) {
            this.context = c;
            this.groups = groups;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Children are looked up through the group's own session list, so both indices must be
            // in range for that list or the List access throws.
            return groups.get(groupPosition).getWgroup_wsessionList().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // The id is just the index inside the week, so moving a session gives it a different
            // id.
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View v,
                                 ViewGroup parent) {
            // Both values are captured as finals for the click listeners below, together with the
            // positions as they were at bind time; that is why every move or delete ends in
            // notifyDataSetChanged, which rebinds the rows with current positions.
            final WorkoutSession session = (WorkoutSession) getChild(groupPosition, childPosition);
            final WorkoutGroup workoutGroup = (WorkoutGroup) getGroup(groupPosition);

            View rowCoachPlanByData;

            // Recycles the row the list hands back, so every view state below must be set
            // explicitly on each bind or a recycled row keeps its old visibility.
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowCoachPlanByData = inflater.inflate(R.layout.race_offline_custom_row_child_training, parent, false);
            } else {
                rowCoachPlanByData = v;
            }

            TextView tvtitle = rowCoachPlanByData.findViewById(R.id.tvTitle);
            tvtitle.setText(session.getWsession_name());

            TextView tvDayText = rowCoachPlanByData.findViewById(R.id.tvDayText);
            // Every row shows the same capitalized "day" label; only the number next to it
            // changes.
            tvDayText.setText(capitalize(RaceOfflineCustomCreateWorkoutPlan.this.getString(R.string.plurals_one_day)));

            TextView tvDayNumber = rowCoachPlanByData.findViewById(R.id.tvDayNumber);
            // Day numbers are 1-based positions inside the week: the child at index 0 shows "1"
            // and the child at index 2 shows "3".
            tvDayNumber.setText(String.valueOf(childPosition + 1));

            ImageView btnDel = rowCoachPlanByData.findViewById(R.id.btnDelTraining);
            // Hidden by default on every bind so that a recycled row whose delete button was
            // visible does not keep it; only edit mode with a deletable session reveals it again.
            btnDel.setVisibility(View.INVISIBLE);

            ImageView btnUp = rowCoachPlanByData.findViewById(R.id.btnUpTraining);
            ImageView btnDown = rowCoachPlanByData.findViewById(R.id.btnDownTraining);
            View openPlanView = rowCoachPlanByData.findViewById(R.id.viewOpenWorkoutplan);

            // The image buttons are made non-focusable so that the row itself still receives the
            // list's child clicks; a focusable child would take the touch focus instead.
            btnDel.setFocusable(false);
            btnUp.setFocusable(false);
            btnDown.setFocusable(false);

            // A session counts as deletable only while its done status is zero or below: status 0
            // allows delete, while status 2 (done twice) hides the delete button.
            WorkoutSession ws = groups.get(groupPosition).getWgroup_wsessionList().get(childPosition);
            int status = ws.getWsession_done();
            boolean canBeDeleted = false;
            if (status <= 0) {
                canBeDeleted = true;
            }

            TextView sessionStatus = rowCoachPlanByData.findViewById(R.id.tvSessionStatus);
            // The badge is always computed, but edit mode hides it again below so that the arrows
            // have room.
            updateStatusBadge(session, sessionStatus);

            if (editMode) {
                btnUp.setVisibility(View.VISIBLE);
                btnDown.setVisibility(View.VISIBLE);

                if (canBeDeleted) {
                    btnDel.setVisibility(View.VISIBLE);
                }

                openPlanView.setVisibility(View.GONE);
                sessionStatus.setVisibility(View.GONE);

                // The arrows follow the position: the last session hides "down" and the first
                // hides "up", so a week with one session shows neither. INVISIBLE rather than GONE
                // keeps the row layout aligned.
                if (childPosition == workoutGroup.getWgroup_wsessionList().size() - 1) {
                    btnDown.setVisibility(View.INVISIBLE);
                } else {
                    btnDown.setVisibility(View.VISIBLE);
                }
                if (childPosition == 0) {
                    btnUp.setVisibility(View.INVISIBLE);
                } else {
                    btnUp.setVisibility(View.VISIBLE);
                }

                // Moving up swaps the session with its predecessor (index 2 with index 1), saves
                // the new order and reloads the plan; the rebind runs even when nothing moved so
                // positions stay in step.
                btnUp.setOnClickListener(new RowClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (childPosition > 0) {
                            Collections.swap(workoutGroup.getWgroup_wsessionList(), childPosition, childPosition - 1);
                            savePlanAndReload();
                            RaceOfflineCustomCreateWorkoutPlan.this.showToast(R.string.moved_up, Toast.LENGTH_SHORT);
                        }
                        notifyDataSetChanged();
                    }
                });

                btnDown.setOnClickListener(new RowClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Mirror of the up arrow: only swaps when a following session exists, for
                        // example index 1 with index 2 in a week of three.
                        if (childPosition < workoutGroup.getWgroup_wsessionList().size() - 1) {
                            Collections.swap(workoutGroup.getWgroup_wsessionList(), childPosition, childPosition + 1);
                            savePlanAndReload();
                            RaceOfflineCustomCreateWorkoutPlan.this.showToast(R.string.moved_down, Toast.LENGTH_SHORT);
                        }
                        notifyDataSetChanged();
                    }
                });

                btnDel.setOnClickListener(new RowClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Read-only plans ignore the tap. Otherwise only the positions are stored;
                        // the removal happens in dialog 1's confirm handler, which reads
                        // pendingSessionPosition and pendingGroupIndex.
                        if (workoutPlan.isWplan_readonly()) {
                            return;
                        }
                        pendingSessionPosition = childPosition;
                        pendingGroupIndex = groupPosition;
                        RaceOfflineCustomCreateWorkoutPlan.this.showDialog(1);
                    }
                });
            } else {
                // View mode shows the open arrow instead of the editing controls; the status badge
                // stays as updateStatusBadge left it.
                btnDel.setVisibility(View.INVISIBLE);
                btnUp.setVisibility(View.GONE);
                btnDown.setVisibility(View.GONE);
                openPlanView.setVisibility(View.VISIBLE);
            }

            return rowCoachPlanByData;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).getWgroup_wsessionList().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View v, ViewGroup parent) {
            View rowGroupWeek;
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowGroupWeek = inflater.inflate(R.layout.race_offline_custom_row_group_week, parent, false);
            } else {
                rowGroupWeek = v;
            }

            // An empty week name falls back to the numbered "week" string with a 1-based index, so
            // the group at position 0 is titled week 1. A stored non-empty name is shown as is.
            TextView tvtitle = rowGroupWeek.findViewById(R.id.tvTitle);
            String name = groups.get(groupPosition).getWgroup_name();
            if (name.equalsIgnoreCase("")) {
                tvtitle.setText(RaceOfflineCustomCreateWorkoutPlan.this.getString(R.string.week, String.valueOf(groupPosition + 1)));
            } else {
                tvtitle.setText(name);
            }

            ImageView btnAdd = rowGroupWeek.findViewById(R.id.btnAddWorkout);
            ImageView btnDel = rowGroupWeek.findViewById(R.id.btnDelWeek);
            btnDel.setVisibility(View.GONE);
            ImageView btnUp = rowGroupWeek.findViewById(R.id.btnUpWeek);
            ImageView btnDown = rowGroupWeek.findViewById(R.id.btnDownWeek);

            btnAdd.setFocusable(false);
            btnDel.setFocusable(false);
            btnUp.setFocusable(false);
            btnDown.setFocusable(false);

            // Weeks missing from the map count as deletable; that covers weeks added after
            // onCreate, since the map is built only once, and all weeks of read-only plans, whose
            // map is never filled.
            boolean canBeDeleted;
            if (groupDeletableMap.containsKey(groups.get(groupPosition).getWgroup_id())) {
                canBeDeleted = groupDeletableMap.get(groups.get(groupPosition).getWgroup_id());
            } else {
                canBeDeleted = true;
            }

            // Edit mode swaps the add button for the delete and move controls; delete only appears
            // for weeks the map allows.
            if (editMode) {
                btnAdd.setVisibility(View.GONE);
                if (canBeDeleted) {
                    btnDel.setVisibility(View.VISIBLE);
                }
                btnUp.setVisibility(View.VISIBLE);
                btnDown.setVisibility(View.VISIBLE);

                // The same first and last rule as for sessions: the first week hides "up", the
                // last hides "down".
                if (groupPosition == 0) {
                    btnUp.setVisibility(View.INVISIBLE);
                } else {
                    btnUp.setVisibility(View.VISIBLE);
                }
                if (groupPosition == groups.size() - 1) {
                    btnDown.setVisibility(View.INVISIBLE);
                } else {
                    btnDown.setVisibility(View.VISIBLE);
                }

                // Week deletion goes through confirm dialog 3, which reads pendingWeekPosition;
                // read-only plans ignore the tap.
                btnDel.setOnClickListener(new RowClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (workoutPlan.isWplan_readonly()) {
                            return;
                        }
                        pendingWeekPosition = groupPosition;
                        showDialog(3);
                    }
                });

                // Moving a week swaps whole WorkoutGroup objects in the shared list, then saves
                // the order through savePlanAndReload; weekAdapter is this same adapter instance.
                btnUp.setOnClickListener(new RowClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (groupPosition > 0) {
                            Collections.swap(groups, groupPosition, groupPosition - 1);
                            savePlanAndReload();
                            RaceOfflineCustomCreateWorkoutPlan.this.showToast(R.string.moved_up, Toast.LENGTH_SHORT);
                        }
                        weekAdapter.notifyDataSetChanged();
                    }
                });

                btnDown.setOnClickListener(new RowClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (groupPosition < groups.size() - 1) {
                            Collections.swap(groups, groupPosition, groupPosition + 1);
                            savePlanAndReload();
                            RaceOfflineCustomCreateWorkoutPlan.this.showToast(R.string.moved_down, Toast.LENGTH_SHORT);
                        }
                        weekAdapter.notifyDataSetChanged();
                    }
                });

            } else {
                // View mode offers adding a workout to this week. The position is remembered in
                // addWorkoutGroupPosition so that the result for request 100 knows which week
                // receives the new session.
                btnAdd.setVisibility(View.VISIBLE);
                btnDel.setVisibility(View.GONE);
                btnUp.setVisibility(View.GONE);
                btnDown.setVisibility(View.GONE);

                btnAdd.setOnClickListener(new RowClickListener() {
                    @Override
                    public void onClick(View v) {
                        addWorkoutGroupPosition = groupPosition;
                        addWorkoutToWeek(groupPosition);
                    }
                });
            }

            // Read-only plans never show the add button, whatever the mode.
            if (workoutPlan.isWplan_readonly()) {
                btnAdd.setVisibility(View.GONE);
            }

            return rowGroupWeek;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Deletes the week and its contents from the database first, then drops it from the list;
         * callers must notify the list and persist the new order afterwards.
         */
        private void removeGroup(int groupPosition) {
            WorkoutGroup g = groups.get(groupPosition);
            deleteGroupFromDb(g);
            groups.remove(groupPosition);
        }

        /**
         * Appends the group after the last week in the shared list.
         */
        private void addGroup(WorkoutGroup wgroup, int groupPosition) {
            groups.add(wgroup);
        }

        /**
         * Fetches from the database the last session stored for this week's id and appends it to
         * the in-memory list. It relies on the editor having created that session as the newest
         * one in the week; if the lookup fails, an empty WorkoutSession is appended instead.
         */
        private void addSessionToGroup(int groupPosition) {
            WorkoutGroup g = groups.get(groupPosition);
            WorkoutSession wsession = getLastSessionInGroup(g.getWgroup_id());
            groups.get(groupPosition).getWgroup_wsessionList().add(wsession);
        }

        /**
         * Uses the positions recorded by openSessionEditor, reloads that session by id and puts it
         * back at the same index. Removing first and then inserting at the same index keeps the
         * order of the other sessions unchanged.
         */
        private void replaceSessionAtPosition() {
            long sessionId = groups.get(selectedGroupIndex).getWgroup_wsessionList().get(selectedChildPosition).getWsession_id();
            WorkoutSession updatedSession = loadWorkoutSession(sessionId);
            groups.get(selectedGroupIndex).getWgroup_wsessionList().remove(selectedChildPosition);
            groups.get(selectedGroupIndex).getWgroup_wsessionList().add(selectedChildPosition, updatedSession);
        }

        /**
         * Database deletion comes before the list removal, so a failure in the database is only
         * printed and the row still disappears from the screen.
         */
        private void removeSession(int sessionPosition, int groupPosition) {
            WorkoutSession wsession = (WorkoutSession) groups.get(groupPosition).getWgroup_wsessionList().get(sessionPosition);
            deleteSessionFromDb(wsession);
            groups.get(groupPosition).getWgroup_wsessionList().remove(sessionPosition);
        }

        /**
         * Resets the text and visibility first because rows are recycled. For the plan's next
         * session, status 0 shows an orange tick badge and any other status an orange circle with
         * the count. Otherwise status 1 shows a green tick, status 3 a green circle reading "3",
         * and status 0 or below hides the badge.
         */
        private void updateStatusBadge(WorkoutSession ws, TextView statusBadge) {
            statusBadge.setText("");
            statusBadge.setVisibility(View.GONE);
            int status = ws.getWsession_done();

            if (workoutPlan.getWplan_next_session() == ws.getWsession_id()) {
                statusBadge.setVisibility(View.VISIBLE);
                if (status == 0) {
                    statusBadge.setBackgroundResource(orangeBadgeRes);
                } else {
                    statusBadge.setBackgroundResource(orangeCircleRes);
                    statusBadge.setText(String.valueOf(status));
                }
            } else {
                if (status == 1) {
                    statusBadge.setVisibility(View.VISIBLE);
                    statusBadge.setBackgroundResource(doneBadgeRes);
                } else if (status > 1) {
                    statusBadge.setVisibility(View.VISIBLE);
                    statusBadge.setBackgroundResource(greenCircleRes);
                    statusBadge.setText(String.valueOf(status));
                }
            }
        }
    }

    /**
     * Set by openSessionEditor just before the editor opens and read by replaceSessionAtPosition
     * when request 101 returns.
     */
    private int selectedChildPosition, selectedGroupIndex;
    /**
     * Positions waiting for the delete confirm dialogs: the session slot for dialog 1 and the week
     * slot for dialog 3.
     */
    private int pendingSessionPosition = 0;
    private int pendingGroupIndex = 0;
    private int pendingWeekPosition = 0;
    private WorkoutTreeAdapter weekAdapter;
    private ExpandableListView weekListView;
    private EditText nameEditText;
    private TextView descriptionView;
    /**
     * The plan on screen; savePlanAndReload and onActivityResult replace this reference with a
     * fresh copy from the database, so other code must not keep the old object.
     */
    private com.aldano.everywhererun.db.WorkoutPlan workoutPlan;
    /**
     * Drawable ids for the status badges, assigned in onCreate before the adapter is built.
     */
    private int doneBadgeRes;

    private int orangeBadgeRes;
    private int greenCircleRes;
    private int orangeCircleRes;

    /**
     * Maps a week id to whether it may be deleted; filled once in onCreate from the sessions' done
     * status and not refreshed afterwards.
     */
    private Map<Long, Boolean> groupDeletableMap = new HashMap<>();

    /**
     * Read by the adapter on every bind and flipped only through toggleEditMode.
     */
    volatile boolean editMode = false;
    private Context context;
    /**
     * False until the name watcher sees non-empty text; validateAndExit refuses to leave while it
     * is false. Loading a named plan in onCreate sets it through the watcher.
     */
    private boolean hasValidName = false;
    private String simpleWorkoutDefaultName;
    private String weekWorkoutDefaultName;

    /**
     * Week index for the pending add-workout flow, consumed by the result for request 100.
     */
    private int addWorkoutGroupPosition;

    private HeaderBasic header;
    private ImageView messageButton;
    /**
     * Callback that sets the header message icon: on success it passes the returned image id to
     * updateMessageIcon, and on a network error it falls back to the default icon. It relies on
     * messageButton, which setHeader only creates for bought read-only plans.
     */
    private DeviceTokenRegistrar.ResultCallback updateFooterImage = new DeviceTokenRegistrar.ResultCallback() {
        @Override
        public void onSuccess(int footerImgId) {
            RaceOfflineCustomCreateWorkoutPlanWithDynamicExpandableListView.updateMessageIcon(header, messageButton, footerImgId);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            header.setButtonImage(messageButton, R.drawable.header_message_default);
        }
    };
    /**
     * Opens the description screen with request code 114, passing the current text, name and
     * editMode. A null plan sends empty strings; the result is handled in onActivityResult.
     */
    private View.OnClickListener descriptionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent i = new Intent(RaceOfflineCustomCreateWorkoutPlan.this, WorkoutPlanDescriptionActivity.class);
            String wplanDesc = "";
            String wplanName = "";
            if (workoutPlan != null) {
                wplanDesc = workoutPlan.getWplan_description();
                wplanName = workoutPlan.getWplan_name();
            }
            i.putExtra("EXTRA_KEY_DESCRIPTION", wplanDesc);
            i.putExtra("EXTRA_KEY_WORKOUT_NAME", wplanName);
            i.putExtra("EXTRA_KEY_EDIT_MODE", editMode);

            startActivityForResult(i, 114);
        }
    };
    /**
     * Saves the name on every keystroke. Clearing the field stores the default name for the plan
     * type (the simple-workout name for SIMPLE_WORKOUT, the week-workout name otherwise) and marks
     * the name invalid, so emptying the field never writes an empty name through this path.
     */
    private TextWatcher nameTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(s)) {
                String defaultName = workoutPlan.getWplan_type() == com.aldano.everywhererun.db.WorkoutPlan.Type.SIMPLE_WORKOUT ? simpleWorkoutDefaultName : weekWorkoutDefaultName;
                hasValidName = false;
                saveWorkoutName(defaultName);
            } else {
                hasValidName = true;
                saveWorkoutName(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    };

    /**
     * Rebuilds the header buttons from scratch on every call, since it runs again each time the
     * mode flips. Editable plans get a "done" text button in edit mode and an edit icon otherwise;
     * read-only plans get no edit button, and bought ones get a chat button.
     */
    private void setHeader() {
        header = findViewById(R.id.header);

        header.removeAllButtons();

        if (!workoutPlan.isWplan_readonly()) {
            String done = getString(R.string.header_done);

            if (editMode) {
                header.addTextButton(this, done, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleEditMode();
                    }
                });
            } else {
                header.addImageButton(this, R.drawable.header_edit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleEditMode();
                    }
                });
            }
        } else {
            if (isBoughtPlan(workoutPlan)) {
                messageButton = header.addBigImageButton(this, R.drawable.header_message_default, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chat opens with the plan's trainer id as the sender key, after
                        // logging that the chat was entered from a workout.
                        ChatEventLogger.logAction(ChatEventLogger.ChatEntryPoint.COMING_FROM_WORKOUT, RaceOfflineCustomCreateWorkoutPlan.this);
                        Intent i = new Intent(RaceOfflineCustomCreateWorkoutPlan.this, UserChatToTrainer.class);
                        i.putExtra("KEY_PARAM_SENDER_ID", workoutPlan.getWplan_trainer_id());
                        RaceOfflineCustomCreateWorkoutPlan.this.startActivity(i);
                    }
                });
            }
        }

        // The header back arrow takes the same name check as the hardware back key.
        header.setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndExit();
            }
        });

        // The title falls back to the week-workout default when the plan name is null or empty.
        String title = workoutPlan.getWplan_name() != null && workoutPlan.getWplan_name().length() != 0 ? workoutPlan.getWplan_name() : getString(R.string.week_workout1);
        header.setTitle(title);
    }

    /**
     * Stays on screen with an error toast while the name field is empty; finishing only happens
     * once a name has been typed or loaded.
     */
    private void validateAndExit() {
        if (!hasValidName) {
            showToast(R.string.history_error_workoutname_empty, Toast.LENGTH_LONG);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back is always consumed and routed through the name check, so the system never finishes the
     * activity on its own; other keys report unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            RaceOfflineCustomCreateWorkoutPlan.this.validateAndExit();
            return true;
        }
        return false;
    }

    /**
     * Marks the plan unsynced, writes the current weeks and sessions, then reloads the plan so
     * that workoutPlan matches what is stored. For read-only plans the write is skipped but the
     * reload still happens.
     */
    private void savePlanAndReload() {
        workoutPlan.setWplan_sync(false);
        persistPlan();
        workoutPlan = loadWorkoutPlan(workoutPlan.getWplan_id());
    }

    /**
     * Hands the adapter, which holds the current in-memory order of weeks and sessions, to
     * saveWorkoutPlanGroupsAndSessions. Errors are printed and swallowed, and the connection is
     * always closed.
     */
    private void persistPlan() {
        /*
         * if the plan is readonly we must never save it
         */
        if (workoutPlan.isWplan_readonly()) {
            return;
        }

        TracksDbAdapter db = new TracksDbAdapter();
        try {
            db.open();
            db.saveWorkoutPlanGroupsAndSessions(workoutPlan, weekAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Order matters: rows are rebound first so the arrows appear or vanish, the next-session check
     * runs only when leaving edit mode, and then the header and the name field follow the new
     * mode. In onCreate this can run before weekAdapter exists, which the null check covers.
     */
    private void toggleEditMode() {
        editMode = !editMode;
        if (weekAdapter != null) {
            weekAdapter.notifyDataSetChanged();
        }

        if (!editMode) {
            checkNextSessionAlert();
        }
        setHeader();
        updateNameEditable();
    }

    /**
     * The name can only be typed into while in edit mode; both focus flags are needed for the
     * touch mode to follow.
     */
    private void updateNameEditable() {
        nameEditText.setFocusable(editMode);
        nameEditText.setFocusableInTouchMode(editMode);
    }

    /**
     * Managed dialogs are reused after their first creation, so the name field of dialog 2 is
     * cleared each time it is shown again.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2: {
                EditText editText = dialog.findViewById(R.id.dialog_insert_filename);
                editText.setText("");
                break;
            }
        }
    }

    /**
     * Request codes map to the screens started here: 100 added a session, 101 edited one, 102 only
     * asks for a refresh, and 114 returns from the description screen. The result code is only
     * checked for 114.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100: {

                // The plan is reloaded, then the newest stored session of the week recorded in
                // addWorkoutGroupPosition is appended to that week.
                workoutPlan = loadWorkoutPlan(workoutPlan.getWplan_id());
                weekAdapter.addSessionToGroup(addWorkoutGroupPosition);
                weekAdapter.notifyDataSetChanged();
                break;
            }
            case 101: {
                // Read-only plans skip the reload and keep the row they had, since nothing could
                // have been saved for them.
                if (workoutPlan.isWplan_readonly()) {
                    return;
                }

                /*
                 * workoutlevel must be reloaded in order to show
                 * the unsaved changes on the ui from sub groups
                 */
                workoutPlan = loadWorkoutPlan(workoutPlan.getWplan_id());
                // Swaps the edited session into its old slot, using the positions stored by
                // openSessionEditor.
                weekAdapter.replaceSessionAtPosition();

                weekAdapter.notifyDataSetChanged();
                break;
            }

            case 102: {
                weekAdapter.notifyDataSetChanged();
                break;
            }
            case 114: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String description = data.getStringExtra("EXTRA_KEY_DESCRIPTION");
                    // The description is updated only when the returned text differs from the
                    // stored one. The plan is flagged unsynced when that happens.
                    if (!TextUtils.equals(workoutPlan.getWplan_description(), description)) {
                        workoutPlan.setWplan_description(description);
                        workoutPlan.setWplan_sync(false);
                        updateWorkoutPlan(workoutPlan);
                        setNameAndDescription(nameEditText.getText().toString(), description);
                    }
                }
                break;
            }
        }
    }

    /**
     * Group clicks are consumed in onCreate, so weeks cannot be opened by tapping; every week is
     * expanded here on each resume, which also opens weeks added while the screen was away.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (weekAdapter != null) {

            int groupCount = weekAdapter.getGroupCount();
            for (int i = 0; i < groupCount; i++) {
                weekListView.expandGroup(i);
            }
        }
    }

    /**
     * Setup order: views and default names, a blank PLAN-type plan, loading the plan named by the
     * intent, the header, groups and deletable map, the adapter, a first week if the plan has
     * none, the footer and listeners, and finally the plan details panel.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.race_offline_custom_create_weeks);
        simpleWorkoutDefaultName = getString(R.string.simple_workout1);
        weekWorkoutDefaultName = getString(R.string.week_workout1);

        weekListView = findViewById(R.id.listWeekView);

        LinearLayout linearNameDescription = findViewById(R.id.linearNameDescription);
        nameEditText = findViewById(R.id.edtName);
        nameEditText.addTextChangedListener(nameTextWatcher);

        descriptionView = findViewById(R.id.tvWorkoutDescription);
        descriptionView.setOnClickListener(descriptionClickListener);

        doneBadgeRes = R.drawable.green_circle_and_tick_mark;
        orangeBadgeRes = R.drawable.orange_circle_and_tick_mark;
        greenCircleRes = R.drawable.green_circle;
        orangeCircleRes = R.drawable.orange_circle;

        // The blank plan is only replaced when the intent carries the "ActionWeeklyWorkout" action
        // with extras.
        workoutPlan = new com.aldano.everywhererun.db.WorkoutPlan();
        workoutPlan.setWplan_type(com.aldano.everywhererun.db.WorkoutPlan.Type.PLAN);

        context = this;
        String action = getIntent().getAction();
        Bundle extras = getIntent().getExtras();

        if (action != null && action.length() != 0) {
            if (action.equals("ActionWeeklyWorkout")) {
                if (extras != null) {
                    workoutPlan = loadWorkoutPlan(extras.getLong("KEY_WORKOUT_PLAN_ID"));
                    setNameAndDescription(workoutPlan.getWplan_name(), workoutPlan.getWplan_description());

                    // A freshly created plan opens directly in edit mode; this runs before the
                    // adapter exists.
                    if (extras.getBoolean("KEY_NEW_PLAN")) {
                        toggleEditMode();
                    }
                }
            }
        }

        setHeader();
        List<WorkoutGroup> groups = loadWorkoutGroups(workoutPlan.getWplan_id());

        buildGroupDeletableMap(groups);

        weekAdapter = new WorkoutTreeAdapter(context, groups);

        // A plan with no weeks gets one created at once, so the list never starts empty.
        if (weekAdapter.isEmpty()) {
            addWeek();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The "add a week" footer is only offered for editable plans, and it is added before
        // setAdapter.
        if (!workoutPlan.isWplan_readonly()) {
            TextView addButtonview = (TextView) inflater.inflate(R.layout.footer, null);
            addButtonview.setText(R.string.add_a_week);
            weekListView.addFooterView(addButtonview);
        }

        weekListView.setAdapter(weekAdapter);

        // While editing, any tap just leaves edit mode. Otherwise only a view whose tag equals
        // "footer" acts, creating a new week and refreshing the list.
        weekListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (editMode) {
                    toggleEditMode();
                } else {
                    if (view.getTag() != null) {
                        if (view.getTag().equals("footer")) {
                            addWeek();
                            weekAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });

        // Returning true consumes group clicks, so weeks can never be collapsed by tapping their
        // header.
        weekListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            /* make group not expandable */
                return true;
            }
        });

        // Outside edit mode a tapped session opens in the editor; in edit mode the tap only leaves
        // edit mode.
        weekListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition,
                                        long id) {
                if (editMode) {
                    toggleEditMode();
                } else {
                    openSessionEditor(groupPosition, childPosition);
                }
                return true;
            }
        });
        // Only the first week is expanded here; onResume expands the rest.
        weekListView.expandGroup(0);


        showPlanDetails(workoutPlan);

        if (isBoughtPlan(workoutPlan)) {
            // For bought plans a DeviceTokenRegistrar is constructed; the instance is not kept.
            new DeviceTokenRegistrar();
        }
    }

    /**
     * Shows the "next session changed" info alert at most once at a time: a false flag or an alert
     * already shown under the same fragment tag makes this a no-op.
     */
    private void showNextSessionAlert(boolean visible) {
        if (!visible) {
            return;
        }

        if (getSupportFragmentManager().findFragmentByTag("FRAG_ALERT_DIALOG_TAG") != null) {
            return;
        }

        ComplexAlertDialogFragment.newInstance(getString(R.string.info),
                getString(R.string.guided_workout_change_next_session_message),
                0, null, ButtonType.ONE_BUTTON, false)
                .show(getSupportFragmentManager(), "FRAG_ALERT_DIALOG_TAG");
    }

    /**
     * Flattens every session across the weeks in display order and warns when the session before
     * the plan's next session is still undone. Example: order A (done 1), B (done 0), C where C is
     * next; B has status 0, so the alert shows. A plan without a next session, a single session,
     * or a next session at index 0 never alerts.
     */
    private void checkNextSessionAlert() {
        long sessionNext = workoutPlan.getWplan_next_session();
        if (sessionNext == 0 || weekAdapter == null) {
            return;
        }

        boolean weeklySetAside = false;

        TracksDbAdapter db = new TracksDbAdapter();
        try {
            db.open();

            List<WorkoutSession> weeklySessions = new ArrayList<WorkoutSession>();
            for (int groupPosition = 0; groupPosition < weekAdapter.getGroupCount(); groupPosition++) {
                for (int childPosition = 0; childPosition < weekAdapter.getChildrenCount(groupPosition); childPosition++) {
                    weeklySessions.add((WorkoutSession) weekAdapter.getChild(groupPosition, childPosition));
                }
            }
            // A lone session has no predecessor to check; the finally block still closes the
            // database before returning.
            if (weeklySessions.size() == 1) {
                return;
            }

            for (int i = 1; i < weeklySessions.size(); i++) {
                long sessionCurrent = weeklySessions.get(i).getWsession_id();
                WorkoutSession prev = weeklySessions.get(i - 1);
                if (sessionCurrent == sessionNext) {
                    if (prev.getWsession_done() == 0) {
                        weeklySetAside = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        
        showNextSessionAlert(weeklySetAside);
    }

    /**
     * Builds each managed dialog from the same layout and configures it by id: 0 asks for a plan
     * name, 1 confirms deleting a session, 2 asks for a workout name, 3 confirms deleting a week,
     * and 4 asks whether to save for the future. Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_complex_alert);

        TextView title = dialog.findViewById(R.id.dialog_path);
        TextView message = dialog.findViewById(R.id.dialog_question);
        final EditText input = dialog.findViewById(R.id.dialog_insert_filename);
        CheckBox checkbox = dialog.findViewById(R.id.CheckBoxReset);

        Button button01 = dialog.findViewById(R.id.Button01);
        Button button02 = dialog.findViewById(R.id.Button02);

        TextView dialogText = dialog.findViewById(R.id.dialogText);
        TextView tvDialogTitle = dialog.findViewById(R.id.dialogTitle);

        switch (id) {
            // The plan-name dialog cannot be dismissed with back: OK with text sets only the
            // header title, while Cancel closes the whole screen.
            case 0: {
                message.setText(R.string.insert_workoutplanname);
                dialog.setCancelable(false);

                title.setVisibility(View.GONE);
                message.setVisibility(View.VISIBLE);
                checkbox.setVisibility(View.GONE);
                input.setVisibility(View.VISIBLE);

                input.setHint(R.string.insert_workoutplanname);

                button01.setText(R.string.ok);
                button01.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String title = input.getText().toString();
                        if (title.equals("")) {
                            RaceOfflineCustomCreateWorkoutPlan.this.showToast(R.string.empty_name_field, Toast.LENGTH_LONG);
                        } else {
                            header.setTitle(title);
                            dismissDialog(0);
                        }
                    }
                });

                button02.setText(R.string.cancel);
                button02.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RaceOfflineCustomCreateWorkoutPlan.this.finish();
                    }
                });

                break;
            }

            // Session deletion: the session is removed from the database and the list, the rows
            // are rebound, the dialog is dismissed, and then the new order is saved and the plan
            // reloaded.
            case 1: {
                dialogText.setText(R.string.delete_confirm);
                tvDialogTitle.setText(R.string.warning);
                button01.setText(R.string.Yes);
                button01.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        weekAdapter.removeSession(pendingSessionPosition, pendingGroupIndex);
                        weekAdapter.notifyDataSetChanged();
                        dismissDialog(1);
                        savePlanAndReload();
                    }
                });

                button02.setText(R.string.cancel);
                button02.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog(1);
                    }
                });
                break;
            }

            // A non-empty name opens the workout editor for a new weekly workout, passing the name
            // under "KeyNameTraining" and using request code 100 so the result appends the
            // session.
            case 2: {
                message.setText(R.string.insert_workoutname);

                title.setVisibility(View.GONE);
                message.setVisibility(View.VISIBLE);
                checkbox.setVisibility(View.GONE);
                input.setVisibility(View.VISIBLE);
                input.setHint(R.string.insert_workoutname);

                button01.setText(R.string.ok);
                button01.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String title = input.getText().toString();

                        if (title.equals("")) {
                            RaceOfflineCustomCreateWorkoutPlan.this.showToast(R.string.empty_name_field, Toast.LENGTH_LONG);
                        } else {
                            Intent addWorkoutIntent = new Intent(RaceOfflineCustomCreateWorkoutPlan.this, RaceOfflineCustomCreateWorkout.class);
                            addWorkoutIntent.putExtra("KeyNameTraining", title);
                            addWorkoutIntent.setAction("ACTION_WEEKLY_NEW_WORKOUT");
                            startActivityForResult(addWorkoutIntent, 100);
                            dismissDialog(2);
                        }
                    }
                });

                button02.setText(R.string.cancel);
                button02.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog(2);
                    }
                });
                break;
            }

            // Same flow as dialog 1 but for a whole week, using pendingWeekPosition.
            case 3: {
                dialogText.setText(R.string.delete_confirm);
                tvDialogTitle.setText(R.string.warning);
                button01.setText(R.string.Yes);
                button01.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        weekAdapter.removeGroup(pendingWeekPosition);
                        weekAdapter.notifyDataSetChanged();
                        dismissDialog(3);
                        savePlanAndReload();
                    }
                });

                button02.setText(R.string.cancel);
                button02.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog(3);
                    }
                });
                break;
            }
            // Both answers close the screen; Yes first reports result code 103 to onDialogResult.
            case 4: {
                message.setText(R.string.save_for_future_workoutplan);
                dialog.setCancelable(true);

                title.setVisibility(View.GONE);
                message.setVisibility(View.VISIBLE);
                checkbox.setVisibility(View.GONE);
                input.setVisibility(View.GONE);

                button01.setText(R.string.Yes);
                button01.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        onDialogResult(true, 103);
                        dismissDialog(4);
                        RaceOfflineCustomCreateWorkoutPlan.this.finish();
                    }
                });
                button02.setText(R.string.No);
                button02.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RaceOfflineCustomCreateWorkoutPlan.this.finish();
                    }
                });

                break;
            }
            default: {
                dialog = null;
            }
        }

        // Every dialog swallows the menu and search keys so that they cannot act while it is open.
        if (dialog != null) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
        return dialog;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * New weeks get a 1-based position one past the current count, so a plan with two weeks
     * creates a week at position 3. The database row is created first, its generated id is copied
     * onto the object, the plan is saved and reloaded, and only then is the week added to the list
     * with an empty session list.
     */
    private void addWeek() {
        int groupPosition = weekAdapter.getGroupCount() + 1;

        TracksDbAdapter db = new TracksDbAdapter();
        try {
            db.open();
            WorkoutGroup g = new WorkoutGroup(0l, workoutPlan.getWplan_id(), 0l, "", groupPosition,
                    false, false, 0, 0l);

            long groupId = db.createWorkoutGroup(g);
            g.setWgroup_id(groupId);
            /*
             * workoutlevel must be reloaded in order to show
             * the unsaved changes on the ui from sub weeks
             */
            savePlanAndReload();
            g.setWgroup_wsessionList(new ArrayList<WorkoutSession>());
            weekAdapter.addGroup(g, groupPosition);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Returns an empty string when no plan is loaded, so callers can test it with
     * TextUtils.isEmpty.
     */
    private String getPlanName() {
        String name = "";
        if (workoutPlan != null) {
            name = workoutPlan.getWplan_name();
        }
        return name;
    }

    /**
     * Falls back to a new empty WorkoutSession when the database call throws; otherwise it returns
     * whatever getWorkoutSessionById gives.
     */
    private WorkoutSession loadWorkoutSession(long wsession_id) {
        TracksDbAdapter db = new TracksDbAdapter();
        WorkoutSession wsession = new WorkoutSession();

        try {
            db.open();
            wsession = db.getWorkoutSessionById(wsession_id);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return wsession;
    }

    /**
     * A failure in the lookup leaves the freshly built empty plan as the result, so callers still
     * get a non-null object in that case.
     */
    private com.aldano.everywhererun.db.WorkoutPlan loadWorkoutPlan(long wplan_id) {
        com.aldano.everywhererun.db.WorkoutPlan wPlan = new com.aldano.everywhererun.db.WorkoutPlan();
        TracksDbAdapter db = new TracksDbAdapter();

        try {
            db.open();
            wPlan = db.getWorkoutPlanById(wplan_id);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return wPlan;
    }

    /**
     * Adding needs a non-empty plan name, otherwise it shows the same error as leaving the screen.
     * An empty session is created in the database first so that the editor can be opened on its
     * id, with request code 100 so that the result appends it to the week.
     */
    private void addWorkoutToWeek(int groupPosition) {

        String title = getString(R.string.workout);

        if (TextUtils.isEmpty(getPlanName())) {
            showToast(R.string.history_error_workoutname_empty, Toast.LENGTH_LONG);
            return;
        }

        WorkoutSession session = createSessionInGroup(groupPosition, title);

        Intent addWorkoutIntent = new Intent(this, RaceOfflineCustomCreateWorkout.class);
        addWorkoutIntent.setAction("ACTION_WEEKLY_NEW_WORKOUT");
        addWorkoutIntent.putExtra("KEY_EDIT_MODE", editMode);
        addWorkoutIntent.putExtra("KEY_WORKOUT_PLAN_ID", workoutPlan.getWplan_id());
        addWorkoutIntent.putExtra("KEY_SESSION_ID", session.getWsession_id());
        startActivityForResult(addWorkoutIntent, 100);
    }

    /**
     * Only plans in the BOUGHT category count as bought, which drives the chat button and the
     * registrar.
     */
    private boolean isBoughtPlan(com.aldano.everywhererun.db.WorkoutPlan wPlan) {
        return wPlan.getWplan_category() == com.aldano.everywhererun.db.WorkoutPlan.Category.BOUGHT;
    }

    /**
     * Takes the last element of the week's session list. An empty list makes get(-1) throw, and
     * that is caught so a new empty WorkoutSession comes back instead.
     */
    private WorkoutSession getLastSessionInGroup(long groupId) {
        TracksDbAdapter adapter = new TracksDbAdapter();
        WorkoutSession wSession = new WorkoutSession();
        try {
            adapter.open();
            List<WorkoutSession> sessions;
            sessions = adapter.getWorkoutSessionListByGroupId(groupId, false);
            wSession = sessions.get(sessions.size() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            adapter.close();
        }
        return wSession;
    }

    /**
     * Returns an empty list when loading fails, so the adapter and onCreate's empty check still
     * work.
     */
    private List<WorkoutGroup> loadWorkoutGroups(long wplan_id) {
        List<WorkoutGroup> workoutGroups = new ArrayList<>();
        TracksDbAdapter db = new TracksDbAdapter();

        try {
            db.open();
            workoutGroups = db.getFilteredWorkoutGroups(wplan_id);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return workoutGroups;
    }

    private void updateWorkoutPlan(com.aldano.everywhererun.db.WorkoutPlan plan) {
        TracksDbAdapter db = new TracksDbAdapter();
        try {
            db.open();
            db.updateWorkoutPlan(plan);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * New sessions get a 1-based position one past the current count: a week with no sessions
     * gives 1 and a week with three gives 4.
     */
    private WorkoutSession createSessionInGroup(int groupPosition, String title) {
        TracksDbAdapter db = new TracksDbAdapter();
        WorkoutSession session = new WorkoutSession();
        try {
            db.open();
            int childPosition = weekAdapter.getChildrenCount(groupPosition);
            if (childPosition > 0) {
                childPosition = childPosition + 1;
            } else {
                childPosition = 1;
            }
            session = db.createEmptyWorkoutSessionFromGroupId(((WorkoutGroup) weekAdapter.getGroup(groupPosition)).getWgroup_id(),
                    title, childPosition);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return session;
    }

    /**
     * Setting the text fires nameTextWatcher, which sets hasValidName and saves the name only if
     * it differs from the stored one.
     */
    private void setNameAndDescription(String title, String description) {
        nameEditText.setText(title);
        descriptionView.setText(description);
    }

    /**
     * A week may be deleted only if none of its sessions has a done status above zero; statuses 0,
     * 0, 2 mark it not deletable. Read-only plans leave the map empty.
     */
    private void buildGroupDeletableMap(final List<WorkoutGroup> groups) {
        /* build this map just for normal workout plans */
        if (workoutPlan.isWplan_readonly()) {
            return;
        }

        for (WorkoutGroup g : groups) {
            boolean weekCanBeDeleted = true;
            for (WorkoutSession ws : g.getWgroup_wsessionList()) {
                int status = ws.getWsession_done();
                if (status > 0) {
                    weekCanBeDeleted = false;
                    break;
                }
            }
            groupDeletableMap.put(g.getWgroup_id(), weekCanBeDeleted);
        }
    }

    /**
     * Writes only when the name really changed, so retyping the stored name or reloading it into
     * the field causes no database update; a change also marks the plan unsynced.
     */
    private void saveWorkoutName(final String name) {
        if (workoutPlan != null && !TextUtils.equals(workoutPlan.getWplan_name(), name)) {
            workoutPlan.setWplan_sync(false);
            workoutPlan.setWplan_name(name);
            updateWorkoutPlan(workoutPlan);
        }
    }

    /**
     * The editor starts with request code 101; the positions are recorded for
     * replaceSessionAtPosition when that result comes back.
     */
    private void openSessionEditor(final int groupPosition, final int childPosition) {

        WorkoutSession session = (WorkoutSession) weekAdapter.getChild(groupPosition, childPosition);

        Intent editIntent = new Intent(this, RaceOfflineCustomCreateWorkout.class);
        editIntent.setAction("ACTION_WEEKLY_WORKOUT_EDIT");
        editIntent.putExtra("KEY_WORKOUT_PLAN_ID", workoutPlan.getWplan_id());
        editIntent.putExtra("KEY_SESSION_ID", session.getWsession_id());
        editIntent.putExtra("KEY_EDIT_MODE", editMode);
        startActivityForResult(editIntent, 101);
        selectedChildPosition = childPosition;
        selectedGroupIndex = groupPosition;
    }

    private void showToast(int textResource, int duration) {
        Toast.makeText(this, textResource, duration).show();
    }

    private void deleteGroupFromDb(WorkoutGroup g) {
        TracksDbAdapter db = new TracksDbAdapter();
        try {
            db.open();
            db.deleteWorkoutGroupWithHierarchy(workoutPlan.getWplan_id(), g);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    private void deleteSessionFromDb(WorkoutSession wsession) {
        TracksDbAdapter db = new TracksDbAdapter();
        try {
            db.open();
            db.deleteWorkoutSessionWithHierarchy(wsession);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Common base type for the row button listeners in the adapter; it adds nothing to
     * View.OnClickListener.
     */
    abstract class RowClickListener implements View.OnClickListener {
    }

    /**
     * Upper-cases only the first character and keeps the rest, so "day" becomes "Day"; the input
     * must hold at least one character.
     */
    public static String capitalize(String s) {
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * Only plans whose category is in EVENT_STANDARD_CAT_PLANS get the details panel, which then
     * replaces the name and description block. Each detail row is hidden when its value is
     * missing, and the panel opens WorkoutDetails with the same formatted values.
     */
    private void showPlanDetails(com.aldano.everywhererun.db.WorkoutPlan plan) {
        final LinearLayout linearNameDescription = findViewById(R.id.linearNameDescription);
        LinearLayout detailsLayout = findViewById(R.id.linLayoutWorkoutDetails);
        final String nameForDetails = plan.getWplan_name();
        String pace = plan.getWplan_reference_pace();
        final String raceTime = plan.getWplan_race_time();
        double distance = plan.getWplan_distance();
        final String description = plan.getWplan_description();
        final String paceAndSpeed;
        final String distanceWithMeasure;

        if (!com.aldano.everywhererun.db.WorkoutPlan.Category.EVENT_STANDARD_CAT_PLANS.contains(plan.getWplan_category())) {
            detailsLayout.setVisibility(View.GONE);
        } else {
            detailsLayout.setVisibility(View.VISIBLE);
            linearNameDescription.setVisibility(View.GONE);

            LinearLayout linLayoutRefPace = findViewById(R.id.linLayoutRefPace);
            LinearLayout linLayoutRaceTime = findViewById(R.id.linLayoutRaceTime);
            LinearLayout linLayoutDistance = findViewById(R.id.linLayoutDistance);
            LinearLayout linLayoutDescription = findViewById(R.id.linLayoutDescription);

            TextView pace1 = findViewById(R.id.tvReferencePace);
            TextView raceTime1 = findViewById(R.id.tvRaceTime);
            TextView distance1 = findViewById(R.id.tvDistance);
            TextView description2 = findViewById(R.id.tvDescription);

            // Pace and speed need all three of pace, race time and distance. The race time is
            // parsed as a UTC time of day so that getTime yields its length: "01h:30m:00s" gives
            // 5,400,000 ms. A parse error shows a toast and returns, leaving the later rows and
            // the click handler unset.
            if (!TextUtils.isEmpty(pace) && !TextUtils.isEmpty(raceTime) && distance != 0) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH'h':mm'm':ss's'", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                Date date;
                try {
                    date = sdf.parse(raceTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                    showToast(R.string.error, Toast.LENGTH_LONG);
                    return;
                }

                long milliseconds = date.getTime();
                double speedAsPace = app.units.UnitFormatter.speedFromDistanceTime(Double.valueOf(distance), Long.valueOf(milliseconds));

                // With kilometres selected the stored reference pace is shown as is; otherwise the
                // pace is recomputed from distance and race time and rounded.
                String paceText = "KM".equals(Settings.getDistanceUnit(this))
                        ? pace + UnitFormatter.getUnitSuffix("PACE", this)
                        : app.units.UnitFormatter.formatPaceRound(speedAsPace) + UnitFormatter.getUnitSuffix("PACE", this);

                // Speed always comes from the computed value and is shown in brackets after the
                // pace, giving the combined string passed to the details screen.
                String speed = UnitFormatter.formatPace(speedAsPace, "SPEED", "0.00", null, this) + " "
                        + UnitFormatter.getUnitSuffix("SPEED", this);
                paceAndSpeed = paceText + " (" + speed + ")";

                pace1.setText(paceAndSpeed);
            } else {
                linLayoutRefPace.setVisibility(View.GONE);
                paceAndSpeed = "";
            }

            if (!TextUtils.isEmpty(raceTime)) {
                raceTime1.setText(raceTime);

            } else {
                linLayoutRaceTime.setVisibility(View.GONE);
            }

            // A zero distance hides its row and passes an empty string to the details screen.
            if (distance != 0) {
                distanceWithMeasure = UnitFormatter.formatDistance(distance, this) + " "
                        + UnitFormatter.getDistanceUnit(this);
                distance1.setText(distanceWithMeasure);

            } else {
                linLayoutDistance.setVisibility(View.GONE);
                distanceWithMeasure = "";
            }

            // The description is rendered as HTML in the panel but passed raw to the details
            // screen.
            if (!TextUtils.isEmpty(description)) {
                description2.setText(Html.fromHtml(description));
            } else {
                linLayoutDescription.setVisibility(View.GONE);
            }

            detailsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(RaceOfflineCustomCreateWorkoutPlan.this, WorkoutDetails.class);
                    i.putExtra("EXTRA_KEY_WORKOUT_NAME", nameForDetails);
                    i.putExtra("EXTRA_KEY_REFERENCE_PACE_AND_SPEED", paceAndSpeed);
                    i.putExtra("EXTRA_KEY_RACE_TIME", raceTime);
                    i.putExtra("EXTRA_KEY_DISTANCE", distanceWithMeasure);
                    i.putExtra("EXTRA_KEY_DESCRIPTION", description);
                    startActivity(i);
                }
            });
        }

    }

    private void onDialogResult(boolean result, int requestCode) {
    }
}
