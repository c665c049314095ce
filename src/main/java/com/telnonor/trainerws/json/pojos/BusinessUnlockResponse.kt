/*
 * Jackson-mapped unlock reply with a code, name, description, email and affiliation state, with
 * unknown JSON fields ignored.
 */
package com.telnonor.trainerws.json.pojos

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class BusinessUnlockResponse(
     val code: Int,
    val name: String,
    val description: String,
    val email: String,
    val businessAffiliationActive: Boolean
)
