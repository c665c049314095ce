/*
 * Turns a domain Open Graph URL into Facebook share link content. The URL is converted to a string
 * and parsed as an Android Uri, and a hashtag read from a string resource is attached; the context
 * is used only to read that resource.
 */
package com.aldano.everywhererun.social.facebook.share.utils

import android.content.Context
import android.net.Uri
import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.ShareLinkContent
import com.aldano.everywhererun.R
import com.aldano.everywhererun.social.facebook.share.domain.OpenGraphURLDomain

class ShareLinkContentBuilder(val context: Context) {

    fun build(openGraphURLDomain: OpenGraphURLDomain): ShareLinkContent {
        val shareLinkContent = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(openGraphURLDomain.url.toString()))
                .setShareHashtag(
                        ShareHashtag.Builder()
                                .setHashtag(context.getString(R.string.u4fit_hash_tag))
                                .build())
                .build()

        return shareLinkContent
    }
}
