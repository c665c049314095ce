/*
 * Shows a workout's recorded route on a Google map held by this map fragment. setupMap must run
 * first: it stores the map and context, works out the pixel sizes and the start and stop icons,
 * and turns off the map's controls. loadRoute then runs a background task that reads the workout's
 * points and activity results from TracksDbAdapter. The task builds the polyline points, the
 * bounds, the start and end markers and numbered markers at each change of activity into a
 * RouteMapData. onPostExecute stores that data and notifies RouteLoadedListener, after which the
 * caller passes getRouteData() to drawRoute to add everything to the map and fit the camera. The
 * icons, context and activityLabel set on the main thread are read by the background task.
 */
package com.aldano.everywhererun.history;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.WorkoutActivityResult;

import java.util.ArrayList;
import java.util.List;

import app.units.UnitFormatter;

/**
 * This class represents a Fragment used to display a route map in the application
 */
public class RouteMapFragment extends SupportMapFragment  {

    private static final String TAG = RouteMapFragment.class.getSimpleName();

    //store the route data which we retrieve from an AsyncTask
    private RouteMapData routeData;

    //Callback listener for route load events
    private RouteLoadedListener listener;

    //The map the route is drawn on
    private GoogleMap googleMap;

    //Context reference
    private Context context;

    //Icon for the start marker
    private BitmapDescriptor startMarker;

    //Icon for the end marker
    private BitmapDescriptor endMarker;

    //Define map size
    private int mapWidth;
    /**
     * Height comes from a dimension resource and width from the full screen width; both go to
     * newLatLngBounds in drawRoute.
     */
    private int mapHeight;

    /**
     * Set in onActivityCreated and read by the load task.
     */
    private String activityLabel;
    /**
     * Camera padding in pixels: 10dp plus the larger side of the start icon, so markers at the
     * route's edge stay inside the view.
     */
    private int markerOffset;
    /**
     * A 2dp route line converted to pixels in setupMap.
     */
    private int lineWidth;

    /**
     * Creates a new instance of the fragment.
     * @return a new Fragment instance.
     */
    public static RouteMapFragment newInstance() {
        Bundle args = new Bundle();
        RouteMapFragment fragment = new RouteMapFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * An empty public constructor lets the framework recreate the fragment.
     */
    public RouteMapFragment() {

    }

    /**
     * Null until a load task finishes, and also null after a load that found no points for the
     * workout.
     */
    public RouteMapData getRouteData() {
        return routeData;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityLabel = getString(R.string.activity);
    }

    public void setupMap( GoogleMap mapObject, Context context ) {

        //Check for the map being null
        if (mapObject == null) {
            Log.e(TAG, "Invalid Google Map reference!" );
            return;
        }

        this.googleMap = mapObject;
        this.context = context;

        //Get metrics
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        // The float result is truncated; e.g. at a density of 2.0, 2dp gives 4 px.
        lineWidth = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 2, metrics );

        markerOffset = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 10, metrics );
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inTargetDensity = metrics.densityDpi;
        // inTargetDensity makes the decoded bitmap the size it is drawn on this screen. Example:
        // at density 2.0 with a 48 px icon, the offset becomes 20 + 48 = 68 px.
        Bitmap b = BitmapFactory.decodeResource(resources, R.drawable.start, opts );

        markerOffset += Math.max( b.getWidth(), b.getHeight() );

        mapHeight = (int) resources.getDimension( R.dimen.history_workout_details_map_height );
        mapWidth = metrics.widthPixels;


        //Define start and end icons
        startMarker = BitmapDescriptorFactory.fromResource( R.drawable.start );
        endMarker = BitmapDescriptorFactory.fromResource(R.drawable.stop);

        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setIndoorLevelPickerEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        // Starts fully zoomed out; drawRoute later moves the camera to the route bounds.
        googleMap.moveCamera(CameraUpdateFactory.zoomTo(1.0f));
        googleMap.setMapType(1);

    }

    /**
     * Loads the route of the given workout in the background.
     * @param workoutId id of the workout
     */
    public void loadRoute( long workoutId  ) {

        //Check for the map being null
        if (googleMap == null) {
            Log.e(TAG, "Invalid Google Map reference!" );
            return;
        }

        // Each call starts a new task; the result replaces routeData when it completes.
        new RouteLoadTask().execute( workoutId );

    }


    /**
     * Draws the markers and the route line and moves the camera to fit the route.
     */
    public void drawRoute( RouteMapData data ) {

        //Check for null
        if (googleMap == null || data == null) {
            Log.i(TAG, "Invalid Google Map reference or data!" );
            return;
        }

        LatLngBounds.Builder boundsBuilder = data.getBounds();
        List<MarkerOptions> splitMarkers = data.getSplitMarkers();
        // Split markers come first, then the start and end markers, and last the polyline.
        for(MarkerOptions marker: splitMarkers) {
            googleMap.addMarker(marker);
        }

        MarkerOptions startMarker = data.getStartMarker();
        MarkerOptions endMarker = data.getEndMarker();
        List<LatLng> routePoints = data.getRoutePoints();

        googleMap.addMarker(startMarker);
        googleMap.addMarker(endMarker);

        PolylineOptions pl = new PolylineOptions();
        pl.addAll(routePoints);
        pl.color(HistoryMapNew.getRouteColor(context)).width( lineWidth );
        googleMap.addPolyline(pl);



        CameraUpdate cu = null;
        //Fit the camera to the bounds of the route
        cu = CameraUpdateFactory.newLatLngBounds( boundsBuilder.build(), mapWidth, mapHeight, markerOffset );
        googleMap.moveCamera( cu );

    }

    /**
     * Async Task for loading route data, returns the points, markers and bounds of the route.
     */
    private class RouteLoadTask extends AsyncTask<Long, Void, RouteMapData>{


        @Override
        protected RouteMapData doInBackground(Long... params) {
            java.util.List<LatLng> routePoints = null;

            List<MarkerOptions> splitMarkers = null;
            LatLngBounds.Builder boundsBuilder = null;
            MarkerOptions endMarker = null;
            MarkerOptions startMarker = null;

            long workoutId = params[0];
            //Iterate over the point items for a workout

            //Initialize new bounds builder
            boundsBuilder = LatLngBounds.builder();
            // Renders the marker numbers as bitmaps with the fragment's context.
            NumberIconFactory factory = new NumberIconFactory(context);

            routePoints = new ArrayList<LatLng>();
            splitMarkers = new ArrayList<MarkerOptions>();

            TracksDbAdapter db = new TracksDbAdapter();
            db.open();

            //Get cursor for points
            Cursor wordOutPoints = db.getAllPointItemsCursor(workoutId);

            //Get workout activity results
            List<WorkoutActivityResult> workoutActivityResults = db.getWorkoutActivityResultByWorkoutItemId( workoutId );
            boolean hasWorkoutResults = workoutActivityResults.isEmpty() ? false : true;

            int latitudeColumn = wordOutPoints.getColumnIndex("latitude");
            int longitudeColumn = wordOutPoints.getColumnIndex("longitude");
            int isAStartColumn = wordOutPoints.getColumnIndex("isastart");
            int workoutActivityColumn = wordOutPoints.getColumnIndex("wactivity_id");

            // A workout with no points yields null; onPostExecute still stores it and notifies the
            // listener.
            if (wordOutPoints.getCount() == 0){
                return null;
            }

            if (wordOutPoints.moveToFirst()) {

                long last_workout_activity_id = -1;
                LatLng first_point = null;
                LatLng last_point = null;
                int markerNumber = 1;

                // Runs until moveToNext fails; the exit branch below also builds the end marker
                // from the final point.
                while (true) {
                    double latitudeValue = wordOutPoints.getDouble(latitudeColumn);
                    double longitudeValue = wordOutPoints.getDouble(longitudeColumn);
                    long workoutActivityId = wordOutPoints.getLong( workoutActivityColumn );
                    int isastart = wordOutPoints.getInt(isAStartColumn);

                    //create a latlng object
                    LatLng latLng = new LatLng( latitudeValue, longitudeValue );
                    // Every point widens the bounds that drawRoute later fits the camera to.
                    boundsBuilder.include(latLng);

                    if (first_point == null) {
                        first_point = latLng;
                    }

                    routePoints.add( latLng );

                    //we have a new workout activity
                    if (hasWorkoutResults && last_point != null && last_workout_activity_id != workoutActivityId) {
                        WorkoutActivityResult result = workoutActivityResults.remove(0);

                        double distanceDone = result.getDistanceDone();
                        // A result with zero distance is still removed but gets no marker, and
                        // markerNumber only advances when a marker is added, so the numbers stay
                        // consecutive.
                        if (distanceDone > 0){
                            String time = UnitFormatter.formatElapsedWithPattern( result.getTimeDone(), "hh:mm:ss" );

                            String label = activityLabel + " " + markerNumber;

                            //create number
                            Bitmap numberBitmap = factory.render(String.valueOf(markerNumber));
                            splitMarkers.add( new MarkerOptions()
                                    .icon( BitmapDescriptorFactory.fromBitmap( numberBitmap ) )
                                    .position( last_point )
                                    .draggable( false )
                                    .anchor( 0.5f, 0.5f )
                            );
                            markerNumber++;
                        }
                    }

                    // On the last row the cursor is closed, and the start and end markers use the
                    // first point and this final point.
                    if (!wordOutPoints.moveToNext()) {

                        //On last iteration, close cursor and exit
                        wordOutPoints.close();
                        startMarker = new MarkerOptions().icon( RouteMapFragment.this.startMarker ).position( first_point ).draggable( false );
                        endMarker = new MarkerOptions().icon( RouteMapFragment.this.endMarker ).position( latLng ).draggable( false );

                        break;
                    }

                    // Updated only after the end-of-cursor check, so these always describe the
                    // point before the current one.
                    last_point = latLng;
                    last_workout_activity_id = workoutActivityId;

                }
            }

            RouteMapData data = new RouteMapData();
            data.setRoutePoints( routePoints );
            data.setEndMarker( endMarker );
            // Point and extra markers are left null; drawRoute reads neither.
            data.setPointMarkers( null );
            data.setExtraMarkers( null );
            data.setStartMarker( startMarker );
            data.setBounds( boundsBuilder );
            data.setSplitMarkers( splitMarkers );

            return data;
        }

        @Override
        protected void onPostExecute(RouteMapData data) {
            super.onPostExecute(data);

            // Runs on the main thread, so the stored data can be drawn right away by the listener.
            RouteMapFragment.this.routeData = data;

            //Notify the listener a route has been loaded
            if (listener != null) {
                listener.onRouteLoaded();
            }
        }
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    public void setOnRouteLoadedListener( RouteLoadedListener listener ) {
        this.listener = listener;
    }

    /**
     * Interface for events raised when route data is loaded.
     */
    public interface RouteLoadedListener {
        void onRouteLoaded();
    }

}
