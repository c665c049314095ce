package com.aldano.everywhererun.branch

import android.content.Context
import android.os.Build

import com.telnonor.trainerws.json.pojos.SocialItem
import com.aldano.everywhererun.R
import com.aldano.everywhererun.social.facebook.share.purchase.utils.SocialItemUtils
import com.aldano.everywhererun.social.facebook.share.workoutresult.repository.PostData

import io.branch.indexing.BranchUniversalObject
import io.branch.referral.b
import io.branch.referral.util.LinkProperties

object BranchUtils {

  @JvmStatic
  fun initialize(applicationContext: Context) {
    // Setup is skipped entirely below the supported API level.
    if (isSdkSupported()) {
      b.a(applicationContext)
    }
  }

  private fun isSdkSupported(): Boolean {
    // Every public entry point checks this and returns null when false.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
  }

  /**
   * Returns null if Branch is not supported on the device's Android version.
   */
  @JvmStatic
  fun getBranch(): b? {
    return if (isSdkSupported()) {
      b.l()
    } else {
      null
    }
  }

  @JvmStatic
  fun toUniversalObject(socialItem: SocialItem): BranchUniversalObject? {
    if (!isSdkSupported()) { return null }

    val universalObject = BranchUniversalObject()
    universalObject.a("u4fit://")
    universalObject.a(BranchUniversalObject.b.PUBLIC)
    universalObject.d(socialItem.title)
    universalObject.b(socialItem.description)
    universalObject.c(socialItem.urlImage)
    universalObject.a("target_resource", socialItem.targetUrl)
    // toString never returns null, so the "0" fallback is never used; page count is written in
    // base 10, e.g. 3 becomes "3".
    val targetPages = Integer.toString(socialItem.targetPages, 10) ?: "0"
    // Metadata values are strings, so the page count is converted first.
    universalObject.a("pages", targetPages)
    universalObject.a("web_url_target_action", socialItem.webUrlTargetAction)
    return universalObject
  }

  @JvmStatic
  fun toLinkProperties(
    socialItem: SocialItem,
    context: Context,
    tag: String?,
    feature: String?,
    campaign: String?
  ): LinkProperties? {
    if (!isSdkSupported()) { return null }

    val properties = LinkProperties().apply {
      a("\$og_title", socialItem.title)
      a("\$og_description", socialItem.description)
      a("\$og_image_url", socialItem.urlImage)
      // Type and app id are added only when the optional properties validate; otherwise the link
      // carries just title, description and image.
      takeIf { SocialItemUtils.areOptionalPropertiesValid(socialItem) }?.apply {
        a("\$og_type", socialItem.socialCustomType)
        a("\$og_app_id", context.getString(R.string.facebook_app_id))
      }
      // Null or blank tag, feature and campaign values are skipped instead of being stored as
      // empty.
      takeIf { tag.isNullOrBlank() == false }?.let { a(tag) }
      takeIf { feature.isNullOrBlank() == false }?.let { b(feature) }
      takeIf { campaign.isNullOrBlank() == false }?.let { a("~campaign", campaign) }
    }

    return properties
  }

  @JvmStatic
  fun postToUniversalObject(postData: PostData): BranchUniversalObject? {
    if (!isSdkSupported()) { return null }

    val universalObject = BranchUniversalObject()
    universalObject.a("u4fit://")
    universalObject.a(BranchUniversalObject.b.PUBLIC)
    universalObject.d(postData.title)
    universalObject.b(postData.description)
    universalObject.c(postData.imageUrl)
    return universalObject
  }

  @JvmStatic
  fun postToLinkProperties(
    postData: PostData,
    context: Context,
    tag: String?,
    feature: String?,
    campaign: String?
  ): LinkProperties? {
    if (!isSdkSupported()) { return null }

    val properties = LinkProperties().apply {
      a("\$og_title", postData.title)
      a("\$og_description", postData.description)
      a("\$og_image_url", postData.imageUrl)
      takeIf { tag.isNullOrBlank() == false }?.let { a(tag) }
      takeIf { feature.isNullOrBlank() == false }?.let { b(feature) }
      takeIf { campaign.isNullOrBlank() == false }?.let { a("~campaign", campaign) }
    }

    return properties
  }
}
