/*
 * Runs the on-screen side of a race: it checks for a GPS provider and location permissions, picks
 * the workout from the launching intent, saved state or a newly created free-workout plan, and
 * starts RaceLocationService. Each onStart binds to that service, and once it connects setupRace
 * hands it the workout, reads its RaceTracker and wires the chrono buttons, GPS alert, dashboard,
 * lock screen and observers to them. onStop undoes most of that wiring, so these parts are live
 * only between a connection and the next stop. The start button runs a countdown before recording
 * begins, and a tracker update carrying finish info raises a dialog. Leaving a race goes through
 * requestExit or the finish dialog, and both paths end in finishRace, which unbinds, stops the
 * service and closes the activity.
 */
package com.aldano.everywhererun.racegraphics;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.ToastHelper;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.UnitFormatter;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.WorkoutMapperUtils;
import com.aldano.everywhererun.header.HeaderBasic;
import com.aldano.everywhererun.logging.CrashReporter;
import com.aldano.everywhererun.racecustom.Trait;
import com.aldano.everywhererun.racecustom.Workout;
import com.aldano.everywhererun.racegraphics.ChronoStateMachine.State;
import com.aldano.everywhererun.racegraphics.ChronoStateMachine.StateListener;
import com.aldano.everywhererun.runtimepermissions.WorkoutPermissionsCheck;
import com.aldano.everywhererun.sensors.heartrate.bluetooth.BluetoothActivationRequest;
import com.aldano.everywhererun.sensors.heartrate.utils.DeviceMapper;
import com.aldano.everywhererun.sensors.heartrate.utils.SimpleDeviceInfo;
import com.aldano.everywhererun.service.RaceLocationService;
import com.aldano.everywhererun.service.VoiceAnnouncer;
import com.aldano.everywhererun.settings.Settings;
import com.aldano.everywhererun.settings.SettingsTTS;

import java.util.List;

/**
 * Holds the activity's side of the race. The service reference, the tracker and the helper views
 * below are filled in onCreate and on each service connection, so most of them are null before
 * then.
 */
public class RaceManagerGraphic extends U4fitActivity {

    private final static String TAG = RaceManagerGraphic.class.getSimpleName();

    private Intent serviceIntent;

    /**
     * Starts at 100. onCreate replaces it with the first trait's metric for a custom race, capped
     * at 400, and it survives recreation under key "5".
     */
    private double raceDistance = 100;

    /**
     * Non-null only while bound: it is set in onServiceConnected and cleared in
     * onServiceDisconnected, which is why many handlers check it before use.
     */
    private RaceLocationService locationService = null;

    // current race session info
    private RaceTracker chronoGps;

    /**
     * Saved under "6" and read back in onCreate; nothing else in the activity changes it.
     */
    private volatile boolean resumed = false;

    /**
     * Set in onCreate when the action is one of the two free-workout actions. It selects the
     * header title and the flipper page, decides whether the pause listener is attached, and sets
     * the overview text.
     */
    private volatile boolean isFreeWorkout = false;

    /**
     * Comes from saved state key "7", from the intent extra, or from a plan created in the
     * database; setupRace passes it to the service.
     */
    private Workout workout;

    /**
     * Bound to the tracker and service in setupRace; it listens only between setupRace and the
     * next onStop.
     */
    private ChronoButtons chronoButtons;

    /**
     * Detached while the service is wired up and attached again in onStop; a tap on it in state 0
     * opens the location settings.
     */
    private GpsStatusAlert gpsStatusAlert;

    private ViewFlipper viewFlipper;

    /**
     * The launching intent's action. finishRace compares it again to decide whether to set a
     * result.
     */
    private String action;

    private DashboardHolder raceDisplay;

    /**
     * Created only on the path where both permissions are granted; its state is saved and restored
     * under "lockScreen".
     */
    private ScreenLockController lockScreen;

    /**
     * The countdown started by the start button; its listener begins recording when the countdown
     * ends.
     */
    private CountdownController raceStarter;

    /**
     * Tells onStop whether unbindService may be called. It is set on connect and cleared on
     * disconnect or unbind.
     */
    private boolean serviceBound = false;

    /////////////////////// fields for heart rate device ////////////////////////////////////
    private SimpleDeviceInfo heartRateDevice = null;
    // Set while the Bluetooth request is on screen: onStart runs again before its answer arrives.
    private boolean bluetoothRequestPending = false;

    /**
     * Registered with the service in setupRace and removed in onStop and releaseService; it
     * forwards status codes to handleStatusChange.
     */
    private RaceLocationService.StateObserver serviceStatusListener = new RaceLocationService.StateObserver() {
        @Override
        public void onState(int stateCode) {
            handleStatusChange(stateCode);
        }
    };

    /**
     * Each service tick posts uiRefresher to the UI thread and then calls stop on the dashboard.
     * It is registered and removed together with serviceStatusListener.
     */
    private RaceLocationService.TickObserver locationListener = new RaceLocationService.TickObserver() {
        @Override
        public void onTick() {
            postUiRefresh();
            raceDisplay.stop();
        }
    };

    private RaceTracker.PauseListener finishListener = new RaceTracker.PauseListener() {

        @Override
        public void onPause() {
        }
    };

    private StateListener chronoStateListener = new StateListener() {

        @Override
        public void onStateChanged(State newState, State oldState) {
            switch (newState) {
                case STARTED:
                    // Only guided workouts attach the pause listener, on entering STARTED. It is
                    // detached on entering FINISHED.
                    if (!isFreeWorkout) {
                        chronoGps.addPauseObserver(finishListener);
                    }
                    break;
                case FINISHED:
                    if (!isFreeWorkout) {
                        chronoGps.removePauseObserver(finishListener);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private Runnable uiRefresher = new Runnable() {
        @Override
        public void run() {
            @SuppressWarnings("unused")
            boolean repla = isFreeWorkout;
        }
    };

    /**
     * Built in a field initializer, so it uses the looper of the thread that constructs the
     * activity, the main thread; runnables posted to it therefore run on the UI thread. The same
     * handler is shared with the dashboard.
     */
    private Handler handler = new Handler();

    /**
     * Connection to the RaceLocationService; once bound, the race is set up.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // This is called when the connection with the service has
            // been established, giving us the service object we can use to
            // interact with the service.
            locationService = ((RaceLocationService.LocalBinder) service).getService();
            // The flag is set first, and then setupRace wires every component to this service
            // instance, which happens again on every new connection.
            serviceBound = true;
            setupRace();

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected.
            locationService = null;
            serviceBound = false;
        }
    };

    // Event handlers related to the race flow ---------------------------

    private void requestExit() {
        // Decides between leaving at once and warning. With no tracker yet, or with the tracker
        // still in INIT, the service is released and the race finished with result 0. Once the
        // race has moved past INIT, only dialog 101 (the back-key warning with a single OK) is
        // shown and nothing stops.
        if (chronoGps != null) {
            if (chronoGps.getState() == State.INIT) {
                // cancel the counter
                releaseService();
                finishRace(0);
                // Also resets the countdown, which the start button may have begun while the state
                // was still INIT.
                raceStarter.reset();
            } else {
                showDialog(101);
            }
        } else {
            releaseService();
            finishRace(0);
        }
    }

    /**
     * Reports only whether a GPS provider exists on the device. getAllProviders lists providers
     * whether or not they are enabled.
     */
    private boolean isGpsAvailable() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        List<String> names = locationManager.getAllProviders();
        if (names.contains(LocationManager.GPS_PROVIDER)) {
            return true;
        }

        return false;
    }

    /**
     * Chooses the heart-rate device, and only when the monitor setting is on. It takes the first
     * listed device if that device is already connected, otherwise the first device marked
     * auto-connect, otherwise none; with [A not connected, B auto-connect] the result is B. If a
     * device is chosen while Bluetooth is off, the enable request is launched once with code 1000,
     * and bluetoothRequestPending stops the next onStart from launching it again.
     */
    private void checkHeartRateConnection() {

        if (!Settings.isHeartRateMonitorEnabled(this)) {
            return;
        }

        List<SimpleDeviceInfo> list = DeviceMapper.getHeartRateSimpleInfos(this);
        if (list != null && list.size() != 0) {
            heartRateDevice = list.get(0);
            if (!heartRateDevice.isConnected()) {
                heartRateDevice = null;
                for (SimpleDeviceInfo info : list) {
                    if (info.isAutoConnect()) {
                        heartRateDevice = info;
                        break;
                    }
                }
            }

            if (heartRateDevice != null && !bluetoothRequestPending && !BluetoothActivationRequest.isBluetoothEnabled(this)) {
                bluetoothRequestPending = true;
                Intent i = new Intent(this, BluetoothActivationRequest.class);
                startActivityForResult(i, 1000);
            }
        }
    }

    /**
     * Observes the tracker's update stream with this activity as lifecycle owner, so updates are
     * delivered only while the activity is started and the observer is dropped on destroy. Any
     * update carrying finish info shows dialog 102, a non-cancelable notice with one OK.
     */
    private void observeFinish() {

        chronoGps.getUpdates().observe(this, update -> {
            if (update.getFinishInfo() != null) {
                showDialog(102);
            }
        });

    }

    ////////////////////////////////////////////////////////////////////////////
    //                               all different kind of ui updates   //////
    ///////////////////////////////////////////////////////////////////////////

    private void postUiRefresh() {
        // runOnUiThread runs uiRefresher at once when called on the UI thread and posts it
        // otherwise.
        this.runOnUiThread(uiRefresher);
    }


    /**
     * Runs on each service connection, after the bindService call in onStart. setWorkout comes
     * before getTracker, and every later step uses the tracker read here. The steps reverse what
     * onStop did: the buttons listen again, the GPS alert detaches and the dashboard resumes. GPS
     * is started only if the service is not already active, so a rebind during a running race
     * leaves it alone. The chosen heart-rate device, possibly null, goes to connectDevice.
     */
    private void setupRace() {
        locationService.setWorkout(workout);
        chronoGps = locationService.getTracker();

        // initialize the chrono and the race screen !!
        chronoButtons.bind(chronoGps, locationService);
        chronoButtons.startListening();
        gpsStatusAlert.setService(locationService);
        gpsStatusAlert.detach();
        raceDisplay.attach(chronoGps, this, handler, locationService.getBluetoothManager());
        raceDisplay.resume();

        lockScreen.setLocationService(locationService);
        lockScreen.registerServiceListener();

        locationService.addStateObserver(this.serviceStatusListener);

        locationService.addTickObserver(this.locationListener);

        if (!locationService.isActive()) {
            locationService.startGps();
        }

        chronoGps.addStateListener(chronoStateListener);
        locationService.connectDevice(heartRateDevice);
        observeFinish();
    }


    // Utilities ----------------------------------------------

    private void restartActivity() {
        // Relaunches with the same intent, so onCreate runs again with the same action and extras.
        // It first calls requestExit, which ends this instance only while the race has not left
        // INIT.
        requestExit();
        Intent intent = getIntent();
        startActivity(intent);
    }

    /**
     * When bound, stops recording and detaches this activity's observers from the service; it
     * always unregisters the lock-screen listener. It neither unbinds nor stops the service, which
     * finishRace does right after on each caller's path.
     */
    private void releaseService() {
        if (locationService != null) {
            locationService.stopRecording();
            locationService.removeStateObserver(serviceStatusListener);
            locationService.removeTickObserver(locationListener);
        }
        lockScreen.unregisterServiceListener();
    }

    /**
     * Click handler for the chrono buttons, matched by view id. Start does nothing before binding
     * and shows a toast while the GPS has no fix; otherwise it toggles. In INIT or STOPPED it
     * locks the screen and starts the countdown, whose end begins recording, and in STARTED it
     * stops recording. Pause acts only in STOPPED, where it opens dialog 111 to confirm finishing.
     */
    public void chronoButtonsClick(View v) {
        // Until the service is bound there is no tracker, and no state a tap can act on.
        State currentState = chronoGps == null ? null : chronoGps.getState();
        switch (v.getId()) {
            case R.id.start:
                if (locationService == null) {
                    return;
                }
                if (!locationService.isFixStarted()) {
                    Toast.makeText(this, R.string.gps_warning_toast, Toast.LENGTH_SHORT).show();
                } else if (currentState == State.INIT || currentState == State.STOPPED) {
                    lockScreen.lockScreen();
                    raceStarter.start();
                } else if (currentState == State.STARTED) {
                    locationService.stopRecording();
                }
                break;

            case R.id.pause:
                if (currentState == State.STOPPED) {
                    showDialog(111);
                }
                break;

            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 1000 is the Bluetooth prompt from checkHeartRateConnection. On acceptance
            // the stored device is connected; on refusal it is dropped so later steps get null.
            case 1000:
                bluetoothRequestPending = false;
                if (resultCode == Activity.RESULT_OK) {
                    locationService.connectDevice(heartRateDevice);
                } else {
                    heartRateDevice = null;
                }
                break;

            // back from settings
            case 201:
                // A missing result intent or a missing extra both count as a critical change, so
                // the default outcome is a restart.
                boolean isCriticalSettingsChanged = true;
                if (data != null) {
                    isCriticalSettingsChanged = data.getBooleanExtra("CRITICAL_SETTINGS_CHANGED", true);
                }

                // if there are been changed critical race settings, we need to restart the activity
                if (isCriticalSettingsChanged) {
                    restartActivity();
                }
                break;

            // The return from the location settings opened by the GPS alert needs no action here.
            case 200: // back from gps
                break;

            default:
                break;
        }
    }

    /**
     * Sets up everything that does not need the service. With no GPS provider it shows a toast,
     * reports the error and finishes. Without both location permissions it hands over to
     * WorkoutPermissionsCheck and finishes. Otherwise it prepares the countdown, the header
     * buttons, the workout, the dashboard and the views, and starts the service; binding waits for
     * onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.race_graphic);

        if (!isGpsAvailable()) {
            ToastHelper.showToast(this, R.string.provider_gps_not_available_warning);
            CrashReporter.logError("NO_GPS_PROVIDER_FOUND", null);
            finish();
            return;
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "We have all necessary permissions");

            lockScreen = new ScreenLockController(this);
            raceStarter = new CountdownController(this);
            // Recording starts only when the countdown completes, and only if the service is bound
            // by then.
            raceStarter.addListener(new CountdownController.CountdownListener() {

                @Override
                public void onFinished() {
                    if (locationService != null) {
                        locationService.startRecording();
                    }
                }
            });

            // Get extra data included in the Intent
            Bundle extras = getIntent().getExtras();

            action = getIntent().getAction();

            // Without an action there is no way to pick a workout, so onCreate returns here.
            if (action == null) {
                System.out.println("RaceManagerGraphic OnCreate: action null!!! non dovrebbe accadere!!");
                return;
            }

            // The first free run and its restart both count as free workouts; CUSTOM_RACE and the
            // guided restart do not.
            if (action.equals("com.aldano.everywhererun.FREE_WORKOUT") ||
                    action.equals("com.aldano.everywhererun.racegraphics.FREE_WORKOUT_RE_START_RACE")) {
                isFreeWorkout = true;
            }

            HeaderBasic hb = findViewById(R.id.header);

            if (isFreeWorkout) {
                hb.setTitle(getString(R.string.free_workout));
            } else {
                hb.setTitle(getString(R.string.guided_workout));
            }

            /*************** VOICE ANNOUNCER SETTINGS CALL ****************/
            hb.addImageButton(this, R.drawable.header_note,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // Open player sounds settings
                            Settings.openVoiceSettings(RaceManagerGraphic.this);
                        }
                    });
            /************* SETTINGS ACTIVITY CALL **********************/
            hb.addImageButton(this, R.drawable.header_settings,
                    new View.OnClickListener() {
                        Intent i;

                        @Override
                        public void onClick(View view) {
                            i = new Intent(RaceManagerGraphic.this, Settings.class);
                            i.putExtra("IS_A_FREE_WORKOUT", isFreeWorkout);
                            // Settings is disabled - ie. only the voice announcer will be enabled
                            // if a workout is in progress
                            if (locationService != null && locationService.isRunning()) {
                                i.setAction("ACTION_WORKOUT_IN_PROGRESS");
                                startActivity(i);
                            } else {
                                // Only this path asks for a result, so only settings opened
                                // outside a running workout can lead to the restart check for
                                // request 201.
                                startActivityForResult(i, 201);
                            }
                        }
                    });
            /***************************************************************/
            hb.setBackButtonListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    requestExit();
                }
            });


            // Initialize from bundles (e.g., on orientation change)
            if (savedInstanceState != null) {
                // Saved state takes precedence over intent extras, so a recreated activity keeps
                // the workout it had; the keys match onSaveInstanceState.
                raceDistance = savedInstanceState.getDouble("5");
                resumed = savedInstanceState.getBoolean("6");
                workout = savedInstanceState.getParcelable("7");

                Bundle dashboardBundle = savedInstanceState.getBundle("dashboard");
                Bundle bigDashboardBundle = savedInstanceState.getBundle("bigdashboard");
            } else {
                // A custom race needs its workout under the trait-list extra. The race distance
                // follows the first trait's metric capped at 400: 250 stays 250 and 1000 becomes
                // 400, while an empty workout keeps the default 100.
                if (action.equals("com.aldano.everywhererun.CUSTOM_RACE") && extras
                        .containsKey("KeyTraitDataArrayList")) {
                    workout = extras.getParcelable("KeyTraitDataArrayList");
                    if (workout.size() > 0) {
                        double d = workout.get(0).getMetric();
                        if (d < 400) {
                            raceDistance = d;
                        } else {
                            raceDistance = 400;
                        }
                    }
                } else if (action.equals("com.aldano.everywhererun.FREE_WORKOUT")) {

                    // The free plan is created in the database and mapped to a Workout. On failure
                    // workout stays null, a toast is shown and setup continues. The finally block
                    // closes the adapter whenever it was constructed, even if open or plan
                    // creation threw.
                    TracksDbAdapter dbHelper = null;
                    try {
                        dbHelper = new TracksDbAdapter();
                        dbHelper.open();

                        workout = WorkoutMapperUtils.convertWorkoutSessionToWorkout(
                                dbHelper.createFreeWorkoutPlanWithHierarchy(getString(R.string.free_workout)), isFreeWorkout);

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "Fatal error while creating the free WorkoupPlan!");
                        Toast.makeText(MainApplication.getContext(), R.string.error, Toast.LENGTH_LONG).show();
                    } finally {
                        if (dbHelper != null) {
                            try {
                                dbHelper.close();
                            } catch (Exception e) {
                                Log.e(TAG, "Fatal error while closing the database");
                            }
                        }
                    }
                } else if ((action.equals("com.aldano.everywhererun.racegraphics.FREE_WORKOUT_RE_START_RACE") ||
                        action.equals("com.aldano.everywhererun.racegraphics.GUIDED_WORKOUT_RE_START_RACE"))
                        && extras.containsKey("KeyTraitDataArrayList")) {
                    // Restarts reuse the workout carried in the intent extra as it is, without
                    // recomputing raceDistance.
                    workout = extras.getParcelable("KeyTraitDataArrayList");
                } else {
                    // Any other action, or a required extra that is missing, ends onCreate here.
                    System.out.println("RaceManagerGraphic OnCreate: non c'e' il workout nell'action!!! non dovrebbe accadere!!");
                    return;
                }
            }

            // The dashboard is built before the service starts; setupRace attaches it to the
            // tracker later.
            raceDisplay = new DashboardHolder((LinearLayout) findViewById(R.id.main), handler, this, null, isFreeWorkout);

            serviceIntent = new Intent(this, RaceLocationService.class);
            // Started, not only bound, so the service keeps running across the unbinds in onStop;
            // finishRace stops it.
            startService(serviceIntent);

            chronoButtons = findViewById(R.id.chronoButtons);

            viewFlipper = findViewById(R.id.ViewFlipper);

            if (isFreeWorkout) {
                // a free workout shows the second view of the flipper
                viewFlipper.setDisplayedChild(1);
            }

            gpsStatusAlert = findViewById(R.id.gpsStatusAlert);

            gpsStatusAlert.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A tap opens the system location settings with request code 200, and only
                    // when the alert is in state 0.
                    if (((GpsStatusAlert) v).getState() == 0) {
                        startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 200);
                    }
                }
            });

        } else { // we need some permission!!!

            Intent theIntent = getIntent();

            Intent intent = new Intent(this, WorkoutPermissionsCheck.class);
            // The permission check receives the untouched launching intent as a parcelable extra.
            intent.putExtra("PARCELABLE_INTENT_EXTRA_KEY", theIntent);
            startActivity(intent);
            this.finish();
            Log.i(TAG, "Finishing... start permissions check");
        }
    }

    /**
     * Builds the managed dialogs that showDialog asks for; the framework calls it once per id and
     * reuses the result. All of them share one layout with a title, a text and two buttons. 101
     * warns on back with a single OK, 111 asks whether to finish with Yes and No, and 102 and 109
     * are non-cancelable notices with one OK. Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_complex_alert);

        Button okButton = dialog.findViewById(R.id.Button01);
        Button cancelButton = dialog.findViewById(R.id.Button02);

        TextView version = dialog.findViewById(R.id.dialogText);
        TextView ui = dialog.findViewById(R.id.dialogTitle);

        switch (id) {
            case 101:

                ui.setText(R.string.warning); // set custom title
                version.setText(R.string.dialog_key_back);
                dialog.setCancelable(true);
                okButton.setText(R.string.ok);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog(101);
                    }
                });
                cancelButton.setVisibility(View.GONE);

                break;

            case 111:

                ui.setText(R.string.warning); // set custom title
                version.setText(R.string.dialog_want_to_finish);
                dialog.setCancelable(true);
                okButton.setText(R.string.Yes);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Yes releases the service, finishes the race with RESULT_OK and opens the
                        // save screen. A failed launch is only logged, because finishRace has
                        // already called finish.
                        dismissDialog(111);
                        releaseService();
                        finishRace(Activity.RESULT_OK);
                        Intent intent = new Intent(RaceManagerGraphic.this, SaveLastWorkoutFragmentActivity.class);
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                cancelButton.setText(R.string.No);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog(111);
                    }
                });

                break;

            case 102:
                ui.setText(R.string.warning); // set custom title
                version.setText(getString(R.string.end_race));
                dialog.setCancelable(false);
                okButton.setText(R.string.ok);
                okButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismissDialog(102);
                    }
                });
                // Hide the second button
                cancelButton.setVisibility(View.GONE);
                break;
            case 109:
                ui.setText(R.string.warning); // set custom title
                version.setText(R.string.race_finish_dialog_message);
                dialog.setCancelable(false);
                okButton.setText(R.string.ok);
                okButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismissDialog(109);
                    }
                });
                // Hide the second button
                cancelButton.setVisibility(View.GONE);
                break;
            default:
                dialog = null;
        }
        // If the dialog is not null set onKeyListener to disable MENU button
        if (dialog != null) {
            // Disabling MENU button pressed event
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // MENU and SEARCH are consumed while a dialog is up; other keys, BACK
                    // included, keep their default handling.
                    boolean isConsumed = false;
                    if (keyCode == KeyEvent.KEYCODE_MENU) {
                        isConsumed = true;
                    } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                        isConsumed = true;
                    }
                    return isConsumed;
                }
            });
        }

        return dialog;
    }

    /**
     * Returns true without adding any items, and onOptionsItemSelected reports every selection as
     * unhandled.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        return true;
    }

    /**
     * Detaches the state listener from the tracker, then strips drawables from the whole main
     * layout tree through recycleViews.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (chronoGps != null) {
            chronoGps.removeStateListener(chronoStateListener);
        }
        LinearLayout layout = findViewById(R.id.main);
        recycleViews(layout);
    }

    /*
     * Intercepts the back key and consumes the search key
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While SelectWorkoutInfoFragment is present the superclass handles back, so the race
            // exit is not triggered.
            if (getSupportFragmentManager().findFragmentByTag(SelectWorkoutInfoFragment.TAG) != null) {
                // the shown fragment handles the back key
                return super.onKeyDown(keyCode, event);
            }

            requestExit();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }

        // Other keys are reported as unhandled without reaching the superclass.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        return false;
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Runs after onStart, on an activity whose onCreate created lockScreen. It reads the
        // bundle that onSaveInstanceState writes under "lockScreen".
        lockScreen.restoreState(savedInstanceState.getBundle("lockScreen"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys "5", "6" and "7" are read back in onCreate when the activity is recreated.
        outState.putDouble("5", raceDistance);
        outState.putBoolean("6", resumed);
        outState.putParcelable("7", workout);

        Bundle dashboard = new Bundle();
        Bundle bigDashboard = new Bundle();

        outState.putBundle("dashboard", dashboard);
        outState.putBundle("bigdashboard", bigDashboard);

        Bundle lockScreenBundle = new Bundle();
        lockScreen.saveState(lockScreenBundle);
        outState.putBundle("lockScreen", lockScreenBundle);
    }

    /**
     * Shows a long toast summarizing the workout, and does nothing until both a workout and a
     * tracker exist. Free workouts show only the free-workout title; guided ones list each trait
     * as a numbered line with its label and columns that depend on its type.
     */
    public void onSmallCanvasClick(View view) {
        if (workout == null || chronoGps == null) {
            return;
        }
        Log.d(TAG, "onSmallCanvasClick");
        StringBuilder message = new StringBuilder();

        if (isFreeWorkout == false) {
            // Workout list overview
            message.append(getString(R.string.workout_overview));
            int numElements = chronoGps.getWorkout().size();

            for (int i = 0; i < numElements; i++) {
                Trait traitData = workout.get(i);
                Trait.TraitType traitType = traitData.getType();
                Trait.TraitLabel type = traitData.getLabel();
                // Labels other than REST, RUNNING and WALKING leave the label empty.
                String label = "";
                switch (type) {
                    case REST:
                        label = getString(R.string.rest_label);
                        break;
                    case RUNNING:
                        label = getString(R.string.running_label);
                        break;
                    case WALKING:
                        label = getString(R.string.walking_label);
                        break;
                    default:
                        break;
                }
                // Numbering starts at 1: the first trait's line begins with a newline, then "1"
                // and two spaces.
                message.append("\n").append((i + 1)).append("  ");

                // TIME traits show dashes in the distance and pace columns and then the time.
                // DISTANCE traits show the distance and then dashes for the other two. Every other
                // type fills all three columns.
                switch (traitType) {
                    case TIME:
                        message.append(label).append(": ");
                        message.append(" ---- ");
                        message.append(" ---- ");
                        message.append(app.units.UnitFormatter.formatHms(traitData.getTime()));
                        break;
                    case DISTANCE:
                        message.append(label).append(": ");
                        message.append(UnitFormatter.formatDistance(traitData.getDistance().doubleValue(), this)).append(UnitFormatter.getDistanceUnit(this)).append("  ");
                        message.append(" ---- ").append("  ").append(" ---- ");
                        break;
                    default:
                        message.append(label).append(": ");
                        message.append(UnitFormatter.formatDistance(traitData.getDistance().doubleValue(), this)).append(UnitFormatter.getDistanceUnit(this)).append("  ");
                        // The speed in km/h goes to formatPace together with the two fixed
                        // strings, and the pace-or-speed suffix follows it.
                        double speed = traitData.getSpeedKmH().doubleValue();
                        String approxSpeed = UnitFormatter.formatPace(speed, "0.00", "99:99", this);
                        message.append(approxSpeed).append(UnitFormatter.getPaceOrSpeedSuffix(this));

                        message.append("  ");

                        message.append(app.units.UnitFormatter.formatHms(traitData.getTime()));
                        break;
                }

            }

        } else {
            message.append(getString(R.string.free_workout));
        }

        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }


    /**
     * Binds on every start, and the connection callback then runs setupRace. It also warns when
     * the speech synthesizer setting is on but the audio would be silent: before API 8 when the
     * ringer is silent or on vibrate, and from API 8 on when the music stream volume is 0. The
     * warning toast is queued three times, so it stays for three long toast durations. Last, the
     * heart-rate device is chosen and Bluetooth requested if needed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // bind to the RaceLocationService
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {

            int ringerMode = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getRingerMode();

            if (SettingsTTS.isSynthesizerEnabled(this) &&
                    (ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
                // display audio disabled warning toast at the beginning
                for (int i = 0; i < 3; i++) {
                    Toast.makeText(this, getString(R.string.audio_disabled), Toast.LENGTH_LONG).show();
                }
            }

        } else { // for api version 8 onwards

            int musicStreamVolume = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
            Log.d(TAG, "---> musicStreamVolume " + musicStreamVolume);

            if (SettingsTTS.isSynthesizerEnabled(this) && musicStreamVolume == 0) {
                // display audio disabled warning toast at the beginning
                for (int i = 0; i < 3; i++) {
                    Toast.makeText(this, getString(R.string.audio_disabled_api_eight_onward), Toast.LENGTH_LONG).show();
                }
            }
        }

        checkHeartRateConnection();
    }

    /**
     * Unbinds only on a stop that is not part of finishing and only if bound; a finish that goes
     * through finishRace has already unbound there. An IllegalArgumentException from unbinding an
     * unregistered connection is only logged.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (serviceConnection != null && !isFinishing()) {
            if (serviceBound) {
                try {
                    unbindService(serviceConnection);
                    serviceBound = false;
                } catch (IllegalArgumentException e) {
                    Log.d(TAG, "IllegalArgumentException");
                }
            }
        }
        // The observers are removed even when finishing, so the service no longer calls into this
        // activity.
        if (locationService != null) {
            locationService.removeStateObserver(serviceStatusListener);
            locationService.removeTickObserver(locationListener);
        }
        // Once the activity is stopped, the buttons and the GPS alert stop listening, and the
        // dashboard is paused. setupRace reverses these steps after the next bind.
        chronoButtons.stopListening();
        gpsStatusAlert.attach();
        raceDisplay.pause();
    }

    /**
     * Only free workouts cycle through the flipper pages; a guided workout stays on the first
     * page.
     */
    public void onViewFlipperClick(View view) {
        if (isFreeWorkout) {
            viewFlipper.showNext();
        }
    }


    private void finishRace(int resultCode) {
        // A bind that onStart asked for is dropped even before it is delivered (as on the way back
        // from the settings), so stopService can end the service.
        if (serviceConnection != null) {

            try {
                unbindService(serviceConnection);
                serviceBound = false;
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "IllegalArgumentException");
            }
        }
        // The service was started in onCreate, so it runs until stopped here; the unbind above
        // comes first.
        stopService(serviceIntent);

        // Only a custom race finished with RESULT_OK reports RESULT_OK to its caller, with an
        // empty data intent; other exits leave the default result.
        if (resultCode == Activity.RESULT_OK && action.equals("com.aldano.everywhererun.CUSTOM_RACE")) {
            Intent data = new Intent();
            setResult(Activity.RESULT_OK, data);
        }

        finish();

    }

    private void handleStatusChange(final int state) {
        switch (state) {
            case 1:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                break;
            case 2:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                break;
            default:
                break;
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //                                                              memory   //////
    ///////////////////////////////////////////////////////////////////////////
    private void recycleViews(View layout) {
        // Works depth-first, so children are cleared before their parent. For a leaf view the
        // ViewGroup cast throws and the exception is swallowed, which skips the loop; a null view
        // is ignored.
        if (layout != null) {

            // first we recycle all children
            try {
                ViewGroup group = (ViewGroup) layout;
                int childCount = group.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    recycleViews(group.getChildAt(i));
                }
            } catch (Exception ignore) {
            }
            // Clear the rendered content and the background
            clearBackground(layout);
        }
    }

    /**
     * Removes the background from any view and, for an ImageView, the image as well. The cast
     * fails for other views and the failure is ignored, so each view gets only the steps that
     * apply to it.
     */
    private void clearBackground(View layout) {
        try {
            layout.setBackgroundDrawable(null);
        } catch (Exception ignore) {
        }
        try {
            ImageView imageView = (ImageView) layout;
            imageView.setImageDrawable(null);
            imageView.setBackgroundDrawable(null);
        } catch (Exception ignore) {
        }

    }


    /**
     * Entry point for other components to choose an announcement type. The call is dropped while
     * no service is bound and is not kept for a later bind.
     */
    public void addDataListener(VoiceAnnouncer.AnnouncementType type) {

        if (locationService == null) {
            return;
        }

        locationService.setRaceListener(type);
    }


}
