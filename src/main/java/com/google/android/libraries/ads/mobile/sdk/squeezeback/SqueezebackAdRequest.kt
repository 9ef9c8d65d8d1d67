package com.google.android.libraries.ads.mobile.sdk.squeezeback

import android.os.Bundle

import com.google.android.libraries.ads.mobile.sdk.common.AdRequest
import com.google.android.libraries.ads.mobile.sdk.common.BaseAdRequestBuilder

/**
 * A Squeezeback ad request.
 *
 * Use this class to specify information about an ad request and load the ad.
 *
 * Call [SqueezebackAd.load] to request an ad.
 */
public class SqueezebackAdRequest
private constructor(
  adUnitId: String,
  keywords: LinkedHashSet<String>?,
  contentUrl: String?,
  customTargeting: LinkedHashMap<String, String>?,
  extras: Bundle?,
  categoryExclusions: HashSet<String>?,
  keywordExclusions: HashSet<String>?,
  customTargetingArrays: LinkedHashMap<String, Any>?,
  publisherProvidedId: String?,
  requestAgent: String?,
  timeout: Long,
  nonPersonalized: Boolean,
) :
  AdRequest(
    adUnitId,
    keywords,
    contentUrl,
    customTargeting,
    extras,
    categoryExclusions,
    keywordExclusions,
    customTargetingArrays,
    publisherProvidedId,
    requestAgent,
    timeout,
    nonPersonalized,
  ) {

  /**
   * A [SqueezebackAdRequest] builder.
   *
   * @see SqueezebackAdRequest
   */
  public class Builder(adUnitId: String) : BaseAdRequestBuilder<Builder>(adUnitId) {

    override fun self(): Builder = this

    /** Returns an [SqueezebackAdRequest] object to be used in [SqueezebackAd.load]. */
    public fun build(): SqueezebackAdRequest =
      SqueezebackAdRequest(
        adUnitId ?: throw IllegalArgumentException("Ad unit ID cannot be null."),
        keywords,
        contentUrl,
        customTargeting,
        extras,
        categoryExclusions,
        keywordExclusions,
        customTargetingArrays,
        publisherProvidedId,
        requestAgent,
        timeout,
        nonPersonalized,
      )
  }
}
