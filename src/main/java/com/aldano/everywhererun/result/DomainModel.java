package com.aldano.everywhererun.result;

/**
 * A payload that comes from the app's domain layer.
 */
public interface DomainModel extends Payload {
}
