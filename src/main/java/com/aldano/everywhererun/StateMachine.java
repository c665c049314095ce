package com.aldano.everywhererun;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a State Machine
 */
public abstract class StateMachine {
    /**
     * Not synchronized; listeners are called under the transitionTo lock.
     */
    private List<Listener> listeners = new ArrayList<>();

    /**
     * Specifies a state of the state machine
     */
    public interface State{

    }

    public interface Event{

    }

    public interface Listener{
        void onStateChanged(State newState, State prevState);
    }

    /**
     * Represents the current state of the state machine
     */
    private volatile State currentState;

    /**
     * Represents the possible valid transitions for this state machine
     */
    private final Map<State, Map<Event, State>> transitions = new HashMap<>();

    /**
     * Adds a listener that will be notified of the changes in the model
     * @param listener The listener object interested in state changes
     */
    public void addListener(Listener listener){
        if(!listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    /**
     * Method that must be invoked every time an external event is generated
     */
    public void handleEvent(Event event){
        // Unsynchronized read of the volatile state; the event must be mapped from the current
        // state or IllegalArgumentException is thrown.
        Map<Event, State> nextStates = transitions.get(currentState);
        if(nextStates != null){
            State nextState = nextStates.get(event);
            if(nextState != null){
                transitionTo(nextState);
            }else{
                throw new IllegalArgumentException();
            }

        }else{
            throw new IllegalArgumentException();
        }
    }

    /**
     * Changes the state of the state machine from the current state to the new state given
     */
    protected synchronized State transitionTo(State newState){
        if(isValidTransition(newState)){
            return updateState(newState);
        }

        throw new IllegalArgumentException();
    }

    /**
     * Returns the currentState of the state machine
     * @return The current State
     */
    public synchronized State getState(){
        return  currentState;
    }

    private boolean isValidTransition(State newState){
        Map<Event, State> nextStates = transitions.get(currentState);
        if(nextStates == null){
            return false;
        }

        // Compares by value across all events, so for example a state reachable from A by event X
        // can also be entered directly.
        return nextStates.containsValue(newState);
    }



    /**
     * Update the state and notify all the listerners of the change
     * @param newState The new state
     * @return The new state assigned to the state machine
     */
    private State updateState(State newState){
        State prevState = currentState;
        currentState = newState;
        for(Listener l : listeners){
            l.onStateChanged(currentState, prevState);
        }
        return currentState;
    }

    /**
     * Builds the transitions and sets the initial state
     */
    public StateMachine() {
        // Called from the constructor, before subclass fields are initialized, so overrides must
        // not depend on their own instance fields.
        defineTransitions(transitions);
        // The initial state is set without notifying listeners.
        currentState = getInitialState();
    }

    protected abstract void defineTransitions(Map<State, Map<Event, State>> transitions);

    protected abstract State getInitialState();
}
