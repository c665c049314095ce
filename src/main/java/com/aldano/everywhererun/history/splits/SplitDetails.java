/*
 * Copies a split's distance, time and speed out of a workout result so the values can be passed
 * between Android components in a Parcel. The Parcel constructor rebuilds an object from the
 * fields that writeToParcel wrote.
 */
package com.aldano.everywhererun.history.splits;

import android.os.Parcel;
import android.os.Parcelable;

import com.aldano.everywhererun.db.WorkoutActivityResult;

/**
 * Parcelable holder of the distance, time and speed of a single split.
 */
public class SplitDetails implements Parcelable {
	private double distanceDone;
	private long timeDone;
	private double speedDone;

	public SplitDetails(WorkoutActivityResult result) {
		this.distanceDone = result.getDistanceDone();
		this.timeDone = result.getTimeDone();
		this.speedDone = result.getSpeedDone();
	}
	


	public double getDistance() {
		return distanceDone;
	}

	public long getTime() {
		return timeDone;
	}
	
	@Override
	public String toString() {
		return "SplitDetails{" +
				"distanceInMeters=" + distanceDone +
				", timeInMs=" + timeDone +
				", speedKmH=" + speedDone +
				'}';
	}
	/*
	 Parcelable stuff from here on.
	 */

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields go out as time, speed, distance. The Parcel constructor reads them back in
		// exactly this order, so reordering only one side swaps the values.
		dest.writeLong(timeDone);
		dest.writeDouble(speedDone);
		dest.writeDouble(distanceDone);
	}

	protected SplitDetails(Parcel in) {
		this.timeDone = in.readLong();
		this.speedDone = in.readDouble();
		this.distanceDone = in.readDouble();
	}

	public static final Creator<SplitDetails> CREATOR = new Creator<SplitDetails>() {
		@Override
		public SplitDetails createFromParcel(Parcel source) {
			return new SplitDetails(source);
		}

		@Override
		public SplitDetails[] newArray(int size) {
			return new SplitDetails[size];
		}
	};
}
