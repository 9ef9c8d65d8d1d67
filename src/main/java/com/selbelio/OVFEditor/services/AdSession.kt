/*
 * Turns the ads SDK's callback-based loads of interstitial and native ads into suspending calls
 * that return the ad or throw AdLoadFailure. SDK load errors are reported and mapped to a coarse
 * AdFailure category by adLoadFailure. A RuntimeException thrown while starting a load is reported
 * with code 0 and treated as temporary. Each successful resume carries a cancellation handler, so
 * an ad that arrives after the caller was cancelled is destroyed rather than left unowned.
 */
package com.selbelio.OVFEditor.services

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAd
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdLoader
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdLoaderCallback
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Reports first, then maps the code; any code not listed, CANCELLED included, becomes TEMPORARY,
 * so callers see only the four categories.
 */
internal fun adLoadFailure(operation: String, error: LoadAdError): AdLoadFailure {
    reportAdLoadFailure(operation, error)
    return AdLoadFailure(
        when (error.code) {
            LoadAdError.ErrorCode.NO_FILL -> AdFailure.NO_FILL
            LoadAdError.ErrorCode.NETWORK_ERROR,
            LoadAdError.ErrorCode.TIMEOUT -> AdFailure.NETWORK
            LoadAdError.ErrorCode.INVALID_REQUEST,
            LoadAdError.ErrorCode.APP_ID_MISSING,
            LoadAdError.ErrorCode.NOT_FOUND -> AdFailure.CONFIGURATION
            else -> AdFailure.TEMPORARY
        },
    )
}

/** Load one attempt. Destroying the abandoned result prevents leaked ad resources. */
internal suspend fun loadInterstitial(ids: AdUnitIds): InterstitialAd =
    suspendCancellableCoroutine { cont ->
        try {
            InterstitialAd.load(ids.interstitialRequest(), object : AdLoadCallback<InterstitialAd> {
                override fun onAdLoaded(ad: InterstitialAd) {
                    cont.resume(ad) { _, staleAd, _ -> staleAd.destroy() }
                }
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    cont.resumeWithException(adLoadFailure("interstitial_load", adError))
                }
            })
        } catch (_: RuntimeException) {
            reportFailure("interstitial_load", 0)
            cont.resumeWithException(AdLoadFailure(AdFailure.TEMPORARY))
        }
    }

/**
 * Works like loadInterstitial for a native ad: the same error mapping, the same cleanup of a
 * result that arrives too late, and the same handling of a throw at load start.
 */
internal suspend fun loadNative(ids: AdUnitIds): NativeAd =
    suspendCancellableCoroutine { cont ->
        try {
            NativeAdLoader.load(ids.nativeRequest(), object : NativeAdLoaderCallback {
                override fun onNativeAdLoaded(nativeAd: NativeAd) {
                    cont.resume(nativeAd) { _, staleAd, _ -> staleAd.destroy() }
                }
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    cont.resumeWithException(adLoadFailure("native_load", adError))
                }
            })
        } catch (_: RuntimeException) {
            reportFailure("native_load", 0)
            cont.resumeWithException(AdLoadFailure(AdFailure.TEMPORARY))
        }
    }
