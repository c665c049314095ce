/*
 * A Sensor with an extra int rate, which HeartRateDevicesFragment uses to pick the action for a
 * tapped row. It parcels the base fields through super first and then the rate, and its own
 * CREATOR rebuilds the subclass.
 */
package com.aldano.everywhererun.sensors.heartrate;

import android.os.Parcel;
import android.os.Parcelable;

import com.aldano.everywhererun.sensors.Sensor;

public class HeartRateSensor extends Sensor implements Parcelable {
    private int rate;

    public HeartRateSensor(String name, String address, String description, int sensorType, int rate) {
        super(name, address, description, sensorType);
        this.rate = rate;
    }

    public int getRate() {
        return rate;
    }

    // Parcelling part
    protected HeartRateSensor(Parcel in) {
        // super(in) must run first because the base fields come before the rate in the parcel;
        // reading the rate earlier would consume the base fields' bytes.
        super(in);
        this.rate = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(rate);
    }

    public static final Parcelable.Creator<HeartRateSensor> CREATOR = new Parcelable.Creator<HeartRateSensor>() {
        @Override
        public HeartRateSensor createFromParcel(Parcel in) {
            return new HeartRateSensor(in);
        }

        @Override
        public HeartRateSensor[] newArray(int size) {
            return new HeartRateSensor[size];
        }
    };
}
