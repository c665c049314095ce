/*
 * Result whose getPayload returns the stored payload cast, unchecked, to T.
 */
package com.aldano.everywhererun.result;

public final class SuccessResult<T> extends Result {

    public SuccessResult(T payload) {
        super(payload);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getPayload() {
        return (T) super.getPayload();
    }
}
