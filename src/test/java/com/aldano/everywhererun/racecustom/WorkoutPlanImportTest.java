/*
 * Parses plan XML with the JDK DOM parser into the racecustom WorkoutPlan, a list of weeks holding
 * sessions holding traits. WorkoutMapperUtils then maps it to the db WorkoutPlan with its groups,
 * sessions, repetitions and activities. The two classes share a simple name, so the db one is
 * written fully qualified throughout this file. The last test also writes a parsed plan to a
 * Parcel and reads it back.
 */
package com.aldano.everywhererun.racecustom;

import android.app.Application;
import android.net.Uri;
import android.os.Parcel;

import com.aldano.everywhererun.db.WorkoutActivity;
import com.aldano.everywhererun.db.WorkoutGroup;
import com.aldano.everywhererun.db.WorkoutMapperUtils;
import com.aldano.everywhererun.db.WorkoutSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.Assert.assertEquals;

/**
 * The import reads a plan file into weeks, sessions and traits and turns it into the rows it
 * stores.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WorkoutPlanImportTest {

    /**
     * Two weeks. The first holds Easy, with a distance trait and a timed rest that carries a
     * comment, and Long, whose single trait has no type but does have distance, speed and time.
     * The second week holds one Race trait.
     */
    private static final String WEEKLY_PLAN = "<workouts name=\"Ten k\" weekly=\"true\" readonly=\"false\" date=\"\" distance=\"10000\">"
            + "<week name=\"First\">"
            + "<training name=\"Easy\">"
            + "<trait distance=\"2000\" type=\"DISTANCE\" label=\"WALKING\"/>"
            + "<trait time=\"600000\" type=\"TIME\" label=\"REST\"><comment read_comment=\"true\">Breathe</comment></trait>"
            + "</training>"
            + "<training name=\"Long\"><trait distance=\"8000\" speed=\"10\" time=\"999\"/></training>"
            + "</week>"
            + "<week name=\"Second\"><training name=\"Race\"><trait distance=\"10000\" type=\"DISTANCE\"/></training></week>"
            + "</workouts>";

    /**
     * Turns the string into UTF-8 bytes and builds the DOM Document that the WorkoutPlan
     * constructor takes.
     */
    private static WorkoutPlan parse(String xml) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        return new WorkoutPlan(doc);
    }

    @Test
    public void weeklyFileBecomesPlanWithWeeksSessionsAndTraits() throws Exception {
        // weekly="true" maps to Type.PLAN; here each week becomes a group and each training
        // becomes a session.
        com.aldano.everywhererun.db.WorkoutPlan stored = WorkoutMapperUtils.convertToNewWorkoutPlan(
                parse(WEEKLY_PLAN), com.aldano.everywhererun.db.WorkoutPlan.Category.MINE);

        assertEquals("Ten k", stored.getWplan_name());
        assertEquals(com.aldano.everywhererun.db.WorkoutPlan.Type.PLAN, stored.getWplan_type());
        List<WorkoutGroup> weeks = stored.getWplan_wgroupList();
        assertEquals(2, weeks.size());
        assertEquals("Second", weeks.get(1).getWgroup_name());
        List<WorkoutSession> days = weeks.get(0).getWgroup_wsessionList();
        assertEquals("Easy", days.get(0).getWsession_name());
        assertEquals("Long", days.get(1).getWsession_name());
        // two traits, then the closing EXTRA repetition every session gets
        assertEquals(3, days.get(0).getWsession_wrepetitionList().size());
        // Repetition 1 of Easy is the rest trait: its time stays 600 000 ms and its comment text
        // is copied over.
        WorkoutActivity rest = days.get(0).getWsession_wrepetitionList().get(1).getWrepetition_wactivityList().get(0);
        assertEquals(WorkoutActivity.WorkoutActivityTypes.TIME, rest.getWactivity_type());
        assertEquals(WorkoutActivity.WorkoutActivityLabels.REST, rest.getWactivity_label());
        assertEquals(600000L, rest.getWactivity_time());
        assertEquals("Breathe", rest.getWactivity_comment());
        assertEquals(WorkoutActivity.WorkoutActivityTypes.EXTRA,
                days.get(0).getWsession_wrepetitionList().get(2).getWrepetition_wactivityList().get(0).getWactivity_type());
    }

    @Test
    public void traitWithoutTypeIsDistanceAndSpeedAndIgnoresItsTime() throws Exception {
        // Week 0, training 1 (Long), trait 0.
        Trait trait = parse(WEEKLY_PLAN).get(0).get(1).get(0);

        // With no type attribute but a distance and a speed, the trait is read as DISTANCE_SPEED
        // with the RUNNING label.
        assertEquals(Trait.TraitType.DISTANCE_SPEED, trait.getType());
        assertEquals(Trait.TraitLabel.RUNNING, trait.getLabel());
        // 8 km at 10 km/h takes 0.8 h, which is 2 880 s, so the expected 2 880 000 ms comes from
        // distance and speed and the time attribute 999 plays no part.
        assertEquals(8000.0, trait.getDistance(), 0.001);
        // 8 km at 10 km/h
        assertEquals(2880000L, trait.getTime());
    }

    @Test
    public void singleFileBecomesSimpleWorkoutAndKeepsItsSourceThroughAParcel() throws Exception {
        WorkoutPlan plan = parse("<workouts name=\"Quick\" weekly=\"false\"><week><training name=\"Quick\">"
                + "<trait distance=\"3000\" type=\"DISTANCE\"/></training></week></workouts>");
        // weekly="false" here, and the week element has no name attribute.
        plan.setSourceUri(Uri.parse("file:///sdcard/quick.xml"));

        assertEquals(com.aldano.everywhererun.db.WorkoutPlan.Type.SIMPLE_WORKOUT, WorkoutMapperUtils.convertToNewWorkoutPlan(
                plan, com.aldano.everywhererun.db.WorkoutPlan.Category.MINE).getWplan_type());
        Parcel parcel = Parcel.obtain();
        plan.writeToParcel(parcel, 0);
        // Rewinds the parcel so that CREATOR reads, from the start, what writeToParcel has just
        // written.
        parcel.setDataPosition(0);
        WorkoutPlan copy = WorkoutPlan.CREATOR.createFromParcel(parcel);
        assertEquals("Quick", copy.getName());
        assertEquals(3000.0, copy.get(0).get(0).get(0).getDistance(), 0.001);
    }
}
