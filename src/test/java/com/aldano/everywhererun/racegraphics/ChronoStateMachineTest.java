/*
 * Drives ChronoStateMachine with plain actions and no Android runtime. Listeners receive a (new,
 * old) state pair for each change. An action not allowed from the current state throws
 * IllegalArgumentException and leaves the state unchanged.
 */
package com.aldano.everywhererun.racegraphics;

import com.aldano.everywhererun.racegraphics.ChronoStateMachine.Action;
import com.aldano.everywhererun.racegraphics.ChronoStateMachine.State;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class ChronoStateMachineTest {

    @Test
    public void startPauseResumeFinishNotifiesEachChange() {
        ChronoStateMachine chrono = new ChronoStateMachine();
        List<String> seen = new ArrayList<>();
        // The listener gets the new state first, so it records the pair as old>new.
        chrono.addListener((newState, oldState) -> seen.add(oldState + ">" + newState));
        chrono.dispatch(Action.START);
        chrono.dispatch(Action.STOP);
        chrono.dispatch(Action.RESUME);
        chrono.dispatch(Action.STOP);
        chrono.dispatch(Action.FINISH);
        assertEquals(State.FINISHED, chrono.getState());
        assertEquals("[INIT>STARTED, STARTED>STOPPED, STOPPED>STARTED, STARTED>STOPPED, STOPPED>FINISHED]", seen.toString());
    }

    @Test
    public void finishingARunningChronoIsRefusedAndKeepsItsState() {
        ChronoStateMachine chrono = new ChronoStateMachine();
        chrono.dispatch(Action.START);
        try {
            chrono.dispatch(Action.FINISH);
            fail("FINISH from STARTED must be refused");
        } catch (IllegalArgumentException expected) {
            assertEquals(State.STARTED, chrono.getState());
        }
        // RESET brings a running chrono back to INIT.
        chrono.dispatch(Action.RESET);
        assertEquals(State.INIT, chrono.getState());
    }
}
