/*
 * Builds the fixed list of four options: distance, time, distance with speed, and distance with
 * time. Titles and descriptions come from string resources. Type labels are upper-cased names, and
 * two-quantity labels put a blank line between the names. The first constructor argument is null
 * for every option, and the array order is the position the fragment passes on.
 */
package com.aldano.everywhererun.settarget;

import android.content.Context;

import com.aldano.everywhererun.R;

public class TargetTypeList {
	
	public static TargetOption[] buildTargetTypes(Context context) {
		String distance = context.getString(R.string.distance).toUpperCase();
		String time		= context.getString(R.string.time).toUpperCase();
		String speed	 = context.getString(R.string.speed).toUpperCase();
		
		String distanceSpeed = distance	+ "\n\n" + speed;
		String distanceTime = distance + "\n\n" + time;
		
		return new TargetOption[] {
				new TargetOption(null,
								context.getString(R.string.st_distance_target_title),
								context.getString(R.string.st_distance_target_desc),
								distance),
				new TargetOption(null,
								context.getString(R.string.st_time_target_title),
								context.getString(R.string.st_time_target_desc),
								time),
				new TargetOption(null,
						context.getString(R.string.st_distance_speed_target_title),
						context.getString(R.string.st_distance_speed_target_desc),
						distanceSpeed),
				new TargetOption(null,
						context.getString(R.string.st_distance_time_target_title),
						context.getString(R.string.st_distance_time_target_desc),
						distanceTime)
		};
	}
	
}
