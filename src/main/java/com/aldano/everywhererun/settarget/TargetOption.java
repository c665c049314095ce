package com.aldano.everywhererun.settarget;

/**
 * One row of the target type list: an optional icon, a title, a description and the label of the
 * quantities the target sets.
 */
public class TargetOption {

	/**
	 * Integer rather than int, so a row can have no icon (null).
	 */
	private final Integer icon;
	private final String title;
	private final String description;
	private final String type;

	public TargetOption(Integer icon, String title, String description, String type) {
		this.icon = icon;
		this.title = title;
		this.description = description;
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getType() {
		return type;
	}
}
