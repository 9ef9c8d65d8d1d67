// Stand-in for com.google.android.libraries.ads.mobile.sdk.banner (Google Mobile Ads SDK, next
// generation): banner ads and their sizes. Every load answers no fill.
package com.google.android.libraries.ads.mobile.sdk.banner

import android.app.Activity
import android.content.Context
import android.view.View
import com.google.android.libraries.ads.mobile.sdk.common.Ad
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.BaseAdRequestBuilder
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError

class AdSize(val width: Int, val height: Int) {
    companion object {
        /** An anchored adaptive banner: the full width, about a sixth as high, between 50 and 90 dp. */
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int): AdSize =
            AdSize(width, (width * 0.15f).toInt().coerceIn(50, 90))
    }
}

class BannerAdRequest private constructor(val adUnitId: String, val adSize: AdSize) {
    class Builder(adUnitId: String, private val adSize: AdSize) : BaseAdRequestBuilder<Builder>(adUnitId) {
        fun build(): BannerAdRequest = BannerAdRequest(adUnitId, adSize)
    }
}

abstract class BannerAd : Ad {
    abstract fun getView(activity: Activity): View

    companion object {
        @JvmStatic
        fun load(adRequest: BannerAdRequest, adLoadCallback: AdLoadCallback<BannerAd>) {
            adLoadCallback.onAdFailedToLoad(LoadAdError(LoadAdError.ErrorCode.NO_FILL, "No ad to show"))
        }
    }
}
