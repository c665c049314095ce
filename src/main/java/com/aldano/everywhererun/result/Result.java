package com.aldano.everywhererun.result;

/**
 * A result holding one payload (null for EmptyResult).
 */
public abstract class Result implements Result2 {

    private final Object payload;

    /**
     * Protected so only subclasses set the payload; EmptyResult passes null.
     */
    protected Result(Object payload) {
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }
}
