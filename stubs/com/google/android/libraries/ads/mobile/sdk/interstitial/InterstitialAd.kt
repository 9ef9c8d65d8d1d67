// Stand-in for com.google.android.libraries.ads.mobile.sdk.interstitial (Google Mobile Ads SDK, next
// generation). The stand-in has no ad to fill a request with: every load answers no fill.
package com.google.android.libraries.ads.mobile.sdk.interstitial

import android.app.Activity
import com.google.android.libraries.ads.mobile.sdk.common.Ad
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError

interface InterstitialAdEventCallback {
    fun onAdShowedFullScreenContent() {}
    fun onAdDismissedFullScreenContent() {}
    fun onAdFailedToShowFullScreenContent(fullScreenContentError: FullScreenContentError) {}
    fun onAdImpression() {}
}

abstract class InterstitialAd : Ad {
    abstract var adEventCallback: InterstitialAdEventCallback?
    abstract fun show(activity: Activity)

    companion object {
        @JvmStatic
        fun load(adRequest: AdRequest, adLoadCallback: AdLoadCallback<InterstitialAd>) {
            adLoadCallback.onAdFailedToLoad(LoadAdError.noFill())
        }
    }
}
