package com.aldano.everywhererun.history;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * This class is a container for History Item Entries list data. The class also contains a timestamp
 * used for grouping History Items.
 */
public class DateBucket extends ArrayList<HistoryItemEntry> {
    /**
     * Grouping instant in epoch milliseconds. The getters read it in the device's default time
     * zone, so month and year follow the local calendar.
     */
    private long timeMillis;

    public DateBucket( long aTimeMillis ) {
        super();
        this.timeMillis = aTimeMillis;
    }

    public Date getDate(){
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeInMillis( timeMillis );
        return calendar.getTime();
    }

    /**
     * Zero-based, as with Calendar.MONTH: January is 0.
     */
    public int getMonth() {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return calendar.get(Calendar.MONTH);
    }

    public int getYear() {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return calendar.get(Calendar.YEAR);
    }
}
