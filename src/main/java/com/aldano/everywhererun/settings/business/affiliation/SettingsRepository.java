package com.aldano.everywhererun.settings.business.affiliation;

import com.aldano.everywhererun.result.Container;

import com.aldano.everywhererun.result.Payload;

import kotlin.coroutines.Continuation;

/**
 * Loads settings asynchronously; the Continuation parameter is the form a Kotlin suspend function
 * takes when called from Java.
 */
public interface SettingsRepository<D extends Payload> extends Container<D> {

    Object loadSettings(String key, String alpha, String beta, Continuation<? super Payload> $completion);

}
