/*
 * Shows the summary of one stored workout (distance, duration, pace, calories, heart rate, plan
 * and session labels) with a small route map and header buttons to export, share or delete it.
 * onCreate reads WORKOUT_ID, loads the workout and its session, group and plan through
 * TracksDbAdapter, then fills the views at once. For an imported workout with a session id and no
 * stored points, it first shows LoadingPointsDialog, whose onLoadFinished callback recomputes the
 * point flags and fills the views. The map appears only when track points exist and Play Services
 * are available. Route data loaded by RouteMapFragment is kept in mapState and retained across
 * configuration changes, so a recreated activity redraws it without reloading.
 */
package com.aldano.everywhererun.history;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.UnitFormatter;
import com.aldano.everywhererun.facebook.FacebookEventLogger;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.WorkoutGroup;
import com.aldano.everywhererun.db.WorkoutItem;
import com.aldano.everywhererun.db.WorkoutPlan;
import com.aldano.everywhererun.db.WorkoutSession;
import com.aldano.everywhererun.header.HeaderBasic;
import com.aldano.everywhererun.social.facebook.FacebookUtils;
import com.aldano.everywhererun.social.facebook.share.workoutresult.ShareWorkoutResultActivity;
import com.aldano.everywhererun.storage.ExternalStorage;
import com.aldano.everywhererun.xml.ExportActivity;

import org.koin.java.KoinJavaComponent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class HistoryWorkoutSummary extends U4fitActivity implements LoadingPointsDialog.LoadFinishedListener, OnMapReadyCallback {
	final private static String TAG = HistoryWorkoutSummary.class.getSimpleName();
	/**
	 * Supplies the export directory path; it is read each time export dialog 1 is built.
	 */
	private ExternalStorage exportPathSource = KoinJavaComponent.get(ExternalStorage.class);
	/**
	 * Read from the WORKOUT_ID extra in onCreate and used as the key for every database lookup,
	 * map load and launched activity.
	 */
	private long workoutId;
	private WorkoutPlan.Type workoutType;
	private WorkoutPlan.Category workoutCategory;
	private String titleText;
	private String groupName;
	private int groupSeq;
	/**
	 * True for a structured workout with no stored points. It disables the plan row and switches
	 * the title to the manual-insert label.
	 */
	private boolean manuallyInserted;
	private boolean freeWorkout;
	/**
	 * Decides whether the export and share buttons are added and whether a map is shown at all.
	 */
	private boolean hasTrackPoints;
	private LinearLayout mainContainer;
	private LinearLayout mapContainer;
	private HeaderBasic header;
	private TracksDbAdapter dbAdapter;
	private WorkoutItem workoutItem;
	private LinearLayout mapFragmentContainer;
	private RelativeLayout progressContainer;
	/**
	 * Set when loadWorkoutData hits an SQLException. A placeholder WorkoutItem is then used and
	 * the map section is hidden.
	 */
	private boolean loadFailed;
	/**
	 * Route data from the map fragment, returned by onRetainCustomNonConfigurationInstance and
	 * read back in onCreate so the route is not loaded twice.
	 */
	private RouteMapData mapState;
	private Button updatePlayServicesButton;
	/**
	 * Set after returning from the Play Store with services now available. It is also saved in the
	 * instance bundle and consumed once by onPostResume.
	 */
	private boolean needToReloadMap;
	/**
	 * Set when setupMapFragment throws, so onPostResume retries the setup on the next resume.
	 */
	private boolean mapInitFailed;
	
	/**
	 * Opens the HistoryItem detail screen for the same workout. It is attached to the plan name
	 * row, which disableRow turns off for manual and unstructured workouts.
	 */
	private final View.OnClickListener itemClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(HistoryWorkoutSummary.this, HistoryItem.class);
			intent.putExtra("WORKOUT_ID", workoutId);
			startActivity(intent);
		}
	};

	/**
	 * Runs when the fragment finishes loading the route. It swaps the progress view for the map
	 * and stores the route in mapState so a later onMapReady can draw it directly; a null result
	 * shows an error toast.
	 */
	private final RouteMapFragment.RouteLoadedListener mapFragmentListener = new RouteMapFragment.RouteLoadedListener() {
		public void onRouteLoaded() {
			progressContainer.setVisibility(View.GONE);
			mapFragmentContainer.setVisibility(View.VISIBLE);
			RouteMapFragment fragment = (RouteMapFragment) getSupportFragmentManager().findFragmentByTag("FRAG_MAP_TAG");
			if (fragment != null) {
				mapState = fragment.getRouteData();
				if (mapState == null) {
                    Toast.makeText(HistoryWorkoutSummary.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
				}
				fragment.drawRoute(mapState);
			}
		}
	};
	
	/**
	 * Reuses the fragment found by tag, which is present after recreation, or adds a new one.
	 * Either way getMapAsync leads to onMapReady. Any exception only sets mapInitFailed, leaving
	 * the retry to onPostResume.
	 */
	private void setupMapFragment() {
		try {
			SupportMapFragment supportMapFragment = (RouteMapFragment) getSupportFragmentManager().findFragmentByTag("FRAG_MAP_TAG");
			if (supportMapFragment == null) {
				supportMapFragment = RouteMapFragment.newInstance();
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.add(R.id.fragmentMapContainer, supportMapFragment, "FRAG_MAP_TAG");
				transaction.commit();
			}
			supportMapFragment.getMapAsync(this);
		} catch (Exception e) {
			e.printStackTrace();
			mapInitFailed = true;
		}
	}
	/**
	 * Export (dialog 1) and share buttons exist only for workouts with track points, while delete
	 * (dialog 0) is always added. The back button just finishes the activity.
	 */
	private void setHeader() {
		if (hasTrackPoints) {
			header.addImageButton(this, R.drawable.header_export_gpx, new View.OnClickListener() {
				public void onClick(View v) {
					showDialog(1);
				}
			});
			
			if (FacebookUtils.isFacebookSDKSupported()) {
				header.addImageButton(this, R.drawable.header_share, new View.OnClickListener() {
					public void onClick(View v) {
						ShareWorkoutResultActivity.startActivity(HistoryWorkoutSummary.this, null, workoutId);
					}
				});
			}
		}

		header.addImageButton(this, R.drawable.header_delete, new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(0);
			}
		});
		
		header.setBackButtonListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Keeps the opened adapter in the dbAdapter field, which onLoadFinished reuses later. It reads
	 * the item, then walks session to group to plan to fill the title, group name, type, category
	 * and sequence. Only SQLException is caught, and it yields false.
	 */
	private boolean loadWorkoutData() {
		try {
			dbAdapter = new TracksDbAdapter();
			dbAdapter.open();
			workoutItem = dbAdapter.getWorkoutItem(workoutId);
			manuallyInserted = isWorkoutWithoutPoints(workoutItem, dbAdapter);
			freeWorkout = dbAdapter.isFreeWorkout(workoutItem.getWsessionId());
			hasTrackPoints = hasTrackPoints(workoutId, dbAdapter);
			WorkoutSession workoutSession = dbAdapter.getWorkoutSessionById(workoutItem.getWsessionId());
			WorkoutGroup workoutGroup = dbAdapter.getWorkoutGroupById(workoutSession.getWsession_wgroup_id());
			WorkoutPlan workoutPlan = dbAdapter.getWorkoutPlanById(workoutGroup.getWgroup_wplan_id());
			titleText = workoutPlan.getWplan_name();
			groupName = workoutGroup.getWgroup_name();
			workoutType = workoutPlan.getWplan_type();
			workoutCategory = workoutPlan.getWplan_category();
			groupSeq = workoutGroup.getWgroup_seq();
			return true;
		} catch (SQLException ex) {
			ex.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Opens the full-screen route map; it is reached through map and marker clicks.
	 */
	private void openMapActivity() {
		Intent intent = new Intent(HistoryWorkoutSummary.this, HistoryMapNew.class);
		intent.putExtra("WORKOUT_ID", workoutId);
		HistoryWorkoutSummary.this.startActivity(intent);
	}
	
	/**
	 * Runs once the data is ready, either directly from onCreate or after the points dialog. Until
	 * then mainContainer stays hidden.
	 */
	private void populateViews() {
		setHeader();
		mainContainer.setVisibility(View.VISIBLE);
		
		final TextView tvDistanceHeader = findViewById(R.id.tvDistanceHeader);
		final TextView tvDistance = findViewById(R.id.tvDistanceValue);
		final TextView tvDuration = findViewById(R.id.tvTimeValue);
		final TextView tvPaceHeader = findViewById(R.id.tvSpeedHeader);
		final TextView tvPace = findViewById(R.id.tvSpeedValue);
		final TextView tvCaloriesHeader = findViewById(R.id.tvCaloriesHeader);
		final TextView tvCalories = findViewById(R.id.tvCaloriesValue);
		final TextView tvPlanName = findViewById(R.id.tvWorkoutplanName);
		final TextView tvSession = findViewById(R.id.tvWorkoutSession);
		final LinearLayout workoutPlanNameContainer = findViewById(R.id.workoutPlanNameContainer);
		
		if (!loadFailed) {
			if (manuallyInserted) {
				disableRow(workoutPlanNameContainer);
			}
			
			if (workoutItem.isUnstructured()) {
				Log.i(TAG, "isUnstructured" );
				disableRow(workoutPlanNameContainer);
			}
			
			workoutPlanNameContainer.setOnClickListener(itemClickListener);
			if (hasTrackPoints) {
				// NOT_AVAILABLE shows the update button, whose click opens the Play Store with
				// request code 50, which onActivityResult handles.
				switch (PlayServicesChecker.getAvailability(this)) {
				case AVAILABLE:
					setupMapFragment();
					break;
				case DEVICE_NOT_SUPPORTED:
					mapContainer.setVisibility(View.GONE);
					break;
				case NOT_AVAILABLE:
					updatePlayServicesButton.setVisibility(View.VISIBLE);
					break;
				}
			} else {
				mapContainer.setVisibility(View.GONE);
			}
		} else {
			mapContainer.setVisibility(View.GONE);
		}
		
		double distanceInMeters = workoutItem.getDistance();
		double pace = workoutItem.getAvgSpeed();
		// Need to recalculate the millisecond value due to the fact that the db stores the duration in seconds.
		long duration = workoutItem.getDuration() * 1000L;
		int calories = workoutItem.getCalories();
		tvDistance.setText(UnitFormatter.formatDistance(distanceInMeters, this));
		tvPace.setText(UnitFormatter.formatPace(pace, "0.00", null, this));
		
		SimpleDateFormat sdf_time = new SimpleDateFormat("H'h' mm'm' ss's'", Locale.getDefault());
		// The duration is formatted as an instant after the epoch. Without UTC, the local offset
		// would be added, and a zero duration would show as 2h at UTC+2.
		sdf_time.setTimeZone(TimeZone.getTimeZone("UTC"));
		tvDuration.setText(sdf_time.format(duration));
		tvCalories.setText(String.valueOf(calories));
		
		tvDistanceHeader.setText(UnitFormatter.getDistanceUnit(this));
		tvPaceHeader.setText(UnitFormatter.getPaceOrSpeedPattern(this));
		tvCaloriesHeader.setText("kcal");
		
		double avgBpm = workoutItem.getAvgHeartRate();
		int maxBpm = workoutItem.getMaxHeartRate();
		int minBpm = workoutItem.getMinHeartRate();
		
		// All three values at zero is treated as no heart-rate data, so the whole section is
		// hidden. The average is rounded to a whole number for display.
		if (avgBpm == 0 && maxBpm == 0 && minBpm == 0) {
			findViewById(R.id.layoutHeartRateStats).setVisibility(View.GONE);
		} else {
			TextView tvAvgBpm = findViewById(R.id.tvAvgBpmValue);
			TextView tvMaxBpm = findViewById(R.id.tvMaxBpmValue);
			TextView tvMinBpm = findViewById(R.id.tvMinBpmValue);
			
			tvAvgBpm.setText(String.valueOf(Math.round(avgBpm)));
			tvMaxBpm.setText(String.valueOf(maxBpm));
			tvMinBpm.setText(String.valueOf(minBpm));
		}
		
		// The session stays empty after a failed load. Otherwise it is cleared unless the workout
		// is free. Manual workouts use their own name. Plans show "group - name", or the guided
		// workout label for OLD_RESULT. Simple workouts show the item name, and other types keep
		// the plan name as the title.
		String session = "";
		
		if (loadFailed) {
			titleText = getString(R.string.workout);
		} else {
			if (freeWorkout) {
				titleText = getString(R.string.history_free_workout_label);
			} else {
				session = null;
			}
			if (manuallyInserted) {
				titleText = getString(R.string.history_workout_manually_inserted_label);
				session = workoutItem.getName();
			} else if (workoutType == WorkoutPlan.Type.PLAN) {
				if (TextUtils.isEmpty(groupName)) {
					// Groups with no name fall back to the week string formatted with the
					// sequence, so groupSeq 3 fills the week placeholder with 3.
					groupName = String.format(getString(R.string.week), groupSeq);
				}

				session = groupName + " - " + workoutItem.getName();
				
				if(workoutCategory == WorkoutPlan.Category.OLD_RESULT) {
					session = getString(R.string.guided_workout);
				}
			} else if (workoutType == WorkoutPlan.Type.SIMPLE_WORKOUT) {
				titleText = getString(R.string.history_simple_workout_label);
				session = workoutItem.getName();
			}
		}
		
		tvPlanName.setText(titleText);
		tvSession.setText(session);
	}
	
	/**
	 * Besides disabling the row, swaps in the no-arrow background so it no longer looks tappable.
	 */
	private void disableRow(View row) {
		row.setEnabled(false);
		row.setBackgroundResource(R.drawable.custom_row_different_borders_no_arrow_no_pressed);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// This is the return from the Play Store. If services are now available, the button is
		// hidden and the map is rebuilt in onPostResume, which runs after this callback.
		case 50:
			if (PlayServicesChecker.getAvailability(this) == PlayServicesChecker.PlayServicesStatus.AVAILABLE) {
				updatePlayServicesButton.setVisibility(View.GONE);
				mapFragmentContainer.setVisibility(View.VISIBLE);
				needToReloadMap = true;
			}
			break;
		// On success the export dialog is reopened. This case returns early and skips the super
		// call.
		case 100:
			if (resultCode == Activity.RESULT_OK) {
				showDialog(1);
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_workout_details);
		// The WORKOUT_ID extra is required; every later step depends on it.
		workoutId = getIntent().getExtras().getLong("WORKOUT_ID");
		
		// mapState and the reload flag are restored only on recreation; a fresh start loads the
		// route from the database.
		if (savedInstanceState != null) {
			mapState = (RouteMapData)getLastCustomNonConfigurationInstance();
			needToReloadMap = savedInstanceState.getBoolean("KEY_NEED_TO_RELOAD_MAP");
		}
		
		mainContainer = findViewById(R.id.mainContainer);
		// Hidden until populateViews runs, which may wait for the points dialog.
		mainContainer.setVisibility(View.GONE);
		
		mapContainer = findViewById(R.id.mapContainer);
		mapFragmentContainer = findViewById(R.id.fragmentMapContainer);
		progressContainer = findViewById(R.id.progressBarLayoutContainer);
		updatePlayServicesButton = findViewById(R.id.tvUpdatePlayServices);
		
		updatePlayServicesButton.setOnClickListener(playServicesClickListener);
		
		loadFailed = !loadWorkoutData();
		
		if (loadFailed) {
			Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
			// A placeholder item is used so the header date and the stats in populateViews still
			// have an object to read.
			workoutItem = new WorkoutItem(0, "", new Date(), true, workoutId, 0);
		}
		
		header = findViewById(R.id.header);
		
		SimpleDateFormat sdf_full_date = new SimpleDateFormat("d MMMM - HH:mm", Locale.getDefault());
		header.setTitle(sdf_full_date.format(workoutItem.getCreationDate()));
		
		// Determine if the workout imported needs to get synchronized.
		if (workoutItem.getExternalId() > 0) {
			MainApplication instance = MainApplication.getInstance();
			final String sessionId = instance.getSessionId();
			if (shouldUploadWorkout(sessionId, workoutItem.getId())) {
				// Import workout results before populating the view.
				showUploadDialog(workoutItem.getId(), workoutItem.getExternalId(), sessionId);
			} else {
				populateViews();
			}
		} else {
			populateViews();
		}
	}

	/**
	 * Builds the managed dialogs on a shared layout: id 0 confirms deletion, id 1 confirms export,
	 * and any other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_complex_alert);

		final TextView tv_exportFilePath = dialog.findViewById(R.id.dialog_path);
		final TextView tv_path = dialog.findViewById(R.id.dialog_question);
		final EditText et_exportFileName = dialog.findViewById(R.id.dialog_insert_filename);
		final CheckBox cb_reset = dialog.findViewById(R.id.CheckBoxReset);
		final Button btn_ok = dialog.findViewById(R.id.Button01);
		final Button btn_cancel = dialog.findViewById(R.id.Button02);
		final TextView tv_dialogText = dialog.findViewById(R.id.dialogText);
		final TextView tv_dialogTitle = dialog.findViewById(R.id.dialogTitle);

		switch (id) {
		case 0:
			tv_dialogText.setText(R.string.delete_confirm);
			tv_dialogTitle.setText(R.string.warning);
			btn_ok.setText(R.string.ok);
			btn_cancel.setText(R.string.cancel);
			btn_ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Opens its own adapter, removes the results logically and logs the delete
					// event. Failures only show a toast, and the adapter is closed in finally. The
					// activity finishes whether or not the removal succeeded.
					TracksDbAdapter dbAdapter = null;
					try {
						dbAdapter = new TracksDbAdapter();
						dbAdapter.open();
						dbAdapter.removeWorkoutResultsLogically(workoutId, true);
						FacebookEventLogger.logEvent(FacebookEventLogger.EventName.EVENT_NAME_DELETED_WORKOUT, HistoryWorkoutSummary.this);
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG, "1 Error removing the workout " + workoutId);
						Toast.makeText(HistoryWorkoutSummary.this, R.string.error, Toast.LENGTH_LONG).show();
					} finally {
						if(dbAdapter != null) {
							try {
								dbAdapter.close();
							} catch (Exception e) {
								e.printStackTrace();
								Log.e(TAG, "2 Error removing the workout 2 " + workoutId);
								Toast.makeText(HistoryWorkoutSummary.this, R.string.error, Toast.LENGTH_LONG).show();
							}
						}
					}
					finish();
					dismissDialog(0);
				}
			});
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismissDialog(0);
				}
			});
			break;
		case 1:
			tv_dialogTitle.setText(R.string.export_workout_session);
			btn_ok.setText(R.string.ok);
			btn_cancel.setText(R.string.cancel);
			dialog.setCancelable(true);
			String exportDir = exportPathSource.getExternalFilesDirPath();
			// With no export directory, the dialog shows only an error, and OK merely dismisses
			// it.
			if(exportDir == null) {
				tv_dialogText.setText(R.string.export_data_error);
				btn_cancel.setVisibility(View.INVISIBLE);
				btn_ok.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dismissDialog(1);
					}
				});
			} else {				
				tv_dialogText.setText(getString(R.string.export_data_confirm, exportDir));
				// Launches ExportActivity with a one-element id array and the chosen directory,
				// then closes the dialog.
				btn_ok.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(HistoryWorkoutSummary.this, ExportActivity.class);
						long[] selectedIds = new long[] { workoutId };
						intent.putExtra("WORKOUT_IDS", selectedIds);
						intent.putExtra("com.aldano.everywhererun.xml.EXPORT_DIR_PATH", exportDir);
						startActivity(intent);
						dismissDialog(1);
					}
				});
				btn_cancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dismissDialog(1);
					}
				});
			}
			break;
		default:
			dialog = null;
		}

		if (dialog != null) {
			// Consumes the search and menu keys so they do nothing while a dialog is open; all
			// other keys pass through.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					if (keyCode == KeyEvent.KEYCODE_MENU) {
						return true;
					}
					return false;
				}
			});
		}
		return dialog;
	}
	
	/**
	 * Tries the store app's market URI first and falls back to the web page when no app handles
	 * it. Both use request code 50.
	 */
	private final View.OnClickListener playServicesClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")), 50);
			} catch (ActivityNotFoundException e) {
				startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms")), 50);
			}
		}
	};
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		if (needToReloadMap || mapInitFailed) {
			setupMapFragment();
		}
		mapInitFailed = false;
		needToReloadMap = false;
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		super.onRetainCustomNonConfigurationInstance();
		return mapState;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("KEY_NEED_TO_RELOAD_MAP", needToReloadMap);
	}

	@Override
	public void onLoadFinished() {
		runOnUiThread(new Runnable() {
			public void run() {
				manuallyInserted = isWorkoutWithoutPoints(workoutItem, dbAdapter);
				hasTrackPoints = hasTrackPoints(workoutId, dbAdapter);
				populateViews();
			}
		});
	}
	
	private final GoogleMap.OnMapClickListener mapClickListener = new GoogleMap.OnMapClickListener() {
		public void onMapClick(LatLng position) {
			openMapActivity();
		}
	};
	
	/**
	 * Returning true consumes the click, so the map's default marker behaviour is skipped in
	 * favour of opening the full map.
	 */
	private final GoogleMap.OnMarkerClickListener markerClickListener = new GoogleMap.OnMarkerClickListener() {
		public boolean onMarkerClick(Marker marker) {
			openMapActivity();
			return true;
		}
	};
	
	@Override
	public void onMapReady(GoogleMap map) {
		RouteMapFragment fragment = (RouteMapFragment) getSupportFragmentManager().findFragmentByTag("FRAG_MAP_TAG");
		if (fragment != null) {
			map.setOnMapClickListener(mapClickListener);
			map.setOnMarkerClickListener(markerClickListener);
			fragment.setupMap(map, this);
			if (mapState != null) {
				fragment.drawRoute(mapState);
				mapFragmentContainer.setVisibility(View.VISIBLE);
			} else {
				progressContainer.setVisibility(View.VISIBLE);
				fragment.setOnRouteLoadedListener(mapFragmentListener);
				fragment.loadRoute(workoutId);
			}
		}
	}

	/**
	 * The tag check stops a second dialog when the fragment manager has already restored one after
	 * recreation.
	 */
	private void showUploadDialog(long workoutId, long externalId, String sessionId) {
		if (getSupportFragmentManager().findFragmentByTag("FRAG_DIALOG_TAG") != null) {
			return;
		}
		LoadingPointsDialog
				.newInstance(workoutId, externalId, sessionId)
				.show(getSupportFragmentManager(), "FRAG_DIALOG_TAG");
	}
	
	/**
	 * Unstructured workouts never count as manual. The point check uses the workoutId field, not a
	 * parameter.
	 */
	private boolean isWorkoutWithoutPoints(WorkoutItem workout, TracksDbAdapter dbAdapter) {
		return !workout.isUnstructured() && dbAdapter.isPointItemsListEmpty(workoutId);
	}
	
	private boolean hasTrackPoints(long workoutId, TracksDbAdapter dbAdapter) {
		return !dbAdapter.isPointItemsListEmpty(workoutId);
	}
	
	/**
	 * A null or empty session id means no upload. Upload is needed only when the workout has zero
	 * stored points, and any database error yields false.
	 */
	private boolean shouldUploadWorkout(final String sessionId, final long workoutId) {
		if (sessionId != null && sessionId.length() > 0) {
			boolean upload = false;
			TracksDbAdapter dbAdapter = new TracksDbAdapter();
			try {
				dbAdapter.open();
				upload = dbAdapter.getPointItemCount(workoutId) == 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return upload;
		}
		return false;
	}
}
