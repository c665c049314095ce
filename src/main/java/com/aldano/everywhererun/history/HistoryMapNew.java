/*
 * Shows one stored workout's recorded route on a Google map, with start, end, pause and numbered
 * round markers, and can also follow the device's live GPS position and share a JPEG snapshot of
 * the map. onCreate reads the workout id, opens the tracks database and computes pixel sizes, then
 * asks for the map asynchronously. onMapReady builds the marker icons and starts or reattaches a
 * BackgroundTaskRunner whose computeResult calls buildMapData; its callback then runs
 * applyLoadedData, which copies the result into fields and calls showMapData to draw it. The
 * runner is handed across configuration changes as the non-configuration instance, while map type,
 * pause visibility and tracking state go through the saved-instance bundle.
 */
package com.aldano.everywhererun.history;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.aldano.everywhererun.BackgroundTaskRunner;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.WorkoutActivityResult;
import com.aldano.everywhererun.db.WorkoutItem;
import com.aldano.everywhererun.dialog.ProgressDialogFragment;
import com.aldano.everywhererun.header.HeaderBasic;
import com.aldano.everywhererun.runtimepermissions.LocationPermissionsCheck;
import com.aldano.everywhererun.settings.Settings;
import com.aldano.everywhererun.storage.ExternalStorage;

import app.units.UnitFormatter;
import org.koin.java.KoinJavaComponent;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryMapNew extends U4fitActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs; startGpsTracking returns early while it is still null.
     */
    private GoogleMap map;
    /**
     * Holds only the pause-start and pause-end markers added by showMapData, which are the markers
     * the pauses button flips; numbered round markers are drawn but not kept here, so they stay
     * visible.
     */
    private List<Marker> markers;
    private MapActionBar actionBar;
    private HeaderBasic header;
    /**
     * Produces the RouteMapData; a retained instance comes back from
     * getLastCustomNonConfigurationInstance after recreation, so the data is not loaded twice.
     */
    private BackgroundTaskRunner dataLoader;
    private long workoutId;
    private WorkoutItem workoutItem;
    private TracksDbAdapter dbAdapter;
    private List<LatLng> routePoints;
    private MarkerOptions startMarkerOptions;
    private MarkerOptions endMarkerOptions;
    private Marker currentPositionMarker;
    private List<MarkerOptions> pauseMarkerOptions;
    private List<MarkerOptions> splitMarkerOptions;
    /**
     * Route polyline width in pixels, computed from 2dp in onCreate.
     */
    private float lineWidth;
    private LocationManager locationManager;
    private LocationListener locationListener;
    private int mapType = GoogleMap.MAP_TYPE_NORMAL;
    private int screenWidth;
    /**
     * Screen height minus the 96dp header, used with screenWidth as the area the route bounds are
     * fitted into.
     */
    private int mapHeight;
    private BitmapDescriptor startIcon;
    private BitmapDescriptor endIcon;
    private BitmapDescriptor pauseStartIcon;
    private BitmapDescriptor pauseEndIcon;
    private BitmapDescriptor currentPositionIcon;
    /**
     * Set on each tracking start so the camera jumps to the first fix only, then cleared by the
     * location listener.
     */
    private boolean centerOnNextFix = true;
    /**
     * Saved and restored so that onMapReady restarts tracking after the activity is recreated.
     */
    private boolean tracking = false;
    /**
     * 30dp plus the larger side of the start icon, so markers at the route's edge are not cut off
     * when the bounds are fitted.
     */
    private int mapPadding;
    private boolean showPauses = true;
    private final ExternalStorage fileStorage = KoinJavaComponent.get(ExternalStorage.class);
    /**
     * Cleared from the runner on retain and set again in onMapReady, so a finished load always
     * reports to the live activity.
     */
    private BackgroundTaskRunner.Callback loadListener = new BackgroundTaskRunner.Callback() {

        @Override
        public void onComplete() {
            applyLoadedData();
        }

    };

    private View.OnClickListener mapTypeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reads the map's current type rather than the field, and stores the new value in
            // mapType so onSaveInstanceState can keep it.
            mapType = map.getMapType() == GoogleMap.MAP_TYPE_NORMAL ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL;
            map.setMapType(mapType);
        }
    };
    private View.OnClickListener gpsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startGpsTracking();
        }
    };

    private View.OnClickListener pausesClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The flag and the markers stay in step only because every toggle changes both, since
            // togglePauseMarkers inverts each marker instead of applying showPauses.
            showPauses = !showPauses;
            togglePauseMarkers();
        }
    };
    private final static int ACCESS_FINE_LOCATION_REQUEST = 124;

    /**
     * True when either the fine or the coarse location permission is missing, so tracking needs
     * both.
     */
    private boolean lacksLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The prompt is left to LocationPermissionsCheck; its result returns to onActivityResult under
     * ACCESS_FINE_LOCATION_REQUEST.
     */
    private void requestLocationPermission() {
        Intent intent = new Intent(this, LocationPermissionsCheck.class);
        intent.putExtra("KEY_PARAM_LOCATION_PERMISSION_MESSAGE", getString(R.string.location_runtime_permissions_actual_position));
        startActivityForResult(intent, ACCESS_FINE_LOCATION_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ACCESS_FINE_LOCATION_REQUEST: {
                // Permission is checked again instead of trusting resultCode, and tracking starts
                // only if both permissions are now granted.
                if (!lacksLocationPermission()) {
                    startGpsTracking();
                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void showProgressDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A dialog already registered under this tag is kept, so a second one is never stacked on
        // top of it.
        if (fragmentManager.findFragmentByTag("FRAGMENT_PROGRESS_TAG") != null) {
            //not need to recreate
            return;
        }
        ProgressDialogFragment progress = ProgressDialogFragment.newInstance(0, getString(R.string.loading_data), false);
        progress.show(getSupportFragmentManager(), "FRAGMENT_PROGRESS_TAG");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.history_new_map);
        SupportMapFragment newMap = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Null on a fresh launch; onMapReady uses that null to decide between starting a new load
        // and reattaching to the retained one.
        dataLoader = (BackgroundTaskRunner) getLastCustomNonConfigurationInstance();
        Bundle intentData = getIntent().getExtras();
        // The extras must be present with WORKOUT_ID; HistoryNewMapLauncher supplies them, and a
        // missing key reads as 0.
        workoutId = intentData.getLong("WORKOUT_ID");
        dbAdapter = new TracksDbAdapter();
        // The adapter stays open because buildMapData reads points and rounds through it later.
        dbAdapter.open();
        workoutItem = dbAdapter.getWorkoutItem(workoutId);

        //Dimensions
        Resources res = getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        // 2dp becomes pixels by screen density, for example 6px at density 3.
        lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
        final int headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, metrics);
        // Example: at density 2 the 30dp gives 60px, and a start icon of 48 by 64 pixels adds 64,
        // for 124px of padding.
        mapPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics);//additional padding
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding at the screen density makes the measured width and height match the icon's
        // on-screen size.
        options.inTargetDensity = metrics.densityDpi;
        final Bitmap startBm = BitmapFactory.decodeResource(res, R.drawable.start, options);
        final int startIconWidth = startBm.getWidth();
        final int startIconHeight = startBm.getHeight();
        mapPadding += Math.max(startIconWidth, startIconHeight);
        screenWidth = metrics.widthPixels;
        mapHeight = metrics.heightPixels - headerHeight;

        markers = new ArrayList<Marker>();
        actionBar = findViewById(R.id.mapActionBar);
        actionBar.setMapTypeListener(mapTypeClickListener);
        actionBar.setCurrentPosListener(gpsClickListener);
        actionBar.setPausePinsListener(pausesClickListener);
        // Map type and pause visibility are restored here, while the tracking flag is read in
        // onRestoreInstanceState.
        if (savedInstanceState != null) {
            mapType = savedInstanceState.getInt("CURRENT_MAP_TYPE_KEY");
            showPauses = savedInstanceState.getBoolean("PAUSES_SHOW_KEY");
            actionBar.setMapType(mapType);
            actionBar.setPinsPaused(showPauses);
        }

        //header
        header = findViewById(R.id.header);
        // Uses the default locale for the month name.
        SimpleDateFormat titleSdf = new SimpleDateFormat("d MMMM - HH:mm");
        header.setTitle(titleSdf.format(workoutItem.getCreationDate()));
        header.setBackButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //map
        MapsInitializer.initialize(this);
        // Most further setup, including data loading, waits for onMapReady.
        newMap.getMapAsync(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        tracking = savedInstanceState.getBoolean("CURRENT_POSITION_KEY");
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The callback is cleared so the retained runner keeps no link to the activity being
        // destroyed; the next instance sets it again in onMapReady.
        super.onRetainCustomNonConfigurationInstance();
        if (dataLoader != null) {
            dataLoader.clearCallback();
        }
        return dataLoader;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("CURRENT_POSITION_KEY", tracking);
        outState.putInt("CURRENT_MAP_TYPE_KEY", mapType);
        outState.putBoolean("PAUSES_SHOW_KEY", showPauses);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // GPS updates are dropped while the screen is not in the foreground, and onResume
        // registers them again.
        stopLocationUpdates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLocationUpdates();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Does nothing until startGpsTracking has created both the manager and the listener.
        startLocationUpdates();
    }

    private void stopLocationUpdates() {
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    private void startLocationUpdates() {
        if (locationManager != null && locationListener != null) {
            // Zero minimum time and distance ask for every GPS fix.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        }
    }

    public void togglePauseMarkers() {
        for (Marker marker : markers) {
            // Inverts each marker's current state rather than setting it from showPauses.
            marker.setVisible(!marker.isVisible());
        }
    }

    public void startGpsTracking() {
        // Without permission the request screen opens, and onActivityResult calls back into this
        // method once permission is granted.
        if (lacksLocationPermission()) {
            requestLocationPermission();
        } else {
            // Reset on every call, so even a repeated button press recenters the camera on the
            // next fix.
            centerOnNextFix = true;
            tracking = true;
            actionBar.setCurrentPositionActive(true);
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Toast.makeText(this, R.string.gps_disabled_prompt, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, R.string.gps_signal_search, Toast.LENGTH_LONG).show();

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setRequestedOrientation(128);
                setRequestedOrientation(32);

                // tracking is already true here, so onMapReady will call this method again once
                // the map exists.
                if (map == null) {//safe to return
                    return;
                }

                // Created once at 0,0 and hidden until the first real fix moves it.
                if (currentPositionMarker == null) {//Current location
                    currentPositionMarker = map.addMarker(new MarkerOptions()
                                    .icon(currentPositionIcon)
                                    .title("").position(new LatLng(0, 0))
                    );
                    currentPositionMarker.setVisible(false);
                }

                // The listener is built and registered only once; later calls just reset the
                // centering flag, and onResume registers it again after each pause.
                if (locationListener == null) {
                    locationListener = new LocationListener() {

                        Double latitude;
                        Double longitude;
                        LatLng position;

                        @Override
                        public void onLocationChanged(Location location) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                            position = new LatLng(latitude, longitude);
                            currentPositionMarker.setVisible(true);
                            currentPositionMarker.setPosition(position);
                            // After the first animation the flag is false, so later fixes only
                            // move the marker and leave the camera to the user.
                            if (centerOnNextFix) {
                                map.animateCamera(CameraUpdateFactory.newLatLng(position));
                                centerOnNextFix = !centerOnNextFix;
                            }
                        }

                        @Override
                        public void onStatusChanged(String s, int i, Bundle bundle) {}

                        @Override
                        public void onProviderEnabled(String s) {}

                        @Override
                        public void onProviderDisabled(String s) {}
                    };
                    startLocationUpdates();
                }
            }
        }
    }

    /**
     * Walks the workout's points in cursor order; every point extends the bounds and the route,
     * and the first becomes the start. When the round id changes between rows, the next rounds
     * entry is taken, and a numbered marker is placed on the last point of the previous round only
     * if that round's distance is above zero. Example: rows in rounds A,A,B,B,C with rounds r1
     * (500) and r2 (0) give one marker numbered 1 on the second point, and none for r2, so
     * numbering skips it. The icon fields must already be set by onMapReady.
     */
    public RouteMapData buildMapData() {
        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
        NumberIconFactory iconRenderer = new NumberIconFactory(this);
        final String roundTitlePart = getString(R.string.activity);
        List<LatLng> latLngs = new ArrayList<LatLng>();
        List<MarkerOptions> lastStartPauseMarkerOptions = new ArrayList<MarkerOptions>();
        List<MarkerOptions> lastEndPauseMarkerOptions = new ArrayList<MarkerOptions>();
        List<MarkerOptions> lastSplitMarkerOptions = new ArrayList<MarkerOptions>();
        Cursor cursor = dbAdapter.getAllPointItemsCursor(workoutId);
        List<WorkoutActivityResult> roundsList = dbAdapter.getWorkoutActivityResultByWorkoutItemId(workoutId);
        // With no stored rounds, the round-change branch is skipped entirely and no round markers
        // are made.
        boolean processRounds = !roundsList.isEmpty();

        final int latColIndex = cursor.getColumnIndex("latitude");
        final int lonColIndex = cursor.getColumnIndex("longitude");
        final int isAStartColIndex = cursor.getColumnIndex("isastart");
        final int activityColIndex = cursor.getColumnIndex("wactivity_id");
        LatLng previousLatLng = null;
        LatLng start = null;
        long previousRoundId = -1;
        int roundsCount = 1;
        MarkerOptions lastStartMarkerOptions = null;
        MarkerOptions lastEndMarkerOptions = null;
        if (cursor.moveToFirst()) {
            for (; ; ) {
                final Double lat = cursor.getDouble(latColIndex);
                final Double lon = cursor.getDouble(lonColIndex);
                final long roundId = cursor.getLong(activityColIndex);
                final boolean isAStart = cursor.getInt(isAStartColIndex) != 0;
                LatLng latLng = new LatLng(lat, lon);
                boundsBuilder.include(latLng);
                if (start == null) {
                    start = latLng;
                }
                latLngs.add(latLng);

                //Round markers
                if (processRounds && previousLatLng != null && previousRoundId != roundId) {
                    // Rounds are consumed from the front in list order, one per change of round
                    // id.
                    WorkoutActivityResult round = roundsList.remove(0);
                    if (round.getDistanceDone() > 0) {
                        String place = UnitFormatter.formatElapsedWithPattern(round.getTimeDone(), "hh:mm:ss");
                        String title = roundTitlePart + " " + roundsCount;
                        Bitmap roundIcon = iconRenderer.render(String.valueOf(roundsCount));
                        lastSplitMarkerOptions.add(new MarkerOptions()
                                        .icon(BitmapDescriptorFactory.fromBitmap(roundIcon))
                                        .title(title)
                                        .snippet(place)
                                        .position(previousLatLng)
                                        .draggable(false)
                                        .anchor(0.5f, 0.5f)
                        );
                        roundsCount++;
                    }
                }

                // A start flag after the first point marks a resume after a pause: the pause ends
                // at this point and began at the previous one. The comparison is by coordinates,
                // so a later point lying exactly on the start is skipped too.
                if (isAStart && !latLng.equals(start)) {
                    lastEndPauseMarkerOptions.add(new MarkerOptions()
                            .icon(pauseEndIcon)
                            .position(latLng).draggable(false));
                    if (previousLatLng != null) {
                        lastStartPauseMarkerOptions.add(new MarkerOptions()
                                .icon(pauseStartIcon).position(previousLatLng).draggable(false));
                    }
                }
                // previousLatLng and previousRoundId advance only when another row follows, so on
                // the last row latLng is the route's end point.
                if (cursor.moveToNext()) {
                    previousLatLng = latLng;
                    previousRoundId = roundId;
                } else {
                    cursor.close();
                    // Start and end markers are built only after the last row, when both ends of
                    // the route are known; with an empty cursor they stay null.
                    String[] infoStr = buildInfoStrings();
                    lastStartMarkerOptions = new MarkerOptions().icon(startIcon).position(start)
                            .draggable(false).title(getString(R.string.start_point)).snippet(infoStr[0]);
                    lastEndMarkerOptions = new MarkerOptions().icon(endIcon).position(latLng)
                            .draggable(false).title(getString(R.string.end_point)).snippet(infoStr[1]);
                    break;
                }
            }
        }

        RouteMapData mapData = new RouteMapData();
        mapData.setRoutePoints(latLngs);
        mapData.setEndMarker(lastEndMarkerOptions);
        mapData.setPointMarkers(lastEndPauseMarkerOptions);
        mapData.setExtraMarkers(lastStartPauseMarkerOptions);
        mapData.setStartMarker(lastStartMarkerOptions);
        mapData.setBounds(boundsBuilder);
        mapData.setSplitMarkers(lastSplitMarkerOptions);

        return mapData;
    }

    /**
     * Returns the start date text and a subtitle holding stop time, moving time and pause time.
     * The stop time is the creation time plus duration plus pause, for example 10:00 with 1800s
     * moving and 300s paused gives 10:35.
     */
    private String[] buildInfoStrings() {
        Date startDate = workoutItem.getCreationDate();
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy - HH:mm");
        String startDateString = sdf.format(startDate);
        long durationSeconds = workoutItem.getDuration();
        String durationString = UnitFormatter.formatElapsedWithPattern(durationSeconds * 1000,
                "h m s");
        long pauseDurationSeconds = workoutItem.getTotalPauseTime();
        String pauseDurationString = UnitFormatter.formatElapsedWithPattern(pauseDurationSeconds * 1000,
                "h m s");
        long elapsedTimeSeconds = durationSeconds + pauseDurationSeconds;
        Date stopDate = new Date(startDate.getTime() + elapsedTimeSeconds * 1000);
        String stopDateString = sdf.format(stopDate);

        String launcherSubtitleBase = getString(R.string.map_dialog);
        String launcherSubtitle = String.format(launcherSubtitleBase, stopDateString, durationString,
                pauseDurationString);

        return new String[]{startDateString, launcherSubtitle};
    }

    private void applyLoadedData() {
        // The runner's result is a RouteMapData from buildMapData.
        RouteMapData result = (RouteMapData) dataLoader.getResult();
        routePoints = result.getRoutePoints();
        startMarkerOptions = result.getStartMarker();
        endMarkerOptions = result.getEndMarker();
        // splitMarkerOptions receives the pause-end markers and pauseMarkerOptions the pause-start
        // ones; the numbered round markers are read from result.getSplitMarkers() in showMapData.
        splitMarkerOptions = result.getPointMarkers();
        pauseMarkerOptions = result.getExtraMarkers();

        // The dialog is removed before drawing, so it does not stay open if drawing fails.
        dismissProgressDialog();
        showMapData(result);
    }

    private void dismissProgressDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment progress = fragmentManager.findFragmentByTag("FRAGMENT_PROGRESS_TAG");
        if (progress != null) {
            // Any failure while dismissing, such as dismissing after the state was saved, is only
            // logged.
            try {
                ((ProgressDialogFragment) progress).dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showMapData(RouteMapData result) {
        // Cleared so that togglePauseMarkers acts only on the markers from this load.
        markers.clear();
        try {
            LatLngBounds.Builder boundsBuilder = result.getBounds();

            for (MarkerOptions pauseStartMarker : pauseMarkerOptions) {
                Marker markerAdded = map.addMarker(pauseStartMarker);
                markers.add(markerAdded);
            }

            for (MarkerOptions markerOptions : splitMarkerOptions) {
                Marker markerAdded = map.addMarker(markerOptions);
                markers.add(markerAdded);
            }

            // With no pause markers there is nothing for the pauses button to toggle, and the
            // action bar switches to its weighted layout.
            if (markers.isEmpty()) {
                actionBar.applyWeightedLayout();
            }

            for (MarkerOptions pauseEndMarker : result.getSplitMarkers()) {
                map.addMarker(pauseEndMarker);
            }

            map.addMarker(startMarkerOptions);
            map.addMarker(endMarkerOptions);

            PolylineOptions routeOptions = new PolylineOptions();
            routeOptions.addAll(routePoints);
            int routeColor = getRouteColor(this);
            routeOptions.color(routeColor).width(lineWidth);
            map.addPolyline(routeOptions);

            // New markers start visible, so a saved hidden state is applied by flipping them once.
            if (!showPauses) {
                togglePauseMarkers();
            }

            actionBar.setVisibility(View.VISIBLE);

            // The overload with explicit width and height does not need the map view to have been
            // laid out.
            CameraUpdate cameraUpdate = CameraUpdateFactory
                    .newLatLngBounds(boundsBuilder.build(), screenWidth, mapHeight, mapPadding);
            map.moveCamera(cameraUpdate);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // The icons are created before the loader starts, because buildMapData and
        // startGpsTracking both read them.
        startIcon = BitmapDescriptorFactory.fromResource(R.drawable.start);
        endIcon = BitmapDescriptorFactory.fromResource(R.drawable.stop);
        pauseStartIcon = BitmapDescriptorFactory.fromResource(R.drawable.pause_init);
        pauseEndIcon = BitmapDescriptorFactory.fromResource(R.drawable.pause_end);
        currentPositionIcon = BitmapDescriptorFactory.fromResource(R.drawable.current_position);

        setupHeader();

        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setRotateGesturesEnabled(true);
        uiSettings.setIndoorLevelPickerEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setScrollGesturesEnabled(true);
        uiSettings.setZoomGesturesEnabled(true);
        // A whole-world zoom is shown until showMapData fits the camera to the route.
        map.moveCamera(CameraUpdateFactory.zoomTo(1.0f));

        map.setInfoWindowAdapter(new MapInfoWindowAdapter(HistoryMapNew.this));
        map.setMapType(mapType);
        // Restores tracking that was active before recreation, using the flag from
        // onRestoreInstanceState.
        if (tracking) {
            startGpsTracking();
        }

        if (dataLoader == null) {
            dataLoader = new BackgroundTaskRunner(loadListener) {

                @Override
                protected Object computeResult() {
                    return buildMapData();
                }

                @Override
                protected void prepare() {
                    showProgressDialog();
                }
            };
            dataLoader.execute();
        } else {
            // A retained runner only gets the new callback, so its result reaches applyLoadedData
            // here.
            dataLoader.setCallback(loadListener);
        }
    }

    private void setupHeader() {
        // Buttons are removed first so that each call leaves exactly one share button.
        header.removeAllButtons();
        header.addImageButton(this, R.drawable.header_share, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //Share map image
                shareMapImage();
            }
        });
    }

    private void shareMapImage() {
        try {
            // The snapshot arrives later in onSnapshotReady; the outer catch only covers failures
            // while requesting it.
            map.snapshot(new GoogleMap.SnapshotReadyCallback() {

                @Override
                public void onSnapshotReady(Bitmap bitmap) {
                    boolean bitmapError = true;
                    if (bitmap != null) {
                        Date workoutDate = workoutItem.getCreationDate();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String str = sdf.format(workoutDate);
                        // The file name is built from the workout's date in yyyy-MM-dd form with a
                        // jpg extension; a null file leaves bitmapError set, so the error toast
                        // shows.
                        File shareFile = fileStorage.createFile(str, "jpg");

                        if (shareFile != null) {
                            OutputStream out = null;
                            try {
                                out = getContentResolver().openOutputStream(Uri.fromFile(shareFile));
                                // JPEG quality 70 out of 100.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);

                                bitmapError = false;
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    if (out != null) {
                                        out.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Sharing starts only after the stream has been closed and the write
                            // completed without an IOException.
                            if (!bitmapError) {
                                Settings.shareChart(HistoryMapNew.this, shareFile);
                            }
                        }
                    } else {
                        System.out.println("Null bitmap!!!!!!!");
                    }

                    // Reached for a null bitmap, a null file or a failed write alike.
                    if (bitmapError) {
                        Toast.makeText(HistoryMapNew.this, R.string.bitmap_error, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Splits the orange resource into alpha, red, green and blue and rebuilds it, so the result
     * equals the resource color; for example 0xFFFF8800 gives 255, 255, 136, 0 and rebuilds to
     * 0xFFFF8800.
     */
    public static int getRouteColor(Context context) {
        int routeColor = ContextCompat.getColor(context, R.color.orange);
        int alpha = (routeColor >> 24) & 0xff;
        int red = (routeColor >> 16) & 0xff;
        int green = (routeColor >> 8) & 0xff;
        int blue = (routeColor) & 0xff;

        int res = Color.argb(alpha, red, green, blue);
        return res;
    }

}
