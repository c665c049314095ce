package com.aldano.everywhererun.settings.business.affiliation;

import com.aldano.everywhererun.result.Container;

import com.aldano.everywhererun.result.Payload;

import kotlin.coroutines.Continuation;

/**
 * Resets a business affiliation asynchronously; the Continuation parameter is the form a Kotlin
 * suspend function takes when called from Java.
 */
public interface SettingsRepository<D extends Payload> extends Container<D> {

    Object resetAffiliation(String clientCode, String flavorName, String sessionId, Continuation<? super Payload> $completion);

}
