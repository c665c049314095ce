package com.aldano.everywhererun.guidedworkout.utils;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HiddenWorkoutPlanIdMapperTest {

    @Test
    public void hiddenPlansAreKeptOnceEachInTheOrderHidden() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(0, HiddenWorkoutPlanIdMapper.getHiddenWorkoutPlanIds(context).size());

        HiddenWorkoutPlanIdMapper.addHiddernWorkoutPlanId(context, 7);
        HiddenWorkoutPlanIdMapper.addHiddernWorkoutPlanId(context, 3);
        HiddenWorkoutPlanIdMapper.addHiddernWorkoutPlanId(context, 7);

        List<HiddenWorkoutPlanId> hidden = HiddenWorkoutPlanIdMapper.getHiddenWorkoutPlanIds(context);
        assertEquals(2, hidden.size());
        assertEquals(7, hidden.get(0).getId());
        assertEquals(3, hidden.get(1).getId());
    }
}
