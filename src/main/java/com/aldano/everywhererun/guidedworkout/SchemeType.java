/*
 * Pairs a display name with a mutable list of scheme items. setSchemeItems stores the caller's
 * list itself, so later changes made through either reference show in both.
 */
package com.aldano.everywhererun.guidedworkout;

import java.util.ArrayList;
import java.util.List;

public class SchemeType {

	/**
	 * Name of the type, e.g. weekly plans or simple workouts.
	 */
	private String name;
	private List<SchemeItem> schemeItems;

	/**
	 * Starts with an empty name and an empty list, so the getters do not return null right after
	 * construction.
	 */
	public SchemeType() {
		this.name = "";
		this.schemeItems = new ArrayList<SchemeItem>();
	}

	public String getName() {
		return name;
	}

	public List<SchemeItem> getSchemeItems() {
		return schemeItems;
	}

	@Override
	public String toString() {
		return "SchemeType{" +
				"name='" + name + '\'' +
				", schemeItems=" + schemeItems +
				'}';
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSchemeItems(List<SchemeItem> schemeItems) {
		this.schemeItems = schemeItems;
	}
}
