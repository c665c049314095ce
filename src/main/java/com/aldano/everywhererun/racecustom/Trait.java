/*
 * Holds one segment of a workout: its type, distance, speed in km/h and m/s, time, label, comment
 * and activity ids. A Trait is built from values through initValues, from a training XML element,
 * or from a Parcel, and writeToParcel writes the fields in the same order the Parcel constructor
 * reads them. initValues keeps only the inputs the type defines and derives the rest through
 * UnitFormatter. getMetric gives the distance-based types their distance, TIME a distance derived
 * from a fixed 6.0 speed, and the other types 0.
 */
package com.aldano.everywhererun.racecustom;

import android.os.Parcel;
import android.os.Parcelable;

import app.units.UnitFormatter;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * this class represent a part of a workout
 */

public class Trait implements Parcelable {

	/**
	 * fromIndex depends on declaration order, so reordering constants changes which type a stored
	 * index maps to.
	 */
	public enum TraitType {
		DISTANCE,
		TIME,
		DISTANCE_SPEED,
		DISTANCE_TIME,
		TIME_SPEED, // TIME_SPEED is used just as temporary value
		FREE,
		EXTRA;
		
		private static final Map<Integer,TraitType> typesByIndex = buildIndex();
	    
		/**
		 * Maps each ordinal, from 0 for DISTANCE up to 6 for EXTRA, to its constant; fromIndex
		 * returns null for any index outside that range.
		 */
		private static Map<Integer, TraitType> buildIndex() {
			Map<Integer,TraitType> index = new HashMap<Integer, TraitType>();
			int i = 0;
			for (TraitType t : values()) {
				index.put(i, t);
				i++;
			}
			return index;
		}
		public static TraitType fromIndex(int index) {
	        return typesByIndex.get(index);
	    }
	}

	public enum TraitLabel {
		RUNNING,
		WALKING,
		REST,
		UNKNOWN
		
	}

	private double distance;

	// speed defined in km/h
	private double speedKmH;

	// speed defined in m/s
	private double speedMs;

	private long time;
	
	// training comment;
	private String comment = "";
	
	// set to true that the training comment was already read 
	private boolean readComment = false;

	private TraitType type;
	
	private TraitLabel label = TraitLabel.RUNNING;
	
	private long localActivityId;
	private long externalActivityId;
	

	/**
	 * The read order must mirror writeToParcel exactly; readComment travels as a one-element
	 * boolean array.
	 */
	public Trait(Parcel in) {
		distance = in.readDouble();

		speedKmH = in.readDouble();

		speedMs = in.readDouble();

		time = in.readLong();
		
		this.label = TraitLabel.valueOf(in.readString());

		comment = in.readString();
		boolean[] array = new boolean[1];

		in.readBooleanArray(array);
		readComment = array[0];
		
		type = TraitType.valueOf(in.readString());
		
		localActivityId = in.readLong();
		externalActivityId = in.readLong();

	}

	public Trait(TraitType type, Double distance, Double speedKmH, Long time) {

		initValues(type, distance, speedKmH, time);

	}
	
	/**
	 * For a node that is not an element, every field keeps its default and type stays null.
	 */
	public Trait (Node trainingNode) {
		if (trainingNode.getNodeType() == Node.ELEMENT_NODE) {
			// missing attributes default to zero; without a type
			// the trait is a distance/speed one
			Element trainingElement = (Element) trainingNode;
			Double trainingDistance = 0.0;
			Double trainingSpeed = 0.0;
			Long trainingTime = 0l;
			
			if (trainingElement.hasAttribute("distance")) {
				trainingDistance = Double.valueOf(trainingElement.getAttribute("distance"));
			}  
			
			if (trainingElement.hasAttribute("speed")) {
				trainingSpeed = Double.valueOf(trainingElement.getAttribute("speed"));
			}
			
			if (trainingElement.hasAttribute("time")) {
				trainingTime = Long.valueOf(trainingElement.getAttribute("time"));
			}
			
			if (trainingElement.hasAttribute("type")) {
				// TraitType.valueOf throws IllegalArgumentException when the type attribute is not
				// a constant name.
				initValues(TraitType.valueOf(trainingElement.getAttribute("type")), trainingDistance, trainingSpeed, trainingTime);
			} else {
				// Time is forced to 0 here, so any time attribute is ignored and initValues
				// derives the time from distance and speed.
				initValues(TraitType.DISTANCE_SPEED, trainingDistance, trainingSpeed, 0l);
			}
			
			
			parseComment(trainingElement);
			parseLabel(trainingElement);
			
		}
	}

	private void parseComment(Element trainingElement) {
		NodeList commentNodes = trainingElement.getElementsByTagName("comment");
		
		// Only the first comment element is used, and its absence leaves the defaults in place.
		if (commentNodes == null || commentNodes.getLength() == 0)  {
			return;
		}
		Node commentNode = commentNodes.item(0);
		if (commentNode.getNodeType() != Node.ELEMENT_NODE) {
			return;
		}
		Element commentElement = (Element) commentNode;
		
		if (commentElement.hasAttribute("read_comment")) {
			// Boolean.valueOf yields true only for "true" in any letter case; every other value
			// sets false.
			readComment = Boolean.valueOf(commentElement.getAttribute("read_comment"));
		}
		
		
		
		// Only the first child node is taken as text, so an empty comment element keeps the
		// default comment.
		Node textNode = commentElement.getChildNodes().item(0);
		if (textNode != null) {
			comment = textNode.getNodeValue();
		}
		
		
		
	}
	
	private void parseLabel(Element trainingElement) {
		if (trainingElement.hasAttribute("label")) {
			label = TraitLabel.valueOf(trainingElement.getAttribute("label"));
		} else {
			label = TraitLabel.RUNNING;
		}
	}

	/**
	 * Changes only the time; speed and distance are not recomputed.
	 */
	public void setTime(long time) {

		this.time = time;
	}

	public static final Parcelable.Creator<Trait> CREATOR = new Parcelable.Creator<Trait>() {
		public Trait createFromParcel(Parcel in) {
			return new Trait(in);
		}

		public Trait[] newArray(int size) {
			return new Trait[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	public TraitLabel getLabel() {
		return label;
	}
	
	public long getLocalActivityId() {
		return localActivityId;
	}
	
	

	public Double getDistance() {
		return distance;
	}

	public Double getSpeedKmH() {
		return speedKmH;
	}

	public long getTime() {
		return time;
	}

	public TraitType getType() {
		return type;
	}

	public boolean isReadComment() {
		return readComment;
	}

	

	@Override
	public String toString() {
		return "Trait [traitDistance = " + distance + ", traitSpeed_km_h = " + speedKmH + 
				", traitSpeed_m_s = " + speedMs + ", traitTime = " + time +  ", comment = "
				+ comment + ", readComment = " + readComment + ", " +
				"traitType = " + type + ", label = " + label + ", localActivityId = " + localActivityId +
				", externalActivityId = " + externalActivityId + "]";
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeDouble(distance);
		out.writeDouble(speedKmH);
		out.writeDouble(speedMs);
		out.writeLong(time);
		out.writeString(label.name());

		out.writeString(comment);

		// Written as an array because the Parcel constructor reads it back with readBooleanArray.
		out.writeBooleanArray(new boolean[] { readComment });

		out.writeString(type.name());
		
		out.writeLong(localActivityId);
		out.writeLong(externalActivityId);
		
	}

	public Trait() {
		
	}

	/**
	 * Dividing by 3.6 converts km/h to m/s: 18 km/h gives 5 m/s.
	 */
	private Double kmhToMs(Double speed) {

		return speed / 3.6;
	}
	
	public long getExternalActivityId() {
		return externalActivityId;
	}

	public void setDistance(Double distance) {
		this.distance = distance;
	}

	public void setSpeedKmH(Double speedKmH) {
		// Keeps speedMs in step with the km/h value.
		this.speedKmH = speedKmH;
		this.speedMs = kmhToMs(this.speedKmH);
	}

	public double getMetric() {
		
		switch (this.type) {
			case DISTANCE_SPEED:
			case DISTANCE_TIME:
			case TIME_SPEED:
			case DISTANCE:
				return this.getDistance();

			// TIME segments store no distance, so one is derived from their time at a fixed speed
			// of 6.0.
			case TIME:
				return UnitFormatter.distanceFromSpeedTime(6.0, this.time);
			// FREE and EXTRA land here and count as 0.
			default:
				return 0;
		}
	}
	
	private void initValues(TraitType type, Double distance, Double speedKmH, Long time) {
		this.type = type;
		// Every numeric field is cleared first so values from a previous type do not linger; each
		// case then sets only what its type defines or derives.
		this.distance = 0.0;
		this.speedKmH = 0.0;
		this.speedMs = 0;
		this.time = 0l;
		switch(this.type) {
		case DISTANCE:
			this.distance = distance;
			break;
		
		case TIME:
			this.time = time;
			break;
			
		case DISTANCE_SPEED:
				this.distance = distance;
				this.speedKmH = speedKmH;
				this.speedMs = this.kmhToMs(this.speedKmH);
				this.time = UnitFormatter.roundedSecondsFromRatio(speedKmH, distance);
			break;
			
		case DISTANCE_TIME:
			this.distance = distance;
			this.time = time;
			this.speedKmH = UnitFormatter.speedFromDistanceTime(distance, time);
			this.speedMs = this.kmhToMs(this.speedKmH);
			break;
			
		case TIME_SPEED:
			this.time = time;
			this.speedKmH = speedKmH;
			this.speedMs = this.kmhToMs(this.speedKmH);
			this.distance = UnitFormatter.distanceFromSpeedTime(speedKmH, time);
			break;
			
		
		}
		
		// Once distance has been derived from time and speed, the segment is stored as
		// DISTANCE_SPEED, so traits built through initValues do not keep TIME_SPEED.
		if (this.type == TraitType.TIME_SPEED) {
			this.type = TraitType.DISTANCE_SPEED;
		}
	}

	public void setType(TraitType type) {
		this.type = type;
	}

	public void setLabel(TraitLabel label) {
		this.label = label;
	}

	public void setLocalActivityId(long localActivityId) {
		this.localActivityId = localActivityId;
	}

	public void setReadComment(boolean readComment) {
		this.readComment = readComment;
	}

	public void setExternalActivityId(long externalActivityId) {
		this.externalActivityId = externalActivityId;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
