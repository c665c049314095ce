/*
 * Marker interface linking a container type to the kind of Payload it carries; it declares no
 * members.
 */
package com.aldano.everywhererun.result;

public interface Container<D extends Payload> {}
