/*
 * Builds a short link for a social item and wraps it as an OpenGraphURLDomain. getPostOgUrl moves
 * to the Default dispatcher and calls getShortUrl. That call converts the item into a universal
 * object and link properties with BranchUtils, then asks for a short URL. A null at any step ends
 * in a RuntimeException.
 */
package com.aldano.everywhererun.social.facebook.share.purchase.repository

import android.content.Context
import com.telnonor.trainerws.json.pojos.SocialItem
import com.aldano.everywhererun.branch.BranchUtils
import com.aldano.everywhererun.result.Payload
import com.aldano.everywhererun.social.facebook.share.domain.OpenGraphURLDomain
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SharePurchaseRepositoryImpl(private val context: Context) :
    SharePurchaseRepository<Payload> {
    private fun getShortUrl(socialItem: SocialItem): String? {
        val universalObject = BranchUtils.toUniversalObject(socialItem)
        val properties = BranchUtils.toLinkProperties(
            socialItem, context,
            "purchase_post_fb", "sharing", "fb_purch_post_android"
        )
        // If either conversion yields null, no link request is made and the caller gets null.
        return if (universalObject != null && properties != null) {
            universalObject.getShortUrl(context, properties, false)
        } else {
            null
        }
    }

    private fun mapToDomainObject(url: String): OpenGraphURLDomain {
        // URL throws MalformedURLException for an unparsable string, and that exception also
        // leaves getPostOgUrl.
        return OpenGraphURLDomain(URL(url))
    }

    override suspend fun getPostOgUrl(socialItem: SocialItem): OpenGraphURLDomain {
        // Running here keeps the synchronous getShortUrl call off the caller's thread.
        return withContext(Dispatchers.Default) {
            val shortUrl = getShortUrl(socialItem)

            shortUrl?.let {
                mapToDomainObject(it)
            } ?: throw RuntimeException("Cannot retrieve a branch link")
        }
    }

}
