/*
 * Builds the target options from TargetTypeList and checks that the array holds four entries and
 * that each entry sits at the ordinal of its TraitType. Titles are compared against the app's
 * string resources.
 */
package com.aldano.everywhererun.settarget;

import android.app.Application;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.racecustom.Trait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TargetTypeListTest {

    @Test
    public void listPositionsAreTheTraitTypesOfTheTargets() {
        Application app = RuntimeEnvironment.getApplication();
        TargetOption[] options = TargetTypeList.buildTargetTypes(app);

        assertEquals(4, options.length);
        // options is indexed with the TraitType ordinal, which is the same position the list shows
        // that target in.
        assertEquals(app.getString(R.string.st_time_target_title), options[Trait.TraitType.TIME.ordinal()].getTitle());
        assertEquals(app.getString(R.string.st_distance_time_target_title),
                options[Trait.TraitType.DISTANCE_TIME.ordinal()].getTitle());
        // The type text puts a blank line between its words, as in "DISTANCE\n\nSPEED".
        assertEquals("DISTANCE\n\nSPEED", options[Trait.TraitType.DISTANCE_SPEED.ordinal()].getType());
    }
}
