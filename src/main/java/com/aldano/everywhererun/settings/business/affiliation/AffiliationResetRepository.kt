/*
 * Sends a business-affiliation reset through the application's request manager and suspends until
 * Volley answers. A response becomes a BooleanFlag carrying its success field, and a VolleyError
 * becomes an ErrorResult with the ErrorCode derived from it. Both outcomes resume one shared
 * continuation, so failures reach the caller as a Payload rather than as an exception.
 */
package com.aldano.everywhererun.settings.business.affiliation

import com.android.volley.Response
import com.android.volley.VolleyError
import com.telnonor.trainerws.json.pojos.BusinessAffiliationResetResponse
import com.aldano.everywhererun.MainApplication
import com.aldano.everywhererun.result.ErrorResult
import com.aldano.everywhererun.result.Payload
import com.aldano.everywhererun.settings.business.flag.BooleanFlag
import app.model.ErrorCode
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class AffiliationResetRepository(
    private val application: MainApplication
) : SettingsRepository<Payload> {

    /**
     * The caller must check whether the returned Payload is a BooleanFlag or an ErrorResult. The
     * nullable sessionId is forwarded unchanged.
     */
    override suspend fun resetAffiliation(clientCode: String, flavorName: String, sessionId: String?): Payload {
        // Bridges the callback-based Volley request into a suspending call
        return suspendCoroutine() { continuation ->
            val resolveResponseListener = ResponseListener(continuation, this)
            val errorResponseListener = ErrorListener(continuation)

            application.requestManager.resetBusinessAffiliation(clientCode, flavorName, sessionId,
                "application/vnd.ews.v1.5+json",resolveResponseListener, errorResponseListener
            )
        }
    }

    private fun toResult(response: BusinessAffiliationResetResponse): BooleanFlag {
        // A response whose success is false still yields a BooleanFlag, not an ErrorResult.
        return BooleanFlag(response.success)
    }

    /**
     * Keeps the repository so it can call the private toResult.
     */
    private class ResponseListener(
        private val continuation: Continuation<Payload>,
        private val repository: AffiliationResetRepository
    ) : Response.Listener<BusinessAffiliationResetResponse> {
        override fun onResponse(response: BusinessAffiliationResetResponse) {
            val payload = repository.toResult(response)
            continuation.resume(payload)
        }
    }

    private class ErrorListener(
        private val continuation: Continuation<Payload>
    ) : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError) {
            val errorCode = ErrorCode.fromError(error)
            continuation.resume(ErrorResult(errorCode))
        }
    }
}
