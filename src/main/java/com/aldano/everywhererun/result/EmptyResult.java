package com.aldano.everywhererun.result;

public final class EmptyResult extends Result {

    /**
     * Shared singleton result that passes null to the Result constructor.
     */
    public static final EmptyResult INSTANCE = new EmptyResult();

    private EmptyResult() {
        super(null);
    }
}
