/*
 * Declares the suspending source that turns a social item into a payload of type D for the share
 * view model.
 */
package com.aldano.everywhererun.social.facebook.share.purchase.repository

import com.telnonor.trainerws.json.pojos.SocialItem
import com.aldano.everywhererun.result.Container
import com.aldano.everywhererun.result.Payload

interface SharePurchaseRepository<D: Payload> : Container<D> {
    suspend fun getPostOgUrl(socialItem: SocialItem): D
}
