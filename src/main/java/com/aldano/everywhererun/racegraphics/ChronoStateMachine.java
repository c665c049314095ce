package com.aldano.everywhererun.racegraphics;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Deterministic finite state machine modeling states and state transitions for the {@link RaceTracker} class. Allows
 * explicit state transitions by dispatching actions through {@link #dispatch(Action)}. Clients can register listeners
 * with {@link #addListener(StateListener)} to be notified whenever a state changes.
 * </p>
 * 
 */
public class ChronoStateMachine {
	private List<StateListener>									listeners;
	/**
	 * Allowed target states per state. A self-transition is listed only for INIT, so START while
	 * STARTED throws.
	 */
	private final Map<State, EnumSet<State>>	transitions		= new HashMap<State, EnumSet<State>>();
	private volatile State										state;
	/**
	 * Mirrors the transitions as actions, but dispatch checks only transitions, never this map.
	 */
	private final Map<State, EnumSet<Action>>	actions;

	public ChronoStateMachine() {
		listeners = new ArrayList<StateListener>();
		transitions.put(State.INIT, EnumSet.of(State.INIT, State.STARTED));
		transitions.put(State.STARTED, EnumSet.of(State.INIT, State.STOPPED));
		transitions.put(State.STOPPED, EnumSet.of(State.INIT, State.STARTED, State.FINISHED));
		transitions.put(State.FINISHED, EnumSet.of(State.INIT));
		state = State.INIT;
		actions = new HashMap<State, EnumSet<Action>>();
		actions.put(State.INIT, EnumSet.of(Action.RESET, Action.START));
		actions.put(State.STARTED, EnumSet.of(Action.RESET, Action.STOP));
		actions.put(State.STOPPED, EnumSet.of(Action.RESET, Action.RESUME, Action.FINISH));
		actions.put(State.FINISHED, EnumSet.of(Action.RESET));
	}

	public enum State {
		INIT,
		STARTED,
		STOPPED,
		FINISHED
	}

	public enum Action {
		START,
		STOP,
		RESUME,
		FINISH,
		RESET
	}

	public static interface StateListener {
		public void onStateChanged(State newState, State oldState);
	}

	/**
	 * Remove the specified listener
	 * 
	 * @param listener The listener to remove
	 */
	public void removeListener(StateListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Checks if the passed listener already exists
	 * 
	 * @param listener The StateListener to check existance.
	 * @return true if exists
	 */
	public boolean hasListener(StateListener listener) {
		return listeners.contains(listener);
	}

	/**
	 * Add a state change listener to the list of listeners.
	 * 
	 * @param listener A listener to notify of any changes of state.
	 */
	public void addListener(StateListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Notifies all listeners of a state change.
	 * @return the new state
	 */
	private State notifyStateChange(State newState) {
		// The state changes before listeners run, so a listener calling getState() already sees
		// the new state.
		State oldState = state;
		state = newState;
		for (StateListener listeene : listeners) {
			listeene.onStateChanged(state, oldState);
		}
		return state;
	}

	public void dispatch(Action action) {
		switch (action) {
			case START:
				transitionTo(State.STARTED);
				break;
			case STOP:
				transitionTo(State.STOPPED);
				break;
			case RESUME:
				transitionTo(State.STARTED);
				break;
			case FINISH:
				transitionTo(State.FINISHED);
				break;
			case RESET:
				transitionTo(State.INIT);
				break;
		}
	}

	/**
	 * Throws IllegalArgumentException for a transition not listed, such as FINISH from STARTED.
	 * Listeners run inside this lock.
	 */
	private synchronized State transitionTo(State newState) {
		if (!canTransitionTo(newState)) {
			throw new IllegalArgumentException();
		}
		return notifyStateChange(newState);
	}

	public synchronized State getState() {
		return state;
	}

	private boolean canTransitionTo(State newState) {
		return transitions.get(state).contains(newState);
	}
}
