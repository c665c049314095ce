/*
 * Runs an affiliation reset on viewModelScope and reports its progress through outputLiveData.
 * EmptyResult is posted first, then either a SuccessResult wrapping a BooleanFlag or a
 * ConsumableEvent holding the ErrorCode taken from an ErrorResult. The repository's type parameter
 * D is only passed through.
 */
package com.aldano.everywhererun.settings.business

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.model.ErrorCode
import com.aldano.everywhererun.result.ConsumableEvent
import com.aldano.everywhererun.result.EmptyResult
import com.aldano.everywhererun.result.ErrorResult
import com.aldano.everywhererun.result.Payload
import com.aldano.everywhererun.result.Result2
import com.aldano.everywhererun.result.SuccessResult
import com.aldano.everywhererun.settings.business.affiliation.SettingsRepository
import com.aldano.everywhererun.settings.business.flag.BooleanFlag
import kotlinx.coroutines.launch

class ResetViewModel<D : Payload> constructor(private val affiliationResetRepository: SettingsRepository<D>) : ViewModel() {

    val outputLiveData: MutableLiveData<Result2> = MutableLiveData()

    fun submitReset(resetInfo: Triple<String, String, String?>){
        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, so assigning value directly is allowed
            // here.
            outputLiveData.value = EmptyResult
            // The Triple holds the client code, the flavor name and a nullable session id, in that
            // order, as the activity's requestReset builds it.
            val response: Payload = affiliationResetRepository.resetAffiliation(resetInfo.first, resetInfo.second, resetInfo.third)
            when(response){
                is BooleanFlag -> {
                    outputLiveData.value = SuccessResult<BooleanFlag>(response)
                }
                is ErrorResult<*> -> {
                    // The error is cast to ErrorCode, and the activity reads it back from the
                    // event payload.
                    outputLiveData.value = ConsumableEvent<ErrorCode>(response.error as ErrorCode)
                }
            }
        }
    }
}
