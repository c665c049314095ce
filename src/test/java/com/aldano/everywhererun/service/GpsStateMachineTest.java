/*
 * Drives the static GpsStateMachine with events and checks the states it reports to a listener. It
 * also checks that an event not allowed in the current state is refused and leaves the state
 * unchanged. Because the machine is static and shared by all tests, each test first sends RESET,
 * and tearDown unregisters the listener and resets again.
 */
package com.aldano.everywhererun.service;

import com.aldano.everywhererun.service.GpsStateMachine.Event;
import com.aldano.everywhererun.service.GpsStateMachine.State;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class GpsStateMachineTest {

    private final List<State> seen = new ArrayList<>();
    /**
     * The method reference is kept in one field, so removeListener gets back the same object that
     * addListener registered.
     */
    private final GpsStateMachine.StateListener listener = seen::add;

    /**
     * The machine outlives the test instance, so a leftover listener or state would leak into the
     * next test.
     */
    @After
    public void tearDown() {
        GpsStateMachine.removeListener(listener);
        GpsStateMachine.onEvent(Event.RESET);
    }

    @Test
    public void fixIsLostAndRegainedAfterTheFirstFix() {
        GpsStateMachine.onEvent(Event.RESET);
        // The listener is added after RESET, so the reset itself is not recorded in seen.
        GpsStateMachine.addListener(listener);
        GpsStateMachine.onEvent(Event.FIRST_FIX);
        GpsStateMachine.onEvent(Event.FIX_LOST);
        GpsStateMachine.onEvent(Event.FIX_REACQUIRED);
        GpsStateMachine.onEvent(Event.FIX_LOST);
        // Events and states differ in name: FIX_REACQUIRED reports FIX and FIX_LOST reports
        // LOST_FIX.
        assertEquals("[FIRST_FIX, LOST_FIX, FIX, LOST_FIX]", seen.toString());
    }

    @Test
    public void aFixCannotBeRegainedBeforeTheFirstFix() {
        GpsStateMachine.onEvent(Event.RESET);
        try {
            GpsStateMachine.onEvent(Event.FIX_REACQUIRED);
            fail("FIX_REACQUIRED in INIT must be refused");
        } catch (IllegalArgumentException expected) {
            assertEquals(State.INIT, GpsStateMachine.getState());
        }
    }
}
