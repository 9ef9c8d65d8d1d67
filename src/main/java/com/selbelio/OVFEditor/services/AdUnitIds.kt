package com.selbelio.OVFEditor.services

import com.google.android.libraries.ads.mobile.sdk.banner.AdSize
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdRequest
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdRequest

/** The ad units of the placements, and the requests for them. */
class AdUnitIds(val interstitial: String, val native: String, val banner: String) {
    fun interstitialRequest(): AdRequest = AdRequest.Builder(interstitial).build()

    fun nativeRequest(): NativeAdRequest = NativeAdRequest.Builder(native, listOf(NativeAd.NativeAdType.NATIVE)).build()

    fun bannerRequest(size: AdSize): BannerAdRequest = BannerAdRequest.Builder(banner, size).build()

    companion object {
        /** Google's sample ad units, which serve test ads only (the app's own units are not in the tree). */
        val samples = AdUnitIds(
            interstitial = "ca-app-pub-3940256099942544/1033173712",
            native = "ca-app-pub-3940256099942544/2247696110",
            banner = "ca-app-pub-3940256099942544/9214589741",
        )
    }
}
