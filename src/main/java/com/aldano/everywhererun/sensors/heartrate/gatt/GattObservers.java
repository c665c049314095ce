/*
 * Adapts java.util.Observable to typed callbacks. HeartRateData and GattStateObservable are the
 * subjects a subclass fires, and HeartRateListener and GattStateListener unwrap each notification
 * into an int. Each listener must be added only to its matching subject, because each one casts
 * what it receives.
 */
package com.aldano.everywhererun.sensors.heartrate.gatt;

import java.util.Observable;
import java.util.Observer;

public abstract class GattObservers
{
    public abstract static class HeartRateListener implements Observer
    {
        @Override
        public void update(final Observable observable, final Object o) {
            // The cast throws ClassCastException if this listener is registered on any subject
            // other than a HeartRateData.
            this.onHeartRateChanged(((HeartRateData)observable).getValue());
        }
        
        public abstract void onHeartRateChanged(final int heartRate);
    }
    
    public abstract static class GattStateListener implements Observer
    {
        @Override
        public void update(final Observable observable, final Object o) {
            // The argument is the boxed int passed by notifyState, so this listener suits only a
            // GattStateObservable.
            this.onStateChanged((int)o);
        }
        
        public abstract void onStateChanged(final int state);
    }
    
    protected static class HeartRateData extends Observable
    {
        private int value;
        
        public HeartRateData() {
            this.value = 0;
        }
        
        public int getValue() {
            return this.value;
        }
        
        public void setValue(final int value) {
            this.value = value;
            // Observable.notifyObservers calls no observer unless setChanged came first. Observers
            // run synchronously on the thread that set the value.
            this.setChanged();
            this.notifyObservers();
        }
    }
    
    protected class GattStateObservable extends Observable
    {
        public void notifyState(final int n) {
            this.setChanged();
            this.notifyObservers(n);
        }
    }
}
