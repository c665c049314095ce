package com.aldano.everywhererun.settarget;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.racecustom.Trait;
import com.aldano.everywhererun.racecustom.Workout;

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
        assertEquals(app.getString(R.string.st_time_target_title), options[Trait.TraitType.TIME.ordinal()].getTitle());
        assertEquals(app.getString(R.string.st_distance_time_target_title),
                options[Trait.TraitType.DISTANCE_TIME.ordinal()].getTitle());
        assertEquals(Trait.TraitType.DISTANCE_SPEED, Trait.TraitType.fromIndex(2));
        assertEquals("DISTANCE\n\nSPEED", options[2].getType());
    }

    /** The race screen reads the target workout back as one parcelable under KeyTraitDataArrayList. */
    @Test
    public void targetWorkoutReachesTheRaceScreenWhole() {
        Workout workout = new Workout("5 km", false);
        workout.add(new Trait(Trait.TraitType.DISTANCE, 5000.0, 0.0, 0L));
        Intent intent = new Intent("com.aldano.everywhererun.CUSTOM_RACE");
        intent.putExtra("KeyTraitDataArrayList", (Parcelable) workout);

        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle extras = Intent.CREATOR.createFromParcel(parcel).getExtras();
        extras.setClassLoader(Workout.class.getClassLoader());
        Workout received = extras.getParcelable("KeyTraitDataArrayList");

        assertEquals("5 km", received.getName());
        assertEquals(1, received.size());
        assertEquals(Trait.TraitType.DISTANCE, received.get(0).getType());
    }
}
