/*
 * A Payload that carries no data, shared as one instance; the private constructor blocks any other
 * instance.
 */
package com.aldano.everywhererun.result;

public final class EmptyPayload implements Payload {

    public static final EmptyPayload INSTANCE = new EmptyPayload();

    private EmptyPayload() {}
}
