/*
 * Tracks which of three workout quantities, speed, distance and time, are currently selected, with
 * one state for each combination. Each SPEED, DISTANCE or TIME action toggles that quantity in or
 * out of the current set, and RESET returns to INIT, the empty set. defineTransitions fills the
 * table handed to it by StateMachine with one event map per state, and getInitialState starts from
 * INIT.
 */
package com.aldano.everywhererun.racecustom;

import com.aldano.everywhererun.StateMachine;

import java.util.HashMap;
import java.util.Map;

public class WorkoutStateMachine
extends StateMachine
{
    public enum State
    implements StateMachine.State
    {
        /**
         * The eight states cover every subset of the three quantities; INIT is the empty subset
         * and SPEED_DISTANCE_TIME the full one.
         */
        INIT, SPEED, DISTANCE, TIME, SPEED_DISTANCE, SPEED_TIME, DISTANCE_TIME, SPEED_DISTANCE_TIME
    }

    public enum Action
    implements StateMachine.Event
    {
        /**
         * RESET clears the selection; each of the other three actions flips one quantity.
         */
        RESET, SPEED, DISTANCE, TIME
    }

    /**
     * Each of the eight states defines all four actions, so no event is left without a target. For
     * example, INIT plus SPEED gives SPEED, adding TIME gives SPEED_TIME, and a second SPEED
     * removes speed and leaves TIME.
     */
    @Override
    protected void defineTransitions(Map<StateMachine.State, Map<StateMachine.Event, StateMachine.State>> stateTables)
    {
        Map<StateMachine.Event, StateMachine.State> stateInit = new HashMap<StateMachine.Event, StateMachine.State>();
        stateInit.put(Action.RESET, State.INIT);
        stateInit.put(Action.SPEED, State.SPEED);
        stateInit.put(Action.DISTANCE, State.DISTANCE);
        stateInit.put(Action.TIME, State.TIME);

        Map<StateMachine.Event, StateMachine.State> stateSpeed = new HashMap<StateMachine.Event, StateMachine.State>();
        stateSpeed.put(Action.RESET, State.INIT);
        stateSpeed.put(Action.SPEED, State.INIT);
        stateSpeed.put(Action.DISTANCE, State.SPEED_DISTANCE);
        stateSpeed.put(Action.TIME, State.SPEED_TIME);

        Map<StateMachine.Event, StateMachine.State> stateDistance = new HashMap<StateMachine.Event, StateMachine.State>();
        stateDistance.put(Action.RESET, State.INIT);
        stateDistance.put(Action.DISTANCE, State.INIT);
        stateDistance.put(Action.SPEED, State.SPEED_DISTANCE);
        stateDistance.put(Action.TIME, State.DISTANCE_TIME);

        Map<StateMachine.Event, StateMachine.State> stateTime = new HashMap<StateMachine.Event, StateMachine.State>();
        stateTime.put(Action.RESET, State.INIT);
        stateTime.put(Action.DISTANCE, State.DISTANCE_TIME);
        stateTime.put(Action.SPEED, State.SPEED_TIME);
        stateTime.put(Action.TIME, State.INIT);

        // In a two-quantity state, repeating one of its own actions drops back to the other
        // quantity: here DISTANCE leads to TIME and TIME leads to DISTANCE.
        Map<StateMachine.Event, StateMachine.State> stateDistance_Time = new HashMap<StateMachine.Event, StateMachine.State>();
        stateDistance_Time.put(Action.RESET, State.INIT);
        stateDistance_Time.put(Action.DISTANCE, State.TIME);
        stateDistance_Time.put(Action.SPEED, State.SPEED_DISTANCE_TIME);
        stateDistance_Time.put(Action.TIME, State.DISTANCE);

        Map<StateMachine.Event, StateMachine.State> stateSpeed_Time = new HashMap<StateMachine.Event, StateMachine.State>();
        stateSpeed_Time.put(Action.RESET, State.INIT);
        stateSpeed_Time.put(Action.DISTANCE, State.SPEED_DISTANCE_TIME);
        stateSpeed_Time.put(Action.SPEED, State.TIME);
        stateSpeed_Time.put(Action.TIME, State.SPEED);

        Map<StateMachine.Event, StateMachine.State> stateSpeed_Distance = new HashMap<StateMachine.Event, StateMachine.State>();
        stateSpeed_Distance.put(Action.RESET, State.INIT);
        stateSpeed_Distance.put(Action.DISTANCE, State.SPEED);
        stateSpeed_Distance.put(Action.SPEED, State.DISTANCE);
        stateSpeed_Distance.put(Action.TIME, State.SPEED_DISTANCE_TIME);

        Map<StateMachine.Event, StateMachine.State> stateSpeed_Distance_Time = new HashMap<StateMachine.Event, StateMachine.State>();
        stateSpeed_Distance_Time.put(Action.RESET, State.INIT);
        stateSpeed_Distance_Time.put(Action.DISTANCE, State.SPEED_TIME);
        stateSpeed_Distance_Time.put(Action.SPEED, State.DISTANCE_TIME);
        stateSpeed_Distance_Time.put(Action.TIME, State.SPEED_DISTANCE);

        // Each map must be registered under its matching state key; putting a map under the wrong
        // key would change which transitions apply without any error.
        stateTables.put(State.INIT, stateInit);
        stateTables.put(State.SPEED, stateSpeed);
        stateTables.put(State.DISTANCE, stateDistance);
        stateTables.put(State.TIME, stateTime);
        stateTables.put(State.DISTANCE_TIME, stateDistance_Time);
        stateTables.put(State.SPEED_TIME, stateSpeed_Time);
        stateTables.put(State.SPEED_DISTANCE, stateSpeed_Distance);
        stateTables.put(State.SPEED_DISTANCE_TIME, stateSpeed_Distance_Time);
    }

    @Override
    protected StateMachine.State getInitialState()
    {
        return State.INIT;
    }
}
