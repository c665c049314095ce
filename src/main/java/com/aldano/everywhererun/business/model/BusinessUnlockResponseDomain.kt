/*
 * Immutable result of a business unlock request, returned as a payload.
 */
package com.aldano.everywhererun.business.model

import com.aldano.everywhererun.result.Payload

data class BusinessUnlockResponseDomain(
    val code: String,
    val isActive: Boolean,
    val name: String
) : Payload
