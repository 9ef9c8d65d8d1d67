package com.google.android.libraries.ads.mobile.sdk.squeezeback

import android.app.Activity

import com.google.android.libraries.ads.mobile.sdk.common.Ad
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadResult

/** Represents a Squeezeback ad. */
public interface SqueezebackAd : Ad {

  /** Callback to notify the publisher about ad events. */
  override public var adEventCallback: SqueezebackAdEventCallback?

  /** Shows the ad with the default options. */
  public fun show(activity: Activity)

  /** Shows the ad with the specified Squeezeback ad options. */
  public fun show(activity: Activity, options: SqueezebackAdOptions)

  /** Hides the ad. */
  public fun hide()

  /**
   * Loads a new Squeezeback ad, either reporting the result to an [AdLoadCallback] or returning
   * it from a suspending call.
   *
   * @see SqueezebackAdRequest
   */
  public companion object {
    @JvmStatic
    public fun load(
      adRequest: SqueezebackAdRequest,
      adLoadCallback: AdLoadCallback<SqueezebackAd>,
    ) {
      SqueezebackAdImpl.load(adRequest, adLoadCallback)
    }

    public suspend fun load(adRequest: SqueezebackAdRequest): AdLoadResult<SqueezebackAd> =
      SqueezebackAdImpl.load(adRequest)
  }
}
