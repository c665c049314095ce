/*
 * Builds Branch SDK link content from app data and gates each public method on the device's API
 * level. initialize sets the SDK up, and getBranch hands out its instance. Two converter pairs
 * turn a SocialItem or a PostData into a BranchUniversalObject with title, description and image,
 * and into LinkProperties with matching Open Graph parameters plus optional tag, feature and
 * campaign. Below ICE_CREAM_SANDWICH_MR1 every method does nothing or returns null, so callers
 * must handle null results.
 */
package com.aldano.everywhererun.branch

import android.content.Context
import android.os.Build

import com.telnonor.trainerws.json.pojos.SocialItem
import com.aldano.everywhererun.R
import com.aldano.everywhererun.social.facebook.share.purchase.utils.areOptionalPropertiesValid
import com.aldano.everywhererun.social.facebook.share.workoutresult.repository.PostData

import io.branch.indexing.BranchUniversalObject
import io.branch.referral.Branch
import io.branch.referral.util.LinkProperties

object BranchUtils {

  @JvmStatic
  fun initialize(applicationContext: Context) {
    if (isSdkSupported()) {
      Branch.getAutoInstance(applicationContext)
    }
  }

  /**
   * Devices at or above ICE_CREAM_SANDWICH_MR1 pass, and this one check decides every public
   * method's behaviour.
   */
  private fun isSdkSupported(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
  }

  /**
   * Returns null if Branch is not supported on the device's Android version.
   */
  @JvmStatic
  fun getBranch(): Branch? {
    return if (isSdkSupported()) {
      Branch.getInstance()
    } else {
      null
    }
  }

  @JvmStatic
  fun toUniversalObject(socialItem: SocialItem): BranchUniversalObject? {
    if (!isSdkSupported()) { return null }

    val universalObject = BranchUniversalObject()
    // Every object gets this same fixed canonical identifier, so only the title, description,
    // image and metadata differ between objects.
    universalObject.setCanonicalIdentifier("u4fit://")
    universalObject.setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
    universalObject.setTitle(socialItem.title)
    universalObject.setContentDescription(socialItem.description)
    universalObject.setContentImageUrl(socialItem.urlImage)
    // Custom metadata carries the target resource, page count and web action, which the PostData
    // variant omits.
    universalObject.addContentMetadata("target_resource", socialItem.targetUrl)
    // targetPages becomes a base-10 string, so 12 gives "12".
    val targetPages = Integer.toString(socialItem.targetPages, 10) ?: "0"
    universalObject.addContentMetadata("pages", targetPages)
    universalObject.addContentMetadata("web_url_target_action", socialItem.webUrlTargetAction)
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

    // The Open Graph title, description and image are always set from the item.
    val properties = LinkProperties().apply {
      addControlParameter("\$og_title", socialItem.title)
      addControlParameter("\$og_description", socialItem.description)
      addControlParameter("\$og_image_url", socialItem.urlImage)
      // takeIf yields null when the optional properties are invalid, which skips og_type and the
      // Facebook app id read from resources.
      takeIf { socialItem.areOptionalPropertiesValid() }?.apply {
        addControlParameter("\$og_type", socialItem.socialCustomType)
        addControlParameter("\$og_app_id", context.getString(R.string.facebook_app_id))
      }
      // Each of tag, feature and campaign is applied only when it is non-null and not blank, and
      // campaign is stored as the ~campaign control parameter.
      takeIf { tag.isNullOrBlank() == false }?.let { addTag(tag) }
      takeIf { feature.isNullOrBlank() == false }?.let { setFeature(feature) }
      takeIf { campaign.isNullOrBlank() == false }?.let { addControlParameter("~campaign", campaign) }
    }

    return properties
  }

  @JvmStatic
  fun postToUniversalObject(postData: PostData): BranchUniversalObject? {
    if (!isSdkSupported()) { return null }

    val universalObject = BranchUniversalObject()
    universalObject.setCanonicalIdentifier("u4fit://")
    universalObject.setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
    universalObject.setTitle(postData.title)
    universalObject.setContentDescription(postData.description)
    universalObject.setContentImageUrl(postData.imageUrl)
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

    // Sets the same parameters as toLinkProperties except og_type and og_app_id, which are never
    // added here.
    val properties = LinkProperties().apply {
      addControlParameter("\$og_title", postData.title)
      addControlParameter("\$og_description", postData.description)
      addControlParameter("\$og_image_url", postData.imageUrl)
      takeIf { tag.isNullOrBlank() == false }?.let { addTag(tag) }
      takeIf { feature.isNullOrBlank() == false }?.let { setFeature(feature) }
      takeIf { campaign.isNullOrBlank() == false }?.let { addControlParameter("~campaign", campaign) }
    }

    return properties
  }
}
