/*
 * Holds the ordered point items of one GPS track segment; the list stays null until setPointItems
 * is called.
 */
package com.aldano.everywhererun.db;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class GpsTrackSegment {

    private ArrayList<PointItem> pointItems;

    public ArrayList<PointItem> getPointItems() {
        return pointItems;
    }

    public void setPointItems(ArrayList<PointItem> pointItems) {
        this.pointItems = pointItems;
    }

}
