/*
 * Runs an unlock-code request and publishes its state through a single LiveData: EmptyResult
 * first, then either a SuccessResult wrapping a BusinessUnlockResponseDomain or a ConsumableEvent
 * carrying the error. Only the view model writes the backing MutableLiveData, and observers read
 * outputLiveData.
 */
package com.aldano.everywhererun.business

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.aldano.everywhererun.business.model.BusinessUnlockResponseDomain
import com.aldano.everywhererun.business.repository.UnlockRepository
import com.aldano.everywhererun.result.ConsumableEvent
import com.aldano.everywhererun.result.EmptyResult
import com.aldano.everywhererun.result.ErrorResult
import com.aldano.everywhererun.result.Payload
import com.aldano.everywhererun.result.Result2
import com.aldano.everywhererun.result.SuccessResult

import kotlinx.coroutines.launch

/**
 * Submits an unlock code to the repository and exposes the outcome.
 */
class BusinessUnlockViewModel<D : Payload>(
    application: Application,
    private val businessRepository: UnlockRepository<Payload>
) : AndroidViewModel(application) {

    private val output: MutableLiveData<Result2> = MutableLiveData()

    val outputLiveData: LiveData<Result2>
        get() = output

    fun submitUnlockCode(unlockCode: String) {
        // viewModelScope runs on the main thread, so value can be set directly, and it cancels the
        // request when the view model is cleared.
        viewModelScope.launch {
            output.value = EmptyResult
            val response = businessRepository.requestUnlock(unlockCode)
            // A response that matches neither branch leaves output at EmptyResult.
            when (response) {
                is BusinessUnlockResponseDomain -> {
                    output.value = SuccessResult(response)
                }
                is ErrorResult<*> -> {
                    // Only the error is published here, not the ErrorResult itself.
                    output.value = ConsumableEvent(response.error)
                }
            }
        }
    }
}
