/*
 * Turns the callback-based business unlock request into a suspending call whose result is always a
 * Payload. A success response is mapped to the domain model, while a failure is translated through
 * its error code into an ErrorResult carrying a message resource.
 */
package com.aldano.everywhererun.business.repository

import com.telnonor.trainerws.json.pojos.BusinessUnlockResponse
import com.aldano.everywhererun.AppFlavor
import com.aldano.everywhererun.MainApplication
import com.aldano.everywhererun.business.model.BusinessUnlockResponseDomain
import com.aldano.everywhererun.result.ErrorResult
import com.aldano.everywhererun.result.Payload
import app.model.ErrorCode
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class BusinessUnlockRepository(
    private val application: MainApplication
) : UnlockRepository<Payload> {
    /**
     * The coroutine resumes from whichever callback fires; resuming a second time would throw.
     */
    override suspend fun requestUnlock(code: String): Payload = suspendCoroutine { cont ->
        application.requestManager.businessUnlock(
            code,
            "application/vnd.ews.v1.5+json",
            AppFlavor.getCurrentFlavorName(),
            {
                cont.resume(it.toDomain())
            }, {
                // Failures are delivered as an error payload, not as an exception
                val errorCode = ErrorCode.fromError(it)
                cont.resume(ErrorResult(errorCode.messageResId))
            }
        )

    }

    /**
     * Renders the code in decimal.
     */
    private fun BusinessUnlockResponse.toDomain() = BusinessUnlockResponseDomain(
        code.toString(10),
        businessAffiliationActive,
        name
    )
}
