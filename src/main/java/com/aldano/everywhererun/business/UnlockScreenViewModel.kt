/*
 * Turns query strings into business results: each value set on queryLiveData is passed to
 * UnlockQueryMapper, which asks the repository for a LiveData, and outputLiveData follows
 * whichever of those is newest through switchMap. Callers push queries into queryLiveData and
 * observe outputLiveData.
 */
package com.aldano.everywhererun.business

import android.app.Application
import android.arch.core.util.Function
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import com.aldano.everywhererun.business.repository.BusinessRepository
import com.aldano.everywhererun.model.BusinessDomain
import com.aldano.everywhererun.model.BusinessResult

class UnlockScreenViewModel< DOMAIN: BusinessDomain,
                                            RESPONSE : LiveData<BusinessResult>,
                                            in REPO_TYPE : Any>(
        application: Application,
        businessRepository: BusinessRepository<DOMAIN, RESPONSE, REPO_TYPE>): AndroidViewModel(application) {

    /**
     * Input side of the chain; every value set here causes a new repository query call, even when
     * it repeats the previous string.
     */
    val queryLiveData = MutableLiveData<String>()

    /**
     * Assigned once in init, so it is ready before any caller can read it; the private setter
     * keeps outside code from replacing the switchMap chain.
     */
    lateinit var outputLiveData : LiveData<BusinessResult>
        private set

    private val businessRepository = businessRepository

    init {
        initOutputLiveData()
    }

    private fun initOutputLiveData() {
        outputLiveData = Transformations.switchMap(queryLiveData, UnlockQueryMapper(this))
    }

    // Passes the trimmed query to the repository; a null query yields no result.
    private class UnlockQueryMapper< DOMAIN: BusinessDomain,
                            RESPONSE : LiveData<BusinessResult>,
                            in REPO_TYPE : Any>(val viewModel: UnlockScreenViewModel<DOMAIN, RESPONSE, REPO_TYPE>)
        : Function<String?, LiveData<BusinessResult>> {
        override fun apply(input: String?) : LiveData<BusinessResult>?
            = input?.let {
                viewModel.businessRepository.query(input.trim()) }
    }
}
