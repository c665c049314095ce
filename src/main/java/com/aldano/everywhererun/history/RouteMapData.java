package com.aldano.everywhererun.history;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

/**
 * Class used for describing the collection of data needed to draw a route.
 */
public class RouteMapData {

    //Bounds of the route, used to fit it to the view
    private LatLngBounds.Builder bounds;

    //Start point of drawn route
    private MarkerOptions startMarker;

    //End point of drawn route
    private MarkerOptions endMarker;

    //List of points describing the route
    private List<LatLng> routePoints;

    /**
     * The loader always sets this to null, and drawRoute does not read it.
     */
    private List<MarkerOptions> pointMarkers;

    /**
     * The loader always sets this to null, and drawRoute does not read it.
     */
    private List<MarkerOptions> extraMarkers;
    
    //List of icons split by workout activity
    private List<MarkerOptions> splitMarkers;


    public void setBounds(LatLngBounds.Builder bounds) {
        this.bounds = bounds;
    }


    public void setStartMarker(MarkerOptions startMarker) {
        this.startMarker = startMarker;
    }

    public void setEndMarker(MarkerOptions endMarker) {
        this.endMarker = endMarker;
    }

    public void setRoutePoints(List<LatLng> routePoints) {
        this.routePoints = routePoints;
    }

    public void setPointMarkers(List<MarkerOptions> pointMarkers) {
        this.pointMarkers = pointMarkers;
    }

    public void setExtraMarkers(List<MarkerOptions> extraMarkers) {
        this.extraMarkers = extraMarkers;
    }

    public MarkerOptions getEndMarker() {
        return endMarker;
    }

    public List<MarkerOptions> getExtraMarkers() {
        return extraMarkers;
    }

    public List<MarkerOptions> getPointMarkers() {
        return pointMarkers;
    }

    public LatLngBounds.Builder getBounds() {
        return bounds;
    }

    public MarkerOptions getStartMarker() {
        return startMarker;
    }

    public List<LatLng> getRoutePoints() {
        return routePoints;
    }

    public List<MarkerOptions> getSplitMarkers() {
        return splitMarkers;
    }

    public void setSplitMarkers(List<MarkerOptions> splitMarkers) {
        this.splitMarkers = splitMarkers;
    }
}
