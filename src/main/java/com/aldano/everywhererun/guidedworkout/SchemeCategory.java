/*
 * Holds a named group of scheme types, each with its own list of scheme items, and a flag saying
 * whether items may be added to the group. The lists are handed out and changed in place rather
 * than copied.
 */
package com.aldano.everywhererun.guidedworkout;

import java.util.ArrayList;
import java.util.List;

public class SchemeCategory {

	/**
	 * Name of the category.
	 */
	private String name;

	private List<SchemeType> schemeTypes;
	private boolean itemAddingAllowed;

	/**
	 * Starts unnamed with an empty mutable list, so addSchemeType can be called right away.
	 */
	public SchemeCategory() {
		this("", new ArrayList<SchemeType>(), false);
	}

	public String getName() {
		return name;
	}

	public List<SchemeType> getSchemeTypes() {
		return schemeTypes;
	}

	@Override
	public String toString() {
		return "SchemeCategory{" +
				"name='" + name + '\'' +
				", schemeTypes=" + schemeTypes +
				", isItemAddingAllowed=" + itemAddingAllowed +
				'}';
	}

	public SchemeCategory(String name, List<SchemeType> schemeTypes, boolean isItemAddingAllowed) {
		this.name = name;
		this.schemeTypes = schemeTypes;
		this.itemAddingAllowed = isItemAddingAllowed;
	}

	public void setName(String name) {
		this.name = name;
	}

	public SchemeType getSchemeType(int index) {
		return schemeTypes.get(index);
	}

	/**
	 * Indexes the type first and then the item inside it. Either index out of range throws
	 * IndexOutOfBoundsException.
	 */
	public SchemeItem getSchemeItem(int schemeTypeIndex, int schemeItemIndex) {
		return schemeTypes.get(schemeTypeIndex).getSchemeItems().get(schemeItemIndex);
	}

	public void addSchemeType(SchemeType schemeType) {
		schemeTypes.add(schemeType);
	}

	public void setItemAddingAllowed(boolean itemAddingAllowed) {
		this.itemAddingAllowed = itemAddingAllowed;
	}
}
