/*
 * A list of splits that parcels itself as an element count followed by each split's own fields, so
 * a whole split table can travel in one Parcel.
 */
package com.aldano.everywhererun.history.splits;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SplitDetailsList extends ArrayList<SplitDetails> implements Parcelable {

	public SplitDetailsList() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		int l = this.size();
		dest.writeInt(l);
		for (int i = 0; i < l; i++) {
			this.get(i).writeToParcel(dest, flags);
		}
	}

	protected SplitDetailsList(Parcel in) {
		this.clear();
		// The count written first says how many SplitDetails to read back. Each one takes its
		// three fields from the same parcel in sequence.
		int l = in.readInt();
		for (int i = 0; i < l; i++) {
			this.add(new SplitDetails(in));
		}
	}

	public static final Creator<SplitDetailsList> CREATOR = new Creator<SplitDetailsList>() {
		@Override
		public SplitDetailsList createFromParcel(Parcel source) {
			return new SplitDetailsList(source);
		}

		@Override
		public SplitDetailsList[] newArray(int size) {
			return new SplitDetailsList[size];
		}
	};
}
