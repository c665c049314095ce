/*
 * Wraps one string, set by the constructor and read back through getValue.
 */
package com.aldano.everywhererun.remotetrainer;

public class RemoteTrainerValue {
    private String value;

    public RemoteTrainerValue(String passedValue) {
        this.value = passedValue;
    }

    public String getValue() {
        return value;
    }
}
