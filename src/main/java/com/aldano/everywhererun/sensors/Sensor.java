/*
 * Holds a sensor's name, address, description and int type, and lets it travel through Android
 * Parcels. The Parcel constructor and writeToParcel must keep the same field order, so a subclass
 * can append its own fields after the base ones.
 */
package com.aldano.everywhererun.sensors;

import android.os.Parcel;
import android.os.Parcelable;

public class Sensor implements Parcelable {
    private String name;
    private String description;
    private String address;
    private int sensorType;

    public Sensor(String name, String address, String description, int sensorType) {
        this.name = name;
        this.address = address;
        this.description = description;
        this.sensorType = sensorType;
    }

    public String getName() {
        return name;
    }

    // Parcelling part
    protected Sensor(Parcel in) {
        // Reads in the exact order writeToParcel writes: name, address, description, then the int
        // type. Reordering either side would swap the strings.
        this.name = in.readString();
        this.address = in.readString();
        this.description = in.readString();
        this.sensorType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(description);
        dest.writeInt(sensorType);
    }

    public static final Parcelable.Creator<Sensor> CREATOR = new Parcelable.Creator<Sensor>() {
        @Override
        public Sensor createFromParcel(Parcel in) {
            return new Sensor(in);
        }

        @Override
        public Sensor[] newArray(int size) {
            return new Sensor[size];
        }
    };
}
