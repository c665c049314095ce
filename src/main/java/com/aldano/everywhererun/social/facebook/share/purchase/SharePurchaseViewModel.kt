/*
 * Publishes the outcome of building a purchase share link to observers through LiveData.
 * retrievePostData starts a coroutine in the ViewModel's scope. It first resets the output to
 * EmptyResult and then suspends on the repository. It posts SuccessResult with the payload if the
 * call returns, or ConsumableEvent(-1) if it throws.
 */
package com.aldano.everywhererun.social.facebook.share.purchase

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telnonor.trainerws.json.pojos.SocialItem
import com.aldano.everywhererun.result.ConsumableEvent
import com.aldano.everywhererun.result.EmptyResult
import com.aldano.everywhererun.result.Payload
import com.aldano.everywhererun.result.Result2
import com.aldano.everywhererun.result.SuccessResult
import com.aldano.everywhererun.social.facebook.share.purchase.repository.SharePurchaseRepository
import kotlinx.coroutines.launch

class SharePurchaseViewModel<D : Payload> internal constructor(private val sharePurchaseRepository: SharePurchaseRepository<D>) :
    ViewModel() {

    /**
     * Only this class writes results; observers get the read-only view below.
     */
    private val mutableOutputLiveData = MutableLiveData<Result2>()

    val outputLiveData: LiveData<Result2>
        get() = mutableOutputLiveData

    fun retrievePostData(socialItem: SocialItem) {
        viewModelScope.launch {
            // This is posted before the suspending call, so observers see the reset before any new
            // result arrives.
            mutableOutputLiveData.value = EmptyResult
            try {
                val payload = sharePurchaseRepository.getPostOgUrl(socialItem)
                mutableOutputLiveData.value = SuccessResult(payload)
            } catch (ex: Exception) {
                // Every Exception ends here, including the repository's RuntimeException when no
                // short link can be made.
                mutableOutputLiveData.value = ConsumableEvent(-1)
            }

        }
    }
}
