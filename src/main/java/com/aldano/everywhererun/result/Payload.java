/*
 * Marker interface with no members, implemented by EmptyPayload and used as the bound on
 * Container's type parameter.
 */
package com.aldano.everywhererun.result;

public interface Payload {}
