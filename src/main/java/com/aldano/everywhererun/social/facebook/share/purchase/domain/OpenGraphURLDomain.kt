/*
 * Wraps one URL as a DomainModel, which the purchase share builder turns into a link.
 */
package com.aldano.everywhererun.social.facebook.share.purchase.domain

import com.aldano.everywhererun.result.DomainModel
import java.net.URL

data class OpenGraphURLDomain(val url: URL)
    : DomainModel
