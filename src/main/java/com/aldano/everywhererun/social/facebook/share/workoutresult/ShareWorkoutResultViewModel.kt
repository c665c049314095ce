/*
 * Publishes the outcome of loading share data for one workout through a LiveData of Result2. Each
 * retrieval runs in the ViewModel's coroutine scope. It first posts EmptyResult, then either
 * SuccessResult wrapping the repository's payload, or ConsumableEvent(-1) when the repository
 * throws.
 */
package com.aldano.everywhererun.social.facebook.share.workoutresult

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.aldano.everywhererun.result.ConsumableEvent
import com.aldano.everywhererun.result.EmptyResult
import com.aldano.everywhererun.result.Payload
import com.aldano.everywhererun.result.Result2
import com.aldano.everywhererun.result.SuccessResult
import com.aldano.everywhererun.social.facebook.share.workoutresult.repository.ShareWorkoutResultRepository
import kotlinx.coroutines.launch

class ShareWorkoutResultViewModel<D : Payload>(
    private val shareWorkoutResultRepository: ShareWorkoutResultRepository<D>
) : ViewModel() {

    private val mutableOutputLiveData: MutableLiveData<Result2> = MutableLiveData()

    /**
     * Hands out the mutable holder typed as read-only LiveData, so observers cannot set values
     * themselves.
     */
    fun getOutputLiveData(): LiveData<Result2> {
        return mutableOutputLiveData
    }

    fun retrievePostData(workoutItemId: Long) {

        viewModelScope.launch {

            // Assigning value directly relies on viewModelScope running on the main thread.
            mutableOutputLiveData.value = EmptyResult

            try {
                val postData = shareWorkoutResultRepository.getWorkoutPostData(workoutItemId)
                mutableOutputLiveData.value = SuccessResult(postData)
            } catch (ex: Exception) {
                ex.printStackTrace()
                // Every exception from the repository, such as a failed link, ends up as this
                // single error event after its stack trace is printed.
                mutableOutputLiveData.value = ConsumableEvent(-1)
            }
        }
    }
}
