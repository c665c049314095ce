package com.aldano.everywhererun.result;

/**
 * The failure a repository returns in place of its payload.
 */
public final class ErrorResult<E> implements Payload {

    /**
     * Stores the error exactly as passed; null is not rejected.
     */
    private final E error;

    public ErrorResult(E error) {
        this.error = error;
    }

    public E getError() {
        return error;
    }
}
