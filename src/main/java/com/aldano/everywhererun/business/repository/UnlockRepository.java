/*
 * Unlock repository contract, seen from Java as a Kotlin suspend call: the continuation resumes
 * with the payload D.
 */
package com.aldano.everywhererun.business.repository;

import com.aldano.everywhererun.result.Container;
import com.aldano.everywhererun.result.Payload;

import kotlin.coroutines.Continuation;

public interface UnlockRepository<D extends Payload> extends Container<D> {
    Object requestUnlock(String clientCode, Continuation<? super D> continuation);
}
