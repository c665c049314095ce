/*
 * Creates BusinessUnlockViewModel with the given application and UnlockRepository, which the
 * default AndroidViewModelFactory has no way to pass in.
 */
package com.aldano.everywhererun.business

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.aldano.everywhererun.business.repository.UnlockRepository
import com.aldano.everywhererun.result.Payload

class BusinessUnlockViewModelFactory(
    private val application: Application,
    private val businessRepository: UnlockRepository<Payload>
) : ViewModelProvider.AndroidViewModelFactory(application)  {

    /**
     * A BusinessUnlockViewModel comes back whatever modelClass is requested, so only that class
     * may be asked for.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return BusinessUnlockViewModel<Payload>(
            application,
            businessRepository
        ) as T
    }
}
