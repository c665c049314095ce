package com.aldano.everywhererun.sensors;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A list of sensors that parcels itself as a count followed by each sensor with its class, so
 * subclasses such as HeartRateSensor come back with their own fields.
 */
public class SensorList extends ArrayList<Sensor> implements Parcelable {

    public SensorList() {}

    private void readFromParcel(Parcel in) {
        clear();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            add(in.readParcelable(Sensor.class.getClassLoader()));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int size = size();
        // The count goes first so readFromParcel knows how many sensors follow.
        dest.writeInt(size);
        for (int i = 0; i < size; i++) {
            dest.writeParcelable(get(i), flags);
        }
    }

    // Parcelling part
    protected SensorList(Parcel in) {
        readFromParcel(in);
    }


    public static final Parcelable.Creator<SensorList> CREATOR = new Parcelable.Creator<SensorList>() {
        @Override
        public SensorList createFromParcel(Parcel in) {
            return new SensorList(in);
        }

        @Override
        public SensorList[] newArray(int size) {
            return new SensorList[size];
        }
    };
}
