package com.aldano.everywhererun.remotetrainer.questionnaire;

import android.app.Activity;

import androidx.core.content.ContextCompat;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.remotetrainer.questionnaire.AbstactWizardData.TargetLevel;
import com.aldano.everywhererun.remotetrainer.questionnaire.AbstactWizardData.UserLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * The choices of the first two questionnaire steps: the user's level, then the targets open to
 * that level.
 */
public final class RemoteTrainerProvider
{
	private RemoteTrainerProvider()
	{
	}

	public static ChooseLevelItem[] getChooseLevelItem(Activity activity)
	{
		// These must follow UserLevel's declaration order; a fourth level would index past this
		// array and throw.
		int[] descriptions = {R.string.social_rt_level_beginner_desc, R.string.social_rt_level_amateur_desc,
				R.string.social_rt_level_athlete_desc};
		UserLevel[] levels = UserLevel.values();
		ChooseLevelItem[] items = new ChooseLevelItem[levels.length];
		for (int i = 0; i < levels.length; i++)
		{
			items[i] = new ChooseLevelItem(levels[i], ContextCompat.getDrawable(activity, R.drawable.social_rt_choice),
					activity.getString(levels[i].getStringResourceId()), activity.getString(descriptions[i]));
		}
		return items;
	}

	/**
	 * A beginner can walk, lose weight, start running or keep fit; the other levels can lose
	 * weight, keep fit, improve their performances or prepare a race.
	 */
	public static ChooseTargetItem[] getChooseTargetItem(Activity activity, UserLevel userLevel)
	{
		List<ChooseTargetItem> items = new ArrayList<>();
		for (TargetLevel target : TargetLevel.values())
		{
			boolean beginnerOnly = target == TargetLevel.WALKING || target == TargetLevel.START_RUNNING;
			boolean runnersOnly = target == TargetLevel.IMPROVE_PERFORMANCE || target == TargetLevel.RACE;
			// With no level chosen yet, the user is treated as a beginner.
			boolean beginner = userLevel == null || userLevel == UserLevel.BEGINNER;
			// Beginners get every target but the runners-only ones, other levels every target but
			// the beginner-only ones; targets in neither set are offered to all, in enum order.
			if (beginner ? !runnersOnly : !beginnerOnly)
			{
				items.add(new ChooseTargetItem(target, ContextCompat.getDrawable(activity, R.drawable.social_rt_choice),
						activity.getString(TargetLevel.getStringResourceIdFromTargetLevel(target)), ""));
			}
		}
		return items.toArray(new ChooseTargetItem[0]);
	}
}
