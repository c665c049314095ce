/*
 * Validates social items and converts them to and from JSON, using one lazily created Jackson
 * ObjectMapper that the reader and writer share. The JSON helpers catch their errors and return
 * null instead of throwing, so callers must handle a null result.
 */
@file:JvmName("SocialItemUtils")

package com.aldano.everywhererun.social.facebook.share.purchase.utils

import com.telnonor.trainerws.json.pojos.SocialItem
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.IOException

/**
 * With the default lazy mode, the first use creates the mapper under synchronization, and later
 * calls reuse it.
 */
private val objectMapper by lazy { ObjectMapper() }

// A target URL is only accepted together with target pages
internal fun SocialItem?.areMandatoryPropertiesValid(): Boolean =
    !(this?.title.isNullOrBlank() ||
            this?.description.isNullOrBlank() ||
            this?.urlImage.isNullOrBlank() ||
            !this?.targetUrl.isNullOrBlank() && this?.targetPages?.compareTo(0)!! <= 0)

/**
 * This is false only when both socialCustomType and socialCustomOgPath are null or blank.
 */
internal fun SocialItem.areOptionalPropertiesValid(): Boolean =
    !(socialCustomType.isNullOrBlank() && socialCustomOgPath.isNullOrBlank())

internal fun getSocialItemFromJSON(socialItemAsString: String?): SocialItem? {
    var socialItem: SocialItem? = null
    // Null input skips parsing and returns null.
    if (socialItemAsString != null) {
        try {
            socialItem = objectMapper.readValue(
                socialItemAsString,
                SocialItem::class.java
            )
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    return socialItem
}

internal fun SocialItem.toJSON(): String? {
    var postAsString: String? = null
    try {
        // Serialization failures are swallowed, so a null result is the only sign of an error.
        postAsString = objectMapper.writeValueAsString(this)
    } catch (ignore: JsonProcessingException) {
    }

    return postAsString
}
