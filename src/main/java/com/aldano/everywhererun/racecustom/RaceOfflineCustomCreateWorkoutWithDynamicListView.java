/*
 * Shows one workout session's traits as a reorderable, swipeable list. In edit mode the user can
 * rename the session and add, edit, duplicate or delete traits; otherwise the user can start the
 * workout. onCreate picks one of three setups from the intent action, loads plan, session and
 * trait rows through TracksDbAdapter, and connects DynamicListView to the inner TraitListAdapter.
 * List changes mark the plan unsynced and go through savePlanState, which skips read-only plans
 * and done sessions; name edits are saved through savePlanAndSession. While a workout runs, the
 * screen binds to RaceLocationService and outlines the row of the current lap each time the
 * tracker reports one.
 */
package com.aldano.everywhererun.racecustom;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldano.everywhererun.Main;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.ToastHelper;
import com.aldano.everywhererun.UnitFormatter;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.WorkoutActivity;
import com.aldano.everywhererun.db.WorkoutPlan;
import com.aldano.everywhererun.db.WorkoutRepetition;
import com.aldano.everywhererun.db.WorkoutSession;
import com.aldano.everywhererun.dialog.ButtonType;
import com.aldano.everywhererun.dialog.ComplexAlertDialogFragment;
import com.aldano.everywhererun.dynamicslists.DynamicListView;
import com.aldano.everywhererun.dynamicslists.SwipeActionListener;
import com.aldano.everywhererun.dynamicslists.SwipeListener;
import com.aldano.everywhererun.header.HeaderBasic;
import com.aldano.everywhererun.logging.CrashReporter;
import com.aldano.everywhererun.racegraphics.RaceTracker;
import com.aldano.everywhererun.service.GpsStateMachine;
import com.aldano.everywhererun.service.RaceLocationService;
import com.aldano.everywhererun.settings.Settings;

import androidx.core.view.ViewCompat;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * editMode is read by the header, the footer, the start button, the adapter, openTraitEditor and
 * both swipe buttons. toggleEditMode is the one place that flips the field and then refreshes all
 * of them.
 */
@TargetApi(11)
public class RaceOfflineCustomCreateWorkoutWithDynamicListView extends U4fitActivity {

    private static final String logTag = RaceOfflineCustomCreateWorkoutPlanWithDynamicExpandableListView.class.getSimpleName();
	private DynamicListView listView;
	private EditText nameEdit;
	private Button startButton;
	private TextView footerView;
	/**
	 * True while traits may be added, edited, duplicated and deleted. It starts false, so the list
	 * opens locked unless onCreate calls toggleEditMode.
	 */
	volatile boolean editMode = false;
    private WorkoutPlan workoutPlan;
    private WorkoutSession workoutSession;
    /**
     * Repetition id of an EXTRA activity found in a single-pass repetition by loadTraitRows; the
     * last one found wins. It is handed to every savePlanState write and stays 0 when no such
     * activity exists.
     */
    private long lastRepetitionId = 0;

    /**
     * The three unit settings are read in onResume and used by getView, formatDistance and
     * formatPace. While they are still empty, formatDistance and formatPace return empty strings
     * and no speed or pace text is built.
     */
    private String speedFormat = "";
    private String distanceUnit = "";
    private String speedUnit = "";

    private TraitListAdapter adapter;
    /**
     * Name saved for a simple workout when its name field is cleared; see nameWatcher.
     */
    private String simpleWorkoutName;
    /**
     * Set when the first bounce animation ends; until then getView starts the bounce again on row
     * 0 while in edit mode.
     */
    private boolean entranceAnimationPlayed = false;
    /**
     * True only for the ACTION_SHOW_ACTIVITIES_DURING_WORKOUT launch. It removes the footer, the
     * header edit button and the start button, disables row clicks and turns on the current-row
     * outline in getView.
     */
    private boolean duringWorkout = false;

    /**
     * Guards every use of chronoWorkout in onStart, onStop and onDestroy; set on connection and
     * cleared on disconnection.
     */
    private boolean serviceBound;
    private RaceLocationService locationService;
    private RaceTracker chronoWorkout;
    /**
     * Activity id of the trait now running, first taken from the launch extras; getView outlines
     * the row whose activity id equals it.
     */
    private long currentActivityId = 0;
    /**
     * Row and trait picked in openTraitEditor, kept until the editor returns under request code
     * 101 so onActivityResult can swap that row.
     */
    private int selectedPosition;
    private WorkoutActivityExtras selectedTrait;
    private HeaderBasic headerView;
    /**
     * Whether the name field holds text. nameWatcher sets it, including when onCreate fills the
     * field with the loaded name, and confirmFinish and the start button check it.
     */
    private boolean nameEntered = false;

    /**
     * Registered on the tracker while the screen is bound and started; each reported lap index
     * moves the outline to that trait.
     */
    private RaceTracker.LapListener chronoListener = new RaceTracker.LapListener() {
        @Override
        public void onLap(int lapIndex) {
            highlightCurrentTrait(lapIndex);
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {

        // Runs once the binding made in onCreate completes, and sets up the first highlight and
        // the lap observer.
        public void onServiceConnected(ComponentName className, IBinder service) {
            locationService = ((RaceLocationService.LocalBinder)service).getService();
            serviceBound = true;

            // Declared outside the try so the error report can say whether the workout list was
            // fetched.
            List<Trait> workout = null;
            try {
                chronoWorkout = locationService.getTracker();
                workout = chronoWorkout.getWorkout();
                int lapIndex;
                // Searches the tracker's workout for the trait with currentActivityId. If none
                // matches, lapIndex ends equal to the list size; highlightCurrentTrait then leaves
                // currentActivityId as it was and only redraws and scrolls.
                for (lapIndex = 0; lapIndex < workout.size(); lapIndex++) {
                    if (workout.get(lapIndex).getLocalActivityId() == currentActivityId) {
                        break;
                    }
                }
                highlightCurrentTrait(lapIndex);
                // Added here on first binding; onStart adds it again after each restart, and
                // onStop and onDestroy remove it.
                chronoWorkout.addLapObserver(chronoListener);
            } catch (Exception ex) {
                ex.printStackTrace();
                // The report records whether the service, tracker and workout were null and, where
                // available, their states, so the failing step can be told apart.
                CrashReporter.logError(logTag + ", try to retrieve data from RaceLocationService" +
                        " for update selector, service is null:  " + (locationService == null) +
                        ", RaceLocationService state: " +
                        (locationService != null ? GpsStateMachine.getState().name() : "not available because RaceLocationService is null") +
                        ", ChronoGpsWorkout is null: " + (chronoWorkout == null) +
                        ", ChronoGpsWorkout state: " + (chronoWorkout != null ? chronoWorkout.getState().name() :  "not available because ChronoGpsWorkout is null") +
                        ", workout is null: " + (workout == null), ex);
            }
        }

        // Clearing serviceBound makes the later lifecycle methods skip the tracker.
        public void onServiceDisconnected(ComponentName arg0) {
            locationService = null;
            serviceBound = false;
            chronoWorkout = null;
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // Read-only plans ignore every click. Only a row whose tag equals "footer" reacts: it
        // opens the trait creator for this session under request code 100. Trait rows are opened
        // by swipe instead.
        public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
            if(workoutPlan.isWplan_readonly()) {
                return;
            }
            Object tag = v.getTag();
            if(tag != null && tag.equals("footer")) {
                Intent newActivityIntent = new Intent(RaceOfflineCustomCreateWorkoutWithDynamicListView.this,
                        RaceOfflineCustomCreateTrait.class);
                newActivityIntent.putExtra("KEY_SESSION_ID", workoutSession.getWsession_id());
                newActivityIntent.setAction("ACTION_ACTIVITY_NEWFORM");
                startActivityForResult(newActivityIntent, 100);
            }
        }
    };

    private SwipeListener traitActionListener = new SwipeActionListener() {

        @Override
        public void onSwipeAction(int position) {
            if (workoutPlan.isWplan_readonly()) {
                return;
            }
            openTraitEditor(position);
        }
    };

    /**
     * Records this plan and session as the selected workout, then calls
     * deleteSelectedWorkoutSessionFromWorkoutPlans for the same plan. Errors are printed only, so
     * the dashboard launch that follows still runs.
     */
    private void markSelectedWorkout(){
        TracksDbAdapter adapter = new TracksDbAdapter();
        try{
            adapter.open();
            adapter.updateSelectedWorkout(workoutPlan.getWplan_id(), workoutSession.getWsession_id());
            adapter.deleteSelectedWorkoutSessionFromWorkoutPlans(workoutPlan.getWplan_id());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private TextWatcher nameWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        // Only onTextChanged does work; each keystroke saves the new name at once.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // On a simple workout an empty field falls back to simpleWorkoutName, so that is the
            // name stored; other plan types store the empty string. Example: clearing the field on
            // a simple workout saves simpleWorkoutName, yet nameEntered turns false, so
            // confirmFinish and the start button still refuse to go on.
            if (TextUtils.isEmpty(s)) {
                String newName = "";
                if (workoutPlan.getWplan_type() == WorkoutPlan.Type.SIMPLE_WORKOUT) {
                    newName = simpleWorkoutName;
                }
                nameEntered = false;
                onNameTextChanged(newName);
            } else {
                nameEntered = true;
                onNameTextChanged(s.toString());
            }
        }
    };

    private DynamicListView.ListChangeListener listChangeListener = new DynamicListView.ListChangeListener() {
        @Override
        public void onListChanged() {
            workoutPlan.setWplan_sync(false);
            savePlanState();
        }
    };

    /**
     * Called from onCreate and again on every edit mode toggle through refreshListEditing.
     * removeAllButtons runs first so buttons do not pile up across calls.
     */
    private void setHeader () {
        headerView = findViewById(R.id.header);

        headerView.removeAllButtons();
        String title = workoutSession.getWsession_name();
        headerView.setTitle(title);
        headerView.setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmFinish();
            }
        });
        // The edit control exists only for writable, not yet done sessions outside a running
        // workout. In edit mode it is a text button labelled done, otherwise an edit icon; both
        // call toggleEditMode.
        if (!workoutPlan.isWplan_readonly() && workoutSession.getWsession_done() <= 0 && !duringWorkout) {
            String buttonText = getString(R.string.header_done);
            if (editMode) {
                headerView.addTextButton(this, buttonText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleEditMode();
                    }
                });
            } else {
                headerView.addImageButton(this, R.drawable.header_edit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleEditMode();
                    }
                });
            }
        }
    }

    private String getWorkoutName() {
        // Returns an empty string when no session is set, which confirmFinish treats as a missing
        // name.
        return workoutSession != null ? workoutSession.getWsession_name() : "";
    }

    /**
     * Shared by the back key and the header back button.
     */
    private void confirmFinish() {
		// With a row swiped open, the first back press only closes it; the next press goes on to
		// the name checks.
		if (!listView.isSwipeClosed()) {
			listView.closeSwipe();
			return;
		}
		// Plans need a non-empty session name and report RESULT_OK to the caller. Simple workouts
		// need text in the field. Any other type finishes with no checks.
		if (workoutPlan.getWplan_type() == WorkoutPlan.Type.PLAN) {
		    if (TextUtils.isEmpty(getWorkoutName())) {
                showToastMessage(R.string.history_error_workoutname_empty);
                return;
            }
            setResult(RESULT_OK);
		} else if (workoutPlan.getWplan_type() == WorkoutPlan.Type.SIMPLE_WORKOUT) {
            if (!nameEntered) {
                showToastMessage(R.string.history_error_workoutname_empty);
                return;
            }
        }
        finish();
    }

    private void resetListView() {
		// Puts the list in its starting swipe state: no swiped item, start point 0,0, zero limits
		// and duration, and swiping off. refreshListEditing later calls setEditable with false in
		// edit mode and true outside it.
		listView.setSwipeItem(AdapterView.INVALID_POSITION);
		listView.setSwipeStartX(0);
		listView.setSwipeStartY(0);
		listView.setSwipeLeftLimit(dpToPx(0));
		listView.setSwipeRightLimit(dpToPx(0));
		listView.setSwipeDuration(0);
		listView.setSwipeEnabled(false);
		listView.setEditable(true);
	}

    private void savePlanState() {
        // Read-only plans and sessions with a positive done count are never written here, whatever
        // the caller changed on screen.
        if (workoutPlan.isWplan_readonly() || workoutSession.getWsession_done() > 0) {
            return;
        }
        TracksDbAdapter adapter = new TracksDbAdapter();
        try {
            adapter.open();
            // Saves plan, session and the adapter's current rows in one call, together with
            // lastRepetitionId; errors are only printed.
            adapter.saveWorkoutPlanRepetitionAndActivities(workoutPlan, workoutSession, this.adapter, lastRepetitionId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void toggleEditMode() {
		// Re-setting the adapter makes every row redraw through getView, which reads editMode to
		// show the open handle, the comment button and the time field.
		editMode = !editMode;
		if (listView != null && this.adapter != null) {
			this.adapter.notifyDataSetChanged();
			this.listView.setAdapter(this.adapter);
		}
		// The footer exists only when onCreate added it. It shows in edit mode and is GONE
		// otherwise; onCreate sets it INVISIBLE at first.
		if (footerView != null) {
			if (editMode) {
				footerView.setVisibility(View.VISIBLE);
			} else {
                footerView.setVisibility(View.GONE);
			}
		}
		// refreshListEditing also rebuilds the header, so its button matches the new mode.
		refreshListEditing();
        refreshNameEditable();
        updateStartButton();
	}

	private void refreshListEditing() {
		if (editMode) {
			listView.setEditable(false);
		} else {
			listView.setEditable(true);
		}
        setHeader();
	}

    private void refreshNameEditable() {
        // The name can be focused and typed into only in edit mode.
        nameEdit.setFocusable(editMode);
        nameEdit.setFocusableInTouchMode(editMode);
    }

    private void updateStartButton() {
        // The start button is hidden while editing and shown otherwise.
        if (editMode) {
            startButton.setVisibility(View.GONE);
        } else {
            startButton.setVisibility(View.VISIBLE);
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// A trait created from the footer. It is loaded by the returned id, given the next stable
		// id by addTrait, appended with add, redrawn and saved. Example: with three traits loaded,
		// insertCounter is 3, so the first added trait gets id 4.
		case 100:
			if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                Bundle bundle = data.getExtras();
                WorkoutActivityExtras newTrait = loadTraitActivity(bundle.getLong("KEY_ACTIVITY_ID"));
                this.adapter.addTrait(newTrait);
                this.adapter.add(newTrait);
                this.adapter.notifyDataSetChanged();
                this.listView.setAdapter(this.adapter);
                workoutPlan.setWplan_sync(false);
                savePlanState();
			}
			break;
		// An edited trait replaces the stored row. The new trait takes the old one's stable id, is
		// inserted at selectedPosition, and the old row, pushed down by one, is removed. Example:
		// [A,B,C] with B at 1 becomes [A,N,B,C], then [A,N,C].
		case 101:
			if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
				Bundle bundle = data.getExtras();
                WorkoutActivityExtras newTrait = loadTraitActivity(bundle.getLong("KEY_ACTIVITY_ID"));
                adapter.replaceTrait(newTrait, selectedTrait);
				adapter.insert(newTrait, selectedPosition);
				adapter.remove(adapter.getItem(selectedPosition + 1));
				adapter.notifyDataSetChanged();
				listView.setAdapter(adapter);
				workoutPlan.setWplan_sync(false);
				savePlanState();
			}
			break;
		case 103: {
			// RESULT_OK with data calls onSessionReturned; the start button is re-enabled whatever
			// the result.
			if (resultCode == RESULT_OK && data != null) {
                onSessionReturned();
            }
            startButton.setEnabled(true);
            break;
		}
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The layout must be set before any findViewById below.
		setContentView(R.layout.race_offline_custom_create_training_dynamiclist);
        // This is set before the setText calls below fire nameWatcher.
        simpleWorkoutName = getString(R.string.simple_workout1);
		// Swipe and reorder listeners are attached before any rows exist.
		listView = findViewById(R.id.listview);
		resetListView();
		listView.setSwipeListener(traitActionListener);
		listView.setListChangeListener(listChangeListener);
		nameEdit = findViewById(R.id.edtName);
		// The watcher is attached before the setText calls below, so loading a name sets
		// nameEntered. onNameTextChanged sees the loaded name equal to the session name and writes
		// nothing.
		nameEdit.addTextChangedListener(nameWatcher);
		startButton = findViewById(R.id.btnStart);
		updateStartButton();
		// Blank plan and session so later code has non-null objects when the intent carries no
		// action.
		workoutSession = new WorkoutSession();
		workoutPlan = new WorkoutPlan();
        workoutPlan.setWplan_readonly(false);

        // Three launch paths: a simple workout by plan id, a read-only view of a running workout,
        // and any other action, which needs both ids.
        String action = getIntent().getAction();
        Bundle bundle = getIntent().getExtras();
        if(action != null && action.length() != 0) {
            // Loads the plan by id and the first session of its first group; KEY_NEW_PLAN opens
            // straight into edit mode.
            if (action.equals("ActionSimpleWorkout")) {
                if (bundle != null) {
                    long planId = bundle.getLong("KEY_WORKOUT_PLAN_ID");
                    workoutPlan = loadWorkoutPlan(planId);
                    workoutSession = loadSessionForPlan(planId);
                    nameEdit.setText(workoutSession.getWsession_name());
                    boolean newPlan = bundle.getBoolean("KEY_NEW_PLAN", false);
                    if (newPlan) {
                        toggleEditMode();
                    }
                }
            } else if (action.equals("com.aldano.everywhererun.racecustom.RaceOfflineCustomCreateWorkoutWithDynamicListView.ACTION_SHOW_ACTIVITIES_DURING_WORKOUT")) {
                // Loads the session, takes the current activity id from the extras and binds to
                // RaceLocationService. The connection callback sets up the highlight. workoutPlan
                // stays the blank plan created above.
                if (bundle != null) {
                    workoutSession = loadSession(bundle.getLong("KEY_SESSION_ID"));
                    nameEdit.setText(workoutSession.getWsession_name());
                    duringWorkout = true;
                    currentActivityId = bundle.getLong("com.aldano.everywhererun.racecustom.RaceOfflineCustomCreateWorkoutWithDynamicListView.KEY_CURRENT_WORKOUT_ACTIVITY_ID");
                    Intent intent = new Intent(this, RaceLocationService.class);
                    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                }
            } else {
                // Any other action requires both ids in the extras. Without them an error is shown
                // and the screen is closed.
                if (bundle == null || !bundle.containsKey("KEY_SESSION_ID") || !bundle.containsKey("KEY_WORKOUT_PLAN_ID")) {
                    ToastHelper.showToast(this, R.string.error);
                    finish();
                    return;
                }
                if (action.equals("ACTION_WEEKLY_NEW_WORKOUT")) {
                    workoutPlan.setWplan_type(WorkoutPlan.Type.PLAN);
                }
                // This local shadows the field. The requested edit mode is applied through
                // toggleEditMode, and only when the session has not been done.
                boolean editMode = bundle.getBoolean("KEY_EDIT_MODE");
                long planId = bundle.getLong("KEY_WORKOUT_PLAN_ID");
                workoutPlan = loadWorkoutPlan(planId);
                workoutSession = loadSession(bundle.getLong("KEY_SESSION_ID"));
                nameEdit.setText(workoutSession.getWsession_name());
                if (editMode && workoutSession.getWsession_done() == 0) {
                    toggleEditMode();
                }
            }
        }
        // Built after the launch path has set duringWorkout, the plan and the session, which
        // decide the header's button. When toggleEditMode already ran above, this builds the same
        // header again.
        setHeader();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The footer that adds a trait exists only for writable, not done sessions outside a
        // workout. It is added before setAdapter, as ListView requires on older platform levels.
        if (!duringWorkout && !workoutPlan.isWplan_readonly() && workoutSession.getWsession_done() == 0) {
            footerView = (TextView) inflater.inflate(R.layout.footer, null);
            footerView.setText(R.string.add_a_trait);
            if (!editMode) {
                footerView.setVisibility(View.INVISIBLE);
            }
            listView.addFooterView(footerView);
        }

		// The same traits list object goes to the adapter and to DynamicListView.setItems.
		// addTrait, replaceTrait and removeFromPositions hand it to setItems again after each
		// change.
		List<WorkoutActivityExtras> traits = loadTraitRows(workoutSession);
		adapter = new TraitListAdapter(this, R.layout.race_offline_custom_row_traits_list_swipe, traits);
        listView.setItems(traits);
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(itemClickListener);
        // While a workout runs, rows ignore clicks and the start button is hidden.
        if (duringWorkout) {
            listView.setOnItemClickListener(null);
            startButton.setVisibility(View.GONE);
        }

		// A session already done gets the re-select label on the start button.
		if (workoutSession.getWsession_done() > 0) {
			String buttonText = getString(R.string.gw_re_select_session);
			startButton.setText(buttonText);
		}
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In edit mode the button leaves edit mode. Otherwise it needs at least one trait
				// and a name, then marks the selection and opens the dashboard.
				if (editMode) {
					toggleEditMode();
				} else {
					if (adapter.getCount() > 0) {
                        if (!nameEntered) {
                            showToastMessage(R.string.history_error_workoutname_empty);
                            return;
                        }
                        markSelectedWorkout();
                        Main.launchDashboard(RaceOfflineCustomCreateWorkoutWithDynamicListView.this);
					} else {
						showToastMessage(R.string.list_traits_error);
					}
				}
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// custom dialog
		Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_confirm);

		TextView pathTV = dialog.findViewById(R.id.dialog_path);
		TextView questionTV = dialog.findViewById(R.id.dialog_question);
		EditText fileNameET = dialog.findViewById(R.id.dialog_insert_filename);
		CheckBox resetCB = dialog.findViewById(R.id.CheckBoxReset);
		Button confirmBT = dialog.findViewById(R.id.Button01);
		Button cancelBT = dialog.findViewById(R.id.Button02);

		switch (id) {
		case 0:
			questionTV.setText(R.string.insert_workoutname);
			dialog.setCancelable(false);
			pathTV.setVisibility(View.GONE);
			questionTV.setVisibility(View.VISIBLE);
			resetCB.setVisibility(View.GONE);
			fileNameET.setVisibility(View.VISIBLE);
			fileNameET.setHint(R.string.insert_workoutname);
			confirmBT.setText(R.string.ok);
			confirmBT.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			cancelBT.setText(R.string.cancel);
			cancelBT.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			break;
		case 1:
			questionTV.setText(R.string.save_for_future_workout);
			dialog.setCancelable(true);
			pathTV.setVisibility(View.GONE);
			questionTV.setVisibility(View.VISIBLE);
			resetCB.setVisibility(View.GONE);
			fileNameET.setVisibility(View.GONE);
			confirmBT.setText(R.string.Yes);
			confirmBT.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			cancelBT.setText(R.string.No);
			cancelBT.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			break;
		default:
			dialog = null;
			break;
		}
		// While the dialog shows, the search and menu keys are consumed; other keys keep their
		// default handling.
		if (dialog != null)
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU);
				}
			});
		return dialog;
	}

    private void onNameTextChanged(String s) {
        // Does nothing before the session exists.
        if (workoutSession == null) {
            return;
        }
        // An unchanged name is ignored, which keeps the setText calls in onCreate from writing
        // anything.
        if (s.equals(workoutSession.getWsession_name())) {
            return;
        }
        workoutSession.setWsession_name(s);
        // A simple workout keeps its plan name equal to the session name.
        if (workoutPlan.getWplan_type() == WorkoutPlan.Type.SIMPLE_WORKOUT) {
            workoutPlan.setWplan_name(s);
        }
        workoutPlan.setWplan_sync(false);
        workoutSession.setWsession_sync(false);
        // Plan and session are marked unsynced and written through savePlanAndSession, which has
        // no read-only or done check.
        savePlanAndSession(workoutPlan, workoutSession);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Only a bound screen has an observer and a binding to release; any exception is printed
        // and ignored.
        if (serviceBound) {
            try {
                chronoWorkout.removeLapObserver(chronoListener);
                unbindService(serviceConnection);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Back is always consumed and routed through confirmFinish, so its swipe and name checks
		// apply. Other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmFinish();
			return true;
		}
		return false;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Re-setting the adapter redraws the rows, and the unit settings that getView reads are
        // refreshed, so a change made on another screen shows when this one returns.
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);
        speedFormat = Settings.getSpeedUnit(this);
        distanceUnit = Settings.getDistanceUnit(this);
        speedUnit = UnitFormatter.getPaceOrSpeedSuffix(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
        // After a stop, the lap observer is registered again and the outline moves to the
        // tracker's current trait. On first start nothing happens here, because the connection
        // callback does this work.
        if (serviceBound) {
            try {
                highlightCurrentTrait(chronoWorkout.getTraitIndex());
                chronoWorkout.addLapObserver(chronoListener);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
	}

    @Override
	protected void onStop() {
		super.onStop();
        // The observer is removed while the screen is stopped, so laps in that time are not drawn;
        // onStart catches up through getTraitIndex.
        if (serviceBound) {
            try {
                chronoWorkout.removeLapObserver(chronoListener);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
	}

    private void onSessionReturned() {
        // nothing to do when a session is returned
    }


    /**
     * Deletes a whole repetition with its activity by repetition id, which is how a trait row
     * leaves the database.
     */
    private void deleteRepetitionRows(long repetitionRowId) {
		TracksDbAdapter adapter = new TracksDbAdapter();
		try{
			adapter.open();
			adapter.deleteWorkoutRepetitionAndActivity(repetitionRowId);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

    /**
     *
     * add bouncing animation
     *
     * @param view the view to animate
     */
    private void bounceView (View view) {
		if (view == null) {
			return;
		}

        // The animation is loaded from the bouncing_swipe resource and started on the given view.
        Animation bouncingSwipeAnimation = AnimationUtils.loadAnimation(this, R.anim.bouncing_swipe);
        view.startAnimation(bouncingSwipeAnimation);
        // Transient state keeps the list from recycling the row while it animates. It is cleared
        // when the animation ends, which also sets entranceAnimationPlayed so the bounce is not
        // replayed.
        ViewCompat.setHasTransientState(view, true);
        bouncingSwipeAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
                ViewCompat.setHasTransientState(view, false);
                entranceAnimationPlayed = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
	}

	/**
	 * Opens the editor for the trait selected by position
	 *
	 * @param position position of the trait in the list
	 */
	private void openTraitEditor(int position) {
        // Position and trait are stored before the checks, so they change even when no editor
        // opens; request 101 uses them on return.
        selectedPosition = position;
		selectedTrait = adapter.getItem(position);
        // Read-only plans, done sessions and anything outside edit mode leave without opening the
        // editor.
        if (workoutPlan.isWplan_readonly() || workoutSession.getWsession_done() > 0) {
            return;
        }
		if (!editMode) {
			return;
		}
		// Opens the trait editor on the existing activity id; the result returns under request
		// code 101.
		Intent existingTraitIntent = new Intent(this, RaceOfflineCustomCreateTrait.class);
		existingTraitIntent.putExtra("KEY_ACTIVITY_ID", selectedTrait.getWactivity_id());
		existingTraitIntent.setAction("ACTION_ACTIVITY_EDITFORM");
		startActivityForResult(existingTraitIntent, 101);
	}

	private void scrollListTo(final int position){
		// Posted to the thread's message queue, so the scroll runs after the current calls,
		// including notifyDataSetChanged, have returned.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				listView.smoothScrollToPosition(position);				
			}			
		});
		
	}

    private void showToastMessage(int resourceId) {
        Toast toast = Toast.makeText(this, resourceId, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Does nothing without a tracker.
     */
    private void highlightCurrentTrait(int index) {
        if (chronoWorkout != null) {
            try {
                // Before the last trait, the row at index becomes current: in a four-trait
                // workout, index 2 takes trait 2's activity id, while index 4 or more leaves it
                // unchanged. On the last trait the id is reset to 0 and index to -1. Rows are then
                // redrawn and the list scrolls to index.
                if (!chronoWorkout.isLastTrait()) {
                    List<Trait> workoutData = chronoWorkout.getWorkout();
                    if (index < workoutData.size()) {
                        currentActivityId = workoutData.get(index).getLocalActivityId();
                    }
                } else {
                    currentActivityId = 0;
                    index = -1;
                }
                adapter.notifyDataSetChanged();
                scrollListTo(index);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * If the database call throws, the blank plan made first is returned.
     */
    private WorkoutPlan loadWorkoutPlan(long workoutPlanId) {
        WorkoutPlan workoutPlan = new WorkoutPlan();
        TracksDbAdapter adapter = new TracksDbAdapter();
        try{
            adapter.open();
            workoutPlan = adapter.getWorkoutPlanById(workoutPlanId);
        }catch(Exception exc){
            exc.printStackTrace();
        }
        return workoutPlan;
    }

    /**
     * Wraps the stored activity with both flags false and a count of 0, so a new or edited trait
     * shows no repetition bracket. A failed lookup returns a blank WorkoutActivityExtras.
     */
    private WorkoutActivityExtras loadTraitActivity(long traitId) {
        WorkoutActivityExtras workoutActivityExtras = new WorkoutActivityExtras();
        TracksDbAdapter adapter = new TracksDbAdapter();
        try{
            adapter.open();
            WorkoutActivity workoutActivity = adapter.getWorkoutActivityById(traitId);
            workoutActivityExtras = new WorkoutActivityExtras(
                    workoutActivity.getWactivity_id(),
                    workoutActivity.getWactivity_repetition_id(),
                    workoutActivity.getWactivity_external_id(),
                    workoutActivity.getWactivity_type(),
                    workoutActivity.getWactivity_time(),
                    workoutActivity.getWactivity_distance(),
                    workoutActivity.getWactivity_speed(),
                    workoutActivity.getWactivity_pace(),
                    workoutActivity.getWactivity_label(),
                    workoutActivity.getWactivity_comment(),
                    workoutActivity.isWactivity_read_comment(),
                    workoutActivity.getWactivity_seq(),
                    workoutActivity.isWactivity_deleted(),
                    workoutActivity.isWactivity_sync(),
                    workoutActivity.getWactivity_repetition_ext_id(),
                    false,
                    false,
                    0
            );
        }catch(Exception exc){
            exc.printStackTrace();
        }
        return workoutActivityExtras;
    }

    /**
     * Takes the plan's first group and that group's first session. No groups leaves the blank
     * session. A group with no sessions throws on get(0), which is caught with the same result.
     */
    private WorkoutSession loadSessionForPlan(long workoutPlanId) {
        WorkoutSession workoutSession = new WorkoutSession();
        TracksDbAdapter adapter = new TracksDbAdapter();
        try{
            adapter.open();
            List<Long> sessionGroupIdList = adapter.getWorkoutGroupIdListByPlanId(workoutPlanId, false);
            if (sessionGroupIdList.size() > 0) {
                List<Long> sessionIdList = adapter.getWorkoutSessionIdListByGroupId(sessionGroupIdList.get(0));
                workoutSession = adapter.getWorkoutSessionById(sessionIdList.get(0));
            }
        }catch(Exception exc){
            exc.printStackTrace();
        }
        return workoutSession;
    }

    /**
     * A failing lookup returns the blank session created first.
     */
    private WorkoutSession loadSession(long sessionId) {
        WorkoutSession workoutSession = new WorkoutSession();
        TracksDbAdapter adapter = new TracksDbAdapter();
        try{
            adapter.open();
            workoutSession = adapter.getWorkoutSessionById(sessionId);
        }catch(Exception exc){
            exc.printStackTrace();
        }
        return workoutSession;
    }

    /**
     * Writes plan and session one after the other; errors are printed only.
     */
    private void savePlanAndSession(WorkoutPlan plan, WorkoutSession session) {
        TracksDbAdapter adapter = new TracksDbAdapter();
        try{
            adapter.open();
            adapter.updateWorkoutPlan(plan);
            adapter.updateWorkoutSession(session);
        }catch(Exception exc){
            exc.printStackTrace();
        }
    }

    /**
     * Flattens the session's repetitions into one row per activity, in database order.
     */
    private List<WorkoutActivityExtras> loadTraitRows(WorkoutSession workoutSession) {
        List<WorkoutActivityExtras> traits = new ArrayList<WorkoutActivityExtras>();
        TracksDbAdapter adapter = new TracksDbAdapter();
        try{
            adapter.open();
            List<WorkoutRepetition> workoutRepetitionList = adapter.getWorkoutRepetitionListBySessionId(workoutSession.getWsession_id(), false);
            for (WorkoutRepetition repetition : workoutRepetitionList) {
                List<WorkoutActivity> workoutActivityList = adapter.getWorkoutActivityByRepetitionId(repetition.getWrepetition_id(), false);
                // Repetitions run two or more times carry their count and the start and end flags
                // that getView uses to draw a bracket.
                if (repetition.getWrepetition_number() >= 2) {
                    // A single repeated activity is both start and end of its own bracket.
                    if (workoutActivityList.size() == 1) {
                        WorkoutActivity workoutActivity = workoutActivityList.get(0);
                        traits.add(new WorkoutActivityExtras(
                                workoutActivity.getWactivity_id(),
                                workoutActivity.getWactivity_repetition_id(),
                                workoutActivity.getWactivity_external_id(),
                                workoutActivity.getWactivity_type(),
                                workoutActivity.getWactivity_time(),
                                workoutActivity.getWactivity_distance(),
                                workoutActivity.getWactivity_speed(),
                                workoutActivity.getWactivity_pace(),
                                workoutActivity.getWactivity_label(),
                                workoutActivity.getWactivity_comment(),
                                workoutActivity.isWactivity_read_comment(),
                                workoutActivity.getWactivity_seq(),
                                workoutActivity.isWactivity_deleted(),
                                workoutActivity.isWactivity_sync(),
                                workoutActivity.getWactivity_repetition_ext_id(),
                                true,
                                true,
                                repetition.getWrepetition_number()
                        ));
                    } else {
                        // With several activities, seq 1 starts the bracket and a seq equal to the
                        // list size ends it. The list size counts the skipped EXTRA activities
                        // too. Example: seqs 1, 2, 3 in a list of three give start, middle and end
                        // rows.
                        for (WorkoutActivity workoutActivity : workoutActivityList) {
                            if (workoutActivity.getWactivity_type() == WorkoutActivity.WorkoutActivityTypes.EXTRA)  {
                                continue;
                            }
                            boolean isStarted = false;
                            boolean isEnded = false;
                            if (workoutActivity.getWactivity_seq() == 1) {
                                isStarted = true;
                            } else if (workoutActivity.getWactivity_seq() == workoutActivityList.size()) {
                                isEnded = true;
                            }
                            traits.add(new WorkoutActivityExtras(
                                    workoutActivity.getWactivity_id(),
                                    workoutActivity.getWactivity_repetition_id(),
                                    workoutActivity.getWactivity_external_id(),
                                    workoutActivity.getWactivity_type(),
                                    workoutActivity.getWactivity_time(),
                                    workoutActivity.getWactivity_distance(),
                                    workoutActivity.getWactivity_speed(),
                                    workoutActivity.getWactivity_pace(),
                                    workoutActivity.getWactivity_label(),
                                    workoutActivity.getWactivity_comment(),
                                    workoutActivity.isWactivity_read_comment(),
                                    workoutActivity.getWactivity_seq(),
                                    workoutActivity.isWactivity_deleted(),
                                    workoutActivity.isWactivity_sync(),
                                    workoutActivity.getWactivity_repetition_ext_id(),
                                    isStarted,
                                    isEnded,
                                    repetition.getWrepetition_number()
                            ));
                        }
                    }
                } else {
                    // Single-pass repetitions are shown flat with count 0. Their EXTRA activity is
                    // hidden and its repetition id kept in lastRepetitionId.
                    for (WorkoutActivity workoutActivity : workoutActivityList) {
                        if (workoutActivity.getWactivity_type() == WorkoutActivity.WorkoutActivityTypes.EXTRA)  {
                            lastRepetitionId = repetition.getWrepetition_id();
                            continue;
                        }
                        traits.add(new WorkoutActivityExtras(
                                workoutActivity.getWactivity_id(),
                                workoutActivity.getWactivity_repetition_id(),
                                workoutActivity.getWactivity_external_id(),
                                workoutActivity.getWactivity_type(),
                                workoutActivity.getWactivity_time(),
                                workoutActivity.getWactivity_distance(),
                                workoutActivity.getWactivity_speed(),
                                workoutActivity.getWactivity_pace(),
                                workoutActivity.getWactivity_label(),
                                workoutActivity.getWactivity_comment(),
                                workoutActivity.isWactivity_read_comment(),
                                workoutActivity.getWactivity_seq(),
                                workoutActivity.isWactivity_deleted(),
                                workoutActivity.isWactivity_sync(),
                                workoutActivity.getWactivity_repetition_ext_id(),
                                false,
                                false,
                                0
                        ));
                    }
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return traits;
    }

    /**
     * Copies repetition and activity in the database and wraps the copy flat with count 0. On
     * failure a blank trait is returned, and insertDuplicate still inserts it.
     */
    private WorkoutActivityExtras duplicateTrait(WorkoutActivityExtras origin, int row) {
        WorkoutActivityExtras extras = new WorkoutActivityExtras();
        TracksDbAdapter adapter = new TracksDbAdapter();
        try {
            adapter.open();
            WorkoutActivity dupActivity = adapter.duplicateWorkoutRepetitionAndActivity(origin);
            extras = new WorkoutActivityExtras(
                    dupActivity.getWactivity_id(),
                    dupActivity.getWactivity_repetition_id(),
                    dupActivity.getWactivity_external_id(),
                    dupActivity.getWactivity_type(),
                    dupActivity.getWactivity_time(),
                    dupActivity.getWactivity_distance(),
                    dupActivity.getWactivity_speed(),
                    dupActivity.getWactivity_pace(),
                    dupActivity.getWactivity_label(),
                    dupActivity.getWactivity_comment(),
                    dupActivity.isWactivity_read_comment(),
                    dupActivity.getWactivity_seq(),
                    dupActivity.isWactivity_deleted(),
                    dupActivity.isWactivity_sync(),
                    dupActivity.getWactivity_repetition_ext_id(),
                    false,
                    false,
                    0
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return extras;
    }

    /**
     * Scales by densityDpi over DENSITY_DEFAULT (160) and truncates. Example: 10 dp at 480 dpi
     * gives 30 px, while 0.5 dp at 480 dpi gives 1.5, cut to 1.
     */
    public int dpToPx(float dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int)(dp * (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * A null or empty pattern falls back to "0.00". KM formats the value as given. MILES treats it
     * as kilometres, converts to metres and then miles. Any other unit, including the empty value
     * before onResume, gives an empty string.
     */
    private String formatDistance(double distance, String format) {
        if (format == null || format.length() == 0) {
            format = "0.00";
        }
        String convertedDistance = "";
        if (distanceUnit.equals("KM")) {
            DecimalFormat df = new DecimalFormat(format);
            convertedDistance = df.format(distance);
        } else if (distanceUnit.equals("MILES")) {
            double convertedMeters = app.units.UnitFormatter.metersToMiles(distance * 1000);
            DecimalFormat df = new DecimalFormat(format);
            convertedDistance = df.format(convertedMeters);
        }
        return convertedDistance;
    }

    /**
     * For KM the value times 1000 goes to formatTimeFloor with 1000.0. For MILES it is first
     * scaled by 1.609344 and rounded: 300 becomes 483 before the same call. Other units give an
     * empty string; the long multiply keeps the product from overflowing an int.
     */
    private String formatPace(int distance) {
        String convertedPace = "";
        if (distanceUnit.equals("KM")) {
            convertedPace = app.units.UnitFormatter.formatTimeFloor(1000.0, distance * 1000L);
        } else if(distanceUnit.equals("MILES")) {
            double kilometers = 1.609344;
            int convertedPaceInt = (int) Math.round(distance * kilometers);
            convertedPace = app.units.UnitFormatter.formatTimeFloor(1000.0, convertedPaceInt * 1000L);
        }
        return convertedPace;
    }

	/**
	 * 
	 * Adapter for drag&drop
	 * 
	 */
	public class TraitListAdapter extends ArrayAdapter<WorkoutActivityExtras> {
		/**
		 * Maps each trait to a stable id for getItemId: loaded rows get their starting index, and
		 * later rows get ids from insertCounter.
		 */
		private HashMap<WorkoutActivityExtras, Integer> positionByTrait = new HashMap<WorkoutActivityExtras, Integer>();
		private List<WorkoutActivityExtras> traits;
        /**
         * Last id handed out. It starts at the loaded count and is pre-incremented, so added
         * traits get ids above every loaded index.
         */
        private int insertCounter = 0;

		public TraitListAdapter(Context context, int textViewResourceId, List<WorkoutActivityExtras> traits) {
			super(context, textViewResourceId, traits);
            this.traits = traits;
			for (int i = 0; i < traits.size(); i++) {
				positionByTrait.put(traits.get(i), i);
			}
            insertCounter = traits.size();
		}

		@Override
		public long getItemId(int position) {
			// Positions outside 0 up to the map size, null rows and rows missing from the map give
			// -1. Example: loading [A,B,C] maps A 0, B 1, C 2; after moving C to the top, position
			// 0 still reports 2, so the id follows the trait, not the row.
			if (position < 0 || position >= positionByTrait.size()) {
				return -1;
			}
			WorkoutActivity sw = getItem(position);
			if (sw == null) {
				return -1;
			} else {
				if (positionByTrait.containsKey(sw)) {
					return positionByTrait.get(sw);
				} else {
					return -1;
				}
			}
		}

        @Override
        public boolean isEnabled(int position) {
            // Rows are disabled, and so ignore clicks, during a workout, on read-only plans, on
            // done sessions and outside edit mode.
            if (duringWorkout ||
                    workoutPlan.isWplan_readonly() ||
                    workoutSession.getWsession_done() > 0 ||
                    !editMode) {
                return false;
            }
            return super.isEnabled(position);
        }

        @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call starts from all three value fields visible, then hides them by trait type,
            // edit mode and repetition role, so a recycled row carries no earlier visibility.
            if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.race_offline_custom_row_traits_list_swipe, null);
			}
            final WorkoutActivityExtras trait = traits.get(position);
            if (trait != null) {
                TextView tvTraitNumber = convertView.findViewById(R.id.tvTraitNumber);
                // Row numbers follow screen order and start at 1.
                tvTraitNumber.setText(String.valueOf(position + 1));
                TextView tvDistance = convertView.findViewById(R.id.tvDistance);
                TextView tvSpeedOrPace = convertView.findViewById(R.id.tvSpeed);
                TextView tvTime = convertView.findViewById(R.id.tvTime);
                tvDistance.setVisibility(View.VISIBLE);
                tvTime.setVisibility(View.VISIBLE);
                tvSpeedOrPace.setVisibility(View.VISIBLE);
                // DISTANCE rows keep only distance and TIME rows only time; other types keep all
                // three fields.
                switch (trait.getWactivity_type()) {
                    case DISTANCE:
                        tvTime.setVisibility(View.GONE);
                        tvSpeedOrPace.setVisibility(View.GONE);
                        break;
                    case TIME:
                        tvDistance.setVisibility(View.GONE);
                        tvSpeedOrPace.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                TextView tvTraitTitle = convertView.findViewById(R.id.tvTraitTitle);
                String title = "";
                // Labels other than these three leave the title empty.
                switch (trait.getWactivity_label()) {
                    case RUNNING:
                        title = getString(R.string.running_label);
                        break;
                    case WALKING:
                        title = getString(R.string.walking_label);
                        break;
                    case REST:
                        title = getString(R.string.rest_label);
                        break;
                }
                tvTraitTitle.setText(title);
                double distance = trait.getWactivity_distance();
                String distanceUnit = UnitFormatter.getDistanceUnit(RaceOfflineCustomCreateWorkoutWithDynamicListView.this);
                if (distance != 0) {
                    tvDistance.setText(UnitFormatter.formatDistance(distance, RaceOfflineCustomCreateWorkoutWithDynamicListView.this) + " " + distanceUnit);
                }
                long time = trait.getWactivity_time();
                // Time is in milliseconds and formatted in UTC, so no local offset shifts the
                // hour. Example: 3723000 ms shows 1h 02m 03s. The H field is the hour of the day,
                // so it restarts at 0 after 23.
                if (time != 0) {
                    SimpleDateFormat sdf = new SimpleDateFormat("H'h' mm'm' ss's'");
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String formattedTime = sdf.format(time);
                    tvTime.setText(formattedTime);
                }
                double speed = trait.getWactivity_speed();
                int pace = trait.getWactivity_pace();
                String result = "";
                // SPEED formats the speed value as a distance in the chosen unit; PACE formats the
                // pace field. The unit suffix is appended in both cases.
                if (speed != 0) {
                    if (speedFormat.equals("SPEED")) {
                        result = formatDistance(speed, "0.00");
                    } else if (speedFormat.equals("PACE")) {
                        result = formatPace(pace);
                    }
                    tvSpeedOrPace.setText(result + speedUnit);
                }

                Button btnDelete = convertView.findViewById(R.id.swipe_button_delete);
                Button btnDuplicate = convertView.findViewById(R.id.swipe_button_duplicate);

				// Uses the position captured when the row was drawn; re-setting the adapter after
				// each change redraws rows with fresh positions. It removes the stable id, the
				// database repetition and the row, then saves the remaining order.
				btnDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        if (workoutPlan.isWplan_readonly()) {
                            return;
                        }
						if (editMode) {
                            WorkoutActivity workoutActivity = traits.get(position);
							removeFromPositions(workoutActivity);
                            removeTrait(workoutActivity);
							notifyDataSetChanged();
							listView.closeSwipe();
							listView.setAdapter(adapter);
							workoutPlan.setWplan_sync(false);
							savePlanState();
						}
					}

				});
                // The copy goes right under the row it came from and gets a new stable id from
                // addTrait. Example: duplicating B in [A,B,C] gives [A,B,B',C].
                btnDuplicate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(workoutPlan.isWplan_readonly()) {
                            return;
                        }
                        if (editMode) {
                            WorkoutActivityExtras traitOrigin = traits.get(position);
                            WorkoutActivityExtras duplicate = insertDuplicate(traitOrigin, position + 1);
							adapter.addTrait(duplicate);
                            notifyDataSetChanged();
                            listView.closeSwipe();
                            listView.setAdapter(adapter);
                            workoutPlan.setWplan_sync(false);
                            savePlanState();
                        }
                    }

                });
                View vwOpenWorkout = convertView.findViewById(R.id.vwOpenWorkout);
                final Button btnShowComment = convertView.findViewById(R.id.btnShowComment);
                btnShowComment.setVisibility(View.GONE);
                final String comment = trait.getWactivity_comment();
                // The listener is always attached, but the button is only visible outside edit
                // mode, and only when a comment exists.
                btnShowComment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        if (!TextUtils.isEmpty(comment)) {
                            showCommentDialog(comment, 1, null);
                        }
                    }

				});
                // Edit mode shows the open handle, hides the comment button and hides the time on
                // DISTANCE_SPEED and DISTANCE_TIME rows. Outside edit mode the handle hides and
                // TIME rows show their time again.
                if (editMode) {
					if (trait.getWactivity_type() == WorkoutActivity.WorkoutActivityTypes.DISTANCE_SPEED || trait.getWactivity_type() == WorkoutActivity.WorkoutActivityTypes.DISTANCE_TIME) {
						tvTime.setVisibility(View.GONE);
					}
					vwOpenWorkout.setVisibility(View.VISIBLE);
                    btnShowComment.setVisibility(View.GONE);
				} else {
					vwOpenWorkout.setVisibility(View.GONE);
					if (trait.getWactivity_type() == WorkoutActivity.WorkoutActivityTypes.TIME) {
						tvTime.setVisibility(View.VISIBLE);
					}
                    if (!TextUtils.isEmpty(comment)) {
                        btnShowComment.setVisibility(View.VISIBLE);
                    }
				}
			}
            try {
                // Only the first row bounces, and only in edit mode until one bounce has finished.
                // Any failure is printed so the row is still returned.
                if (position == 0 && !entranceAnimationPlayed && editMode) {
					// swipe bouncing animation for the first trait
					bounceView(convertView.findViewById(R.id.front));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
            // Every bracket piece is hidden first, because recycled rows may have shown one.
            TextView tvRepetitionTextTop = convertView.findViewById(R.id.tvRepetitionTextTop);
            tvRepetitionTextTop.setVisibility(View.GONE);
            View viewRepetitionLeft = convertView.findViewById(R.id.viewRepetitionLeft);
            viewRepetitionLeft.setVisibility(View.GONE);
            View viewRepetitionRight = convertView.findViewById(R.id.viewRepetitionRight);
            viewRepetitionRight.setVisibility(View.GONE);
            View viewRepetitionBottom = convertView.findViewById(R.id.viewRepetitionBottom);
            viewRepetitionBottom.setVisibility(View.GONE);
            // A bracket shows only while a workout runs or on read-only plans, for repetitions of
            // two or more. An end row gets the text on top with side lines; a start row gets a
            // bottom line with side lines; a row that is both gets a full box with the singular
            // wording; a middle row gets only side lines.
            if (duringWorkout || (workoutPlan != null && workoutPlan.isWplan_readonly())) {
                int repetitionsCount = trait.getCount();
                if (repetitionsCount >= 2) {
                    boolean isPlural = true;
                    if (trait.isEnded() || trait.isStarted()) {
                        if (trait.isEnded() && !trait.isStarted()) {
                            tvRepetitionTextTop.setVisibility(View.VISIBLE);
                            viewRepetitionLeft.setVisibility(View.VISIBLE);
                            viewRepetitionRight.setVisibility(View.VISIBLE);
                        } else if (!trait.isEnded() && trait.isStarted()) {
                            viewRepetitionBottom.setVisibility(View.VISIBLE);
                            viewRepetitionLeft.setVisibility(View.VISIBLE);
                            viewRepetitionRight.setVisibility(View.VISIBLE);
                        } else {
                            isPlural = false;
                            tvRepetitionTextTop.setVisibility(View.VISIBLE);
                            viewRepetitionLeft.setVisibility(View.VISIBLE);
                            viewRepetitionRight.setVisibility(View.VISIBLE);
                            viewRepetitionBottom.setVisibility(View.VISIBLE);
                        }
                    } else {
                        viewRepetitionLeft.setVisibility(View.VISIBLE);
                        viewRepetitionRight.setVisibility(View.VISIBLE);
                    }
                    // The text is set in every case but shows only where tvRepetitionTextTop was
                    // made visible.
                    String repetitionsText = buildRepetitionText(isPlural, repetitionsCount);
                    tvRepetitionTextTop.setText(repetitionsText);
                }
            }
            // During a workout all four dividers are cleared, then drawn only around the row whose
            // activity id equals currentActivityId.
            if (duringWorkout) {
                View topDivider = convertView.findViewById(R.id.viewTopDivider);
                View bottomDivider = convertView.findViewById(R.id.viewBottomDivider);
                View rightDivider = convertView.findViewById(R.id.viewRightDivider);
                View leftDivider = convertView.findViewById(R.id.viewLeftDivider);
                topDivider.setVisibility(View.GONE);
                bottomDivider.setVisibility(View.GONE);
                rightDivider.setVisibility(View.GONE);
                leftDivider.setVisibility(View.GONE);
                if (currentActivityId == trait.getWactivity_id()) {
                    topDivider.setVisibility(View.VISIBLE);
                    bottomDivider.setVisibility(View.VISIBLE);
                    rightDivider.setVisibility(View.VISIBLE);
                    leftDivider.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
		}

        private void removeTrait(WorkoutActivity workoutActivity) {
            // Deletes by repetition id, so every activity in that repetition goes with the trait.
            deleteRepetitionRows(workoutActivity.getWactivity_repetition_id());
            traits.remove(workoutActivity);
        }

        /**
         * Rebuilds the id map so newTrait takes the id the old trait had; keys are matched by
         * reference. Example: with B mapped to 1, replacing B by N leaves N mapped to 1 and B
         * gone.
         */
        private void replaceTrait(WorkoutActivityExtras newTrait, WorkoutActivityExtras oldTrait) {
            HashMap<WorkoutActivityExtras, Integer> newHashMap = new HashMap<WorkoutActivityExtras, Integer>();
            for (Map.Entry<WorkoutActivityExtras, Integer> traitItem : positionByTrait.entrySet()) {
                WorkoutActivityExtras key = traitItem.getKey();
                Integer value = traitItem.getValue();
                if (oldTrait == key) {
                    newHashMap.put(newTrait, value);
                } else {
                    newHashMap.put(key, value);
                }
            }
            positionByTrait.clear();
            positionByTrait = newHashMap;
            listView.setItems(traits);
        }

        private void removeFromPositions(WorkoutActivity workoutActivity) {
            // Only drops the stable id and resends the list; removeTrait removes the row and its
            // database rows.
            positionByTrait.remove(workoutActivity);
            listView.setItems(traits);
        }

		private void addTrait(WorkoutActivityExtras workoutActivity) {
			// Pre-increment gives each added trait an id one above the last one handed out.
			positionByTrait.put(workoutActivity, ++insertCounter);
			listView.setItems(traits);
		}

        private WorkoutActivityExtras insertDuplicate(WorkoutActivityExtras origin, int position) {
            // Inserts into traits directly at the given index; the caller registers the id through
            // addTrait.
            WorkoutActivityExtras duplicateTrait = duplicateTrait(origin, position);
            traits.add(position, duplicateTrait);
			return duplicateTrait;
		}

        private void showCommentDialog(String comment, int dialogType, Bundle extras) {
            // A dialog already shown under the same tag blocks a second one, so repeated taps open
            // only one.
            if (getSupportFragmentManager().findFragmentByTag("FRAG_ALERT_DIALOG_TAG") != null) {
                return;
            }
            ComplexAlertDialogFragment
                    .newInstance(getString(R.string.comment_title), comment, dialogType, extras, ButtonType.ONE_BUTTON, true)
                    .show(getSupportFragmentManager(), "FRAG_ALERT_DIALOG_TAG");
        }

        private String buildRepetitionText(boolean isPlural, int repetitionsCount) {
            // Fills the repetitions template with the singular or plural word and the count.
            if (isPlural) {
                return String.format(getString(R.string.workout_activity_repetitions_text),
                        getString(R.string.workout_activity_plural_repetition), repetitionsCount);
            } else {
                return String.format(getString(R.string.workout_activity_repetitions_text),
                        getString(R.string.workout_activity_single_repetition), repetitionsCount);
            }
        }
    }
}
