/*
 * Jackson-mapped reply that holds only a success flag, with unknown JSON fields ignored.
 */
package com.telnonor.trainerws.json.pojos

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class BusinessAffiliationResetResponse (
    val success : Boolean
)
