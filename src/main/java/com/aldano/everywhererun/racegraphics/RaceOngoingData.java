/*
 * Parcelable holder for a name, a numeric value and a rank. writeToParcel and readFromParcel must
 * keep the same order (name, value, rank), because a Parcel is read back sequentially. Android
 * rebuilds instances through CREATOR, which calls the private Parcel constructor, the only
 * constructor shown.
 */
package com.aldano.everywhererun.racegraphics;

import android.os.Parcel;
import android.os.Parcelable;

public class RaceOngoingData implements Parcelable {

	private Double value;
	private Integer rank;
	private String name;
	
    private void readFromParcel(Parcel in) {
    	name = in.readString();
        value = in.readDouble();
        rank = in.readInt();
    }
 
    @Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeDouble(value);
		dest.writeInt(rank);
	}
 
	@Override
	public int describeContents() {
		// Returns 0 because the parcel holds no file descriptors.
		return 0;
	}
	
    public static final Parcelable.Creator<RaceOngoingData> CREATOR = new Parcelable.Creator<RaceOngoingData>() {
        public RaceOngoingData createFromParcel(Parcel in) {
            return new RaceOngoingData(in);
        }
 
        // Returns an array whose slots are all null, for Android to fill.
        public RaceOngoingData[] newArray(int size) {
 
            return new RaceOngoingData[size];
        }
    };
 
    private RaceOngoingData(Parcel in){
        readFromParcel(in);
    }
	
}
