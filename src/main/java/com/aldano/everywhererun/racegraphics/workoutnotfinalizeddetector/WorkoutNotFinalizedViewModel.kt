/*
 * Each operation publishes to its own LiveData, so a check and a finalize never overwrite each
 * other's state. Both go through load, which runs the given suspend block in a coroutine in
 * viewModelScope, and that coroutine is cancelled when the ViewModel is cleared. Observers should
 * read the read-only checkResults and finalizeResults properties.
 */
package com.aldano.everywhererun.racegraphics.workoutnotfinalizeddetector

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.aldano.everywhererun.racegraphics.workoutnotfinalizeddetector.repository.WorkoutSource
import com.aldano.everywhererun.result.ConsumableEvent
import com.aldano.everywhererun.result.EmptyResult
import com.aldano.everywhererun.result.Payload
import com.aldano.everywhererun.result.Result2
import com.aldano.everywhererun.result.SuccessResult
import kotlinx.coroutines.launch

/**
 * Loads the summary of the workout left unfinalized (checkResults) and finalizes it by removing
 * its results (finalizeResults): EmptyResult while running, then SuccessResult or
 * ConsumableEvent(-1).
 */
class WorkoutNotFinalizedViewModel<D : Payload>(
    private val workoutSource: WorkoutSource<D>
) : ViewModel() {

    /**
     * Kept private and mutable; it is exposed only through the read-only LiveData getters below.
     */
    private val mutableCheckResults: MutableLiveData<Result2> = MutableLiveData()
    private val mutableFinalizeResults: MutableLiveData<Result2> = MutableLiveData()

    val checkResults: LiveData<Result2> get() = mutableCheckResults
    val finalizeResults: LiveData<Result2> get() = mutableFinalizeResults

    fun checkWorkoutItem(workoutItemId: Long) =
        load(mutableCheckResults) { workoutSource.loadCachedWorkoutSummary(workoutItemId) }

    fun finalizeWorkoutItem(workoutItemId: Long) =
        load(mutableFinalizeResults) { workoutSource.loadWorkoutSummary(workoutItemId) }

    /**
     * Assigning value directly requires the main thread, which is the dispatcher viewModelScope
     * uses by default.
     */
    private fun load(output: MutableLiveData<Result2>, block: suspend () -> D) {
        viewModelScope.launch {
            output.value = EmptyResult
            try {
                // The value is set only when block returns normally; a throw skips it and goes to
                // the catch.
                output.value = SuccessResult(block())
            } catch (ex: Exception) {
                ex.printStackTrace()
                // Observers receive -1 as the payload and read it through consume().
                output.value = ConsumableEvent(-1)
            }
        }
    }
}
