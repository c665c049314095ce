/*
 * Supplies Google Maps marker info windows that keep the default frame and fill a custom layout
 * with the marker's title and snippet.
 */
package com.aldano.everywhererun.history;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.aldano.everywhererun.R;

public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    /**
     * Inflated once and reused for every marker, so each getInfoContents call overwrites the texts
     * shown for the previous marker.
     */
    private final View infoView;

    MapInfoWindowAdapter(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        infoView = inflater.inflate(R.layout.custom_info_contents, null);
    }

    /**
     * Returning null keeps the map's default window frame and makes the map call getInfoContents
     * for the inner content.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        // No custom window frame
        View infoWindow = null;

        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View infoContents;

        String title = marker.getTitle();
        String snippet = marker.getSnippet();

        // When either text is null or empty, null is returned and the map falls back to its
        // default contents.
        if (TextUtils.isEmpty(title) || (TextUtils.isEmpty(snippet))) {
            return null;
        }
        else {
            infoContents = infoView;

            TextView tvTitle = infoContents.findViewById(R.id.title);

            tvTitle.setText(title);

            TextView tvSubTitle = infoContents.findViewById(R.id.snippet);

            tvSubTitle.setText(snippet);
        }

        // Returning the view containing InfoWindow contents
        return infoContents;
    }

}
