/*
 * A named list of workouts that can be built from an XML week element or passed through a Parcel.
 * writeToParcel writes the name, the workout count and then each workout, and the Parcel
 * constructor reads them back in that order.
 */
package com.aldano.everywhererun.racecustom;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Week extends ArrayList<Workout> implements Parcelable {
	
	private String name = "";
	
	public String getName() {
		return name;
	}

	public Week(Parcel in) {
		name = in.readString();
		readWorkouts(in);
	}

	private void readWorkouts(Parcel in) {
		// Emptying the list first means that only the parcelled workouts remain.
		clear();
		int size = in.readInt();
		for (int i = 0; i < size ; i++) {
			this.add(new Workout(in));
		}

	}

	

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int arg1) {
		out.writeString(name);
		int size = this.size();
		out.writeInt(size);
		for (int i = 0; i < size ; i++) {
			this.get(i).writeToParcel(out, arg1);
		}
		

	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Week createFromParcel(Parcel in) {
			return new Week(in);
		}

		public Week[] newArray(int size) {
			return new Week[size];
		}
	};

	
	public Week() {
		
		
	}
	
	public Week (Node weekNode) {
		if (weekNode.getNodeType() == Node.ELEMENT_NODE) {
			Element weekElement = (Element) weekNode;
			this.name = weekElement.getAttribute("name");
			
			// getElementsByTagName searches all descendants, so training elements nested below the
			// direct children are added too, in document order.
			NodeList weekNodes = weekElement.getElementsByTagName("training");
			for (int i = 0; i < weekNodes.getLength(); i++) {
				Node workoutNode = weekNodes.item(i);
				Workout workout = new Workout(workoutNode);
				this.add(workout);
			}

		}
	}
	
}
