// Stand-in for com.google.android.libraries.ads.mobile.sdk.nativead (Google Mobile Ads SDK, next
// generation): native ads, their loader and their views. Every load answers no fill.
package com.google.android.libraries.ads.mobile.sdk.nativead

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.google.android.libraries.ads.mobile.sdk.common.Ad
import com.google.android.libraries.ads.mobile.sdk.common.BaseAdRequestBuilder
import com.google.android.libraries.ads.mobile.sdk.common.Image
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError

interface NativeAdEventCallback {
    fun onAdImpression() {}
    fun onAdClicked() {}
}

abstract class NativeAd : Ad {
    abstract val headline: String?
    abstract val advertiser: String?
    abstract val callToAction: String?
    abstract val icon: Image?
    abstract var adEventCallback: NativeAdEventCallback?

    enum class NativeAdType { NATIVE }
}

class NativeAdRequest private constructor(val adUnitId: String, val nativeAdTypes: List<NativeAd.NativeAdType>) {
    class Builder(adUnitId: String, private val nativeAdTypes: List<NativeAd.NativeAdType>) :
        BaseAdRequestBuilder<Builder>(adUnitId) {
        fun build(): NativeAdRequest = NativeAdRequest(adUnitId, nativeAdTypes)
    }
}

interface NativeAdLoaderCallback {
    fun onNativeAdLoaded(nativeAd: NativeAd) {}
    fun onAdFailedToLoad(adError: LoadAdError) {}
}

object NativeAdLoader {
    @JvmStatic
    fun load(adRequest: NativeAdRequest, adLoadCallback: NativeAdLoaderCallback) {
        adLoadCallback.onAdFailedToLoad(LoadAdError(LoadAdError.ErrorCode.NO_FILL, "No ad to show"))
    }
}

/**
 * An empty frame in this stub, while the SDK's MediaView shows the ad's main image or video.
 */
class MediaView(context: Context) : FrameLayout(context)

class NativeAdView(context: Context) : FrameLayout(context) {
    var headlineView: View? = null
    var advertiserView: View? = null
    var iconView: View? = null
    var callToActionView: View? = null
    private var ad: NativeAd? = null

    /**
     * Only keeps the ad: mediaView is ignored and nothing is bound to the asset views, while the
     * SDK registers the ad with this view to track clicks and impressions and fills the media
     * view.
     */
    fun registerNativeAd(nativeAd: NativeAd, mediaView: MediaView?) {
        ad = nativeAd
    }

    fun destroy() {
        ad = null
        removeAllViews()
    }
}
