package com.aldano.everywhererun.db;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Names the groups (weeks) of a bought plan after the dates they cover, counted from the plan's
 * training start date: the group at position n covers the days 7n to 7n+6.
 */
public class WorkoutGroupNameUtils {

	public void setWorkoutGroupsName(Date trainingStartDate, List<WorkoutGroup> workoutGroups) {
		if (trainingStartDate == null || workoutGroups == null) {
			return;
		}
		// Uses the short date form of the device locale.
		DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
		Calendar calendar = Calendar.getInstance();
		for (int i = 0; i < workoutGroups.size(); i++) {
			// The calendar is reset from the start date each time, so group i covers exactly days
			// 7i to 7i+6 (day 7 to day 13 for i = 1). Adding DAY_OF_YEAR carries over into the
			// next year.
			calendar.setTime(trainingStartDate);
			calendar.add(Calendar.DAY_OF_YEAR, 7 * i);
			String from = format.format(calendar.getTime());
			calendar.add(Calendar.DAY_OF_YEAR, 6);
			workoutGroups.get(i).setWgroup_name(from + " - " + format.format(calendar.getTime()));
		}
	}
}
