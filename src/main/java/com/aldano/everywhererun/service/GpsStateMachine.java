/*
 * Tracks GPS fix status as one state machine held entirely in static fields, so every caller
 * shares one current state, which starts at INIT. Callers pass events to onEvent, which maps each
 * event to a target state. transition checks that target against the states allowed from the
 * current one; if it passes, setState stores it and calls each registered listener with it. A
 * target missing from the table throws IllegalArgumentException and leaves the state unchanged.
 */
package com.aldano.everywhererun.service;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finite state machine with nothing special.
 */
public class GpsStateMachine {
    public enum State {
        INIT, FIRST_FIX, FIX, LOST_FIX
    }

    public enum Event {
        FIRST_FIX, FIX_LOST, FIX_REACQUIRED, RESET
    }

    public static interface StateListener {
        void onStateChanged(State state);
    }

    /**
     * Shared by every caller; addListener skips a listener already present by equals, so each one
     * is notified once per change.
     */
    private static List<StateListener> stateListeners = new ArrayList<>();
    private final static Map<State, EnumSet<State>> allowedTransitions;
    private final static Map<State, EnumSet<Event>> transitionsByEvent;
    private volatile static State currentState;

    static {
        allowedTransitions = new HashMap<>();
        // From INIT only INIT or FIRST_FIX can be reached, so FIX_REACQUIRED before any fix
        // throws. FIRST_FIX leads to FIX only by way of LOST_FIX, and RESET (INIT) is accepted
        // from every state.
        allowedTransitions.put(State.INIT, EnumSet.of(State.INIT,
                State.FIRST_FIX));
        allowedTransitions.put(State.FIRST_FIX, EnumSet.of(State.INIT,
                State.LOST_FIX));
        allowedTransitions.put(State.FIX, EnumSet.of(State.INIT,
                State.LOST_FIX));
        allowedTransitions.put(State.LOST_FIX,
                EnumSet.of(State.INIT, State.FIX));
        currentState = State.INIT;
        transitionsByEvent = new HashMap<>();
        transitionsByEvent.put(State.INIT, EnumSet.of(Event.RESET, Event.FIRST_FIX));
        transitionsByEvent.put(State.FIRST_FIX, EnumSet.of(Event.RESET, Event.FIX_LOST));
        transitionsByEvent.put(State.FIX, EnumSet.of(Event.RESET, Event.FIX_LOST));
        transitionsByEvent.put(State.LOST_FIX, EnumSet.of(Event.RESET, Event.FIX_REACQUIRED));
    }

    public static void removeListener(StateListener stateListener) {
        stateListeners.remove(stateListener);
    }

    public static void addListener(StateListener stateListener) {
        if (!stateListeners.contains(stateListener)) {
            stateListeners.add(stateListener);
        }
    }

    /**
     * Synchronized so the check and the write happen as one step; listeners are therefore called
     * while the class lock is held.
     */
    private static synchronized State transition(State targetState) {
        if (!isAllowed(targetState)) {
            throw new IllegalArgumentException();
        }
        return setState(targetState);
    }

    public static void onEvent(Event event) {
        switch (event) {
            case FIRST_FIX:
                transition(State.FIRST_FIX);
                break;
            case FIX_LOST:
                transition(State.LOST_FIX);
                break;
            case FIX_REACQUIRED:
                transition(State.FIX);
                break;
            case RESET:
                transition(State.INIT);
                break;
        }
    }

    private static State setState(State targetState) {
        currentState = targetState;
        for (StateListener listener : stateListeners) {
            listener.onStateChanged(currentState);
        }
        return currentState;
    }

    public static synchronized State getState() {
        return currentState;
    }

    private static boolean isAllowed(State targetState) {
        return allowedTransitions.get(currentState).contains(targetState);
    }
}
