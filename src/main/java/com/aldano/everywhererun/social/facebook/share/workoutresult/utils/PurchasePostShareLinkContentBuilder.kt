/*
 * Turns an OpenGraphURLDomain into Facebook link share content: the URL becomes the content URL,
 * and a hashtag from string resources is attached.
 */
package com.aldano.everywhererun.social.facebook.share.workoutresult.utils

import android.content.Context
import android.net.Uri
import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.ShareLinkContent
import com.aldano.everywhererun.R
import com.aldano.everywhererun.social.facebook.share.purchase.domain.OpenGraphURLDomain

class PurchasePostShareLinkContentBuilder(val context: Context) {

  fun buildPurchasePostShareLinkContent(openGraphURLDomain: OpenGraphURLDomain): ShareLinkContent {
    val builder = ShareLinkContent.Builder()
    // The java.net.URL goes through its string form because the share builder takes an Android
    // Uri.
    builder.setContentUrl(Uri.parse(openGraphURLDomain.url.toString()))
    builder.setShareHashtag(ShareHashtag.Builder().setHashtag(context.getString(R.string.u4fit_hash_tag)).build())
    return builder.build()
  }
}
