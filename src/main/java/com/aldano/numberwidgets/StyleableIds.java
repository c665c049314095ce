/*
 * Gives the number and select widgets the attribute arrays they read styled values from, and the
 * index of each value within them. Indexes 0 to 10 read the array in styleIds and indexes 0 to 2
 * read selectStringIds, so an index is only valid against its own array.
 */
package com.aldano.numberwidgets;

import com.aldano.everywhererun.AttrIds;

/**
 * Attribute arrays of the number and select widgets, and the positions read in them.
 */
public final class StyleableIds {
    public static final int[] styleIds = AttrIds.attrsGroupD;
    public static final int buttonTextSize = 0;
    public static final int highlightColor = 1;
    public static final int initialIndex = 2;
    public static final int initialTime = 3;
    public static final int initialValue = 4;
    public static final int threeDecimals = 5;
    public static final int time = 6;
    public static final int valueBackgroundColor = 7;
    public static final int valueText = 8;
    public static final int valueTextColor = 9;
    public static final int valueTextSize = 10;

    public static final int[] selectStringIds = AttrIds.attrsGroupH;
    public static final int selectTextColor = 0;
    public static final int selectTextSize = 1;
    public static final int selectValue = 2;
}
