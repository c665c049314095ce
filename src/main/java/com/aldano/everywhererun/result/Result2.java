package com.aldano.everywhererun.result;

/**
 * What a view model posts to its observers: EmptyResult while a request runs, a SuccessResult
 * with the payload, or a ConsumableEvent with the error.
 */
public interface Result2 {
}
