/*
 * Checks the level and target choices the questionnaire offers, with no web service and without
 * the app's own application class. Three levels are offered, and each level gets its targets in a
 * fixed order, which differs between beginner and athlete.
 */
package com.aldano.everywhererun.remotetrainer.questionnaire;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.aldano.everywhererun.remotetrainer.questionnaire.AbstactWizardData.TargetLevel;
import com.aldano.everywhererun.remotetrainer.questionnaire.AbstactWizardData.UserLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RemoteTrainerProviderTest {

    /**
     * Keeps the items in their original order, so the list comparisons below check order as well
     * as contents.
     */
    private static List<TargetLevel> targets(ChooseTargetItem[] items) {
        List<TargetLevel> list = new ArrayList<>();
        for (ChooseTargetItem item : items) {
            list.add(item.getTargetLevelChoice());
        }
        return list;
    }

    @Test
    public void theTargetsOfferedFollowTheChosenLevel() {
        // A bare Activity is enough as the context the provider takes.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertEquals(3, RemoteTrainerProvider.getChooseLevelItem(activity).length);
        assertEquals(Arrays.asList(TargetLevel.WALKING, TargetLevel.LOSE_WEIGHT, TargetLevel.START_RUNNING, TargetLevel.KEEP_FIT),
                targets(RemoteTrainerProvider.getChooseTargetItem(activity, UserLevel.BEGINNER)));
        assertEquals(Arrays.asList(TargetLevel.LOSE_WEIGHT, TargetLevel.KEEP_FIT, TargetLevel.IMPROVE_PERFORMANCE, TargetLevel.RACE),
                targets(RemoteTrainerProvider.getChooseTargetItem(activity, UserLevel.ATHLETE)));
    }
}
