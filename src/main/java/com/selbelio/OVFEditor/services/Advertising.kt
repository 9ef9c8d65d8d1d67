/*
 * Coordinates the ads of one activity by tracking network reachability, gathering user consent and
 * starting the Mobile Ads SDK, then switching three AdInventory instances on and off. update() is
 * the single place that recomputes each inventory from initialized, canRequestAds and online
 * together with the host flags, and every state change calls it. start() must run before anything
 * loads, because the SDK is initialized only after consent settles; stop() unregisters the network
 * callback and invalidates all inventories. The Compose-observable flags expose consent, network
 * and full-screen progress to the UI.
 */
package com.selbelio.OVFEditor.services

import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.lifecycleScope
import com.google.android.libraries.ads.mobile.sdk.MobileAds
import com.google.android.libraries.ads.mobile.sdk.banner.AdSize
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationConfig
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAd
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAdEventCallback
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdEventCallback
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.selbelio.OVFEditor.R
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * NO_FILL and CANCELLED are expected outcomes and are not reported; any other code is passed on
 * with its numeric value.
 */
internal fun reportAdLoadFailure(operation: String, error: LoadAdError) {
    if (error.code == LoadAdError.ErrorCode.NO_FILL || error.code == LoadAdError.ErrorCode.CANCELLED) return
    reportFailure(operation, error.code.value)
}

/**
 * The ads of one activity: the consent, the network state, and the inventories of the
 * interstitial before sharing, the native ad of the Save page and the home banner, each active
 * while its screen is idle.
 */
class Advertising(private val activity: ComponentActivity, private val ids: AdUnitIds = AdUnitIds.samples) {
    private val consent: ConsentInformation = UserMessagingPlatform.getConsentInformation(activity)
    private val connectivity = activity.getSystemService(ConnectivityManager::class.java)
    private val scope = activity.lifecycleScope
    /**
     * Set on the UI thread once MobileAds.initialize completes; until then update() keeps every
     * inventory inactive, and it stops consentSettled from initializing twice.
     */
    private var initialized = false
    /**
     * Host flags written only by setHosts and read by update().
     */
    private var home = false
    private var adScreen = false
    private var preloadSharing = false

    /**
     * Each inventory gets its refresh constant, its ad type's destroy and a suspending loader.
     */
    private val interstitials = AdInventory(scope, INTERSTITIAL_REFRESH, InterstitialAd::destroy, { loadInterstitial(ids) })
    /**
     * Native ads get an event callback when loaded, so their impressions are recorded back into
     * this inventory.
     */
    private val natives: AdInventory<NativeAd> = AdInventory(scope, NATIVE_REFRESH, NativeAd::destroy, {
        loadNative(ids).also { ad -> ad.adEventCallback = nativeImpression(ad) }
    })
    private val banners = AdInventory(scope, BANNER_REFRESH, BannerAd::destroy, { loadBanner() })

    /**
     * Both start from whether a default network exists at construction time.
     */
    var online by mutableStateOf(connectivity?.activeNetwork != null)
        private set
    var hasNetworkPath by mutableStateOf(connectivity?.activeNetwork != null)
        private set
    var requesting by mutableStateOf(false)
        private set
    var presentingAd by mutableStateOf(false)
        private set
    var privacyOptionsRequired by mutableStateOf(false)
        private set
    /**
     * False while consent is being requested or an interstitial is on screen, so other prompts
     * wait.
     */
    val allowsPrompts: Boolean
        get() = !requesting && !presentingAd

    /** A new visit of the Save input lets a shown native ad be replaced. */
    var saveInputVisit = false
        set(value) {
            // Only a false-to-true change begins a native visit; setting true again while already
            // true does nothing.
            if (value && !field) natives.beginNativeVisit()
            field = value
        }

    var nativePlacement = false
        set(value) {
            field = value
            update()
        }

    val nativeAd: NativeAd? get() = natives.fresh()
    val homeBanner: BannerAd? get() = banners.fresh()

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        // Network callbacks arrive off the main thread, so the Compose state and the inventories
        // are changed on the UI thread.
        override fun onAvailable(network: Network) = activity.runOnUiThread {
            hasNetworkPath = true
            online = true
            interstitials.networkRestored()
            natives.networkRestored()
            banners.networkRestored()
            update()
        }

        override fun onLost(network: Network) = activity.runOnUiThread {
            // Another network may still be active after one is lost, so activeNetwork is read
            // again instead of assuming offline.
            hasNetworkPath = connectivity?.activeNetwork != null
            online = hasNetworkPath
            update()
        }
    }

    /** Asks for the consent (showing the form where it is required), then starts the SDK. */
    fun start() {
        // Registered before the consent request so that online tracking is already live when the
        // SDK starts.
        connectivity?.registerDefaultNetworkCallback(networkCallback)
        requesting = true
        // The success and failure paths both end in consentSettled; on success the form is shown
        // only when required, and its callback settles too.
        consent.requestConsentInfoUpdate(
            activity,
            ConsentRequestParameters.Builder().build(),
            { UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { consentSettled() } },
            { consentSettled() },
        )
    }

    fun stop() {
        connectivity?.unregisterNetworkCallback(networkCallback)
        interstitials.invalidate()
        natives.invalidate()
        banners.invalidate()
    }

    private fun consentSettled() {
        requesting = false
        applyConsent()
        if (consent.canRequestAds() && !initialized) {
            // The completion callback is not assumed to be on the main thread, so initialized is
            // set and update() called through runOnUiThread.
            MobileAds.initialize(activity, InitializationConfig.Builder(activity.getString(R.string.admob_app_id)).build()) {
                activity.runOnUiThread {
                    initialized = true
                    update()
                }
            }
        }
    }

    private fun applyConsent() {
        privacyOptionsRequired = consent.privacyOptionsRequirementStatus ==
            ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
        // Analytics consent follows whether ads may be requested, so one consent decision drives
        // both.
        activity.applyAnalyticsConsent(ConsentPolicy.from(activity), consent.canRequestAds())
    }

    fun showPrivacyOptions() {
        UserMessagingPlatform.showPrivacyOptionsForm(activity) { applyConsent() }
    }

    /** Which screens may show or preload ads now: home (banner), an ad screen (native), sharing (interstitial). */
    fun setHosts(home: Boolean, adScreen: Boolean, preloadSharing: Boolean) {
        this.home = home
        this.adScreen = adScreen
        this.preloadSharing = preloadSharing
        update()
    }

    private fun update() {
        // With initialized and consent granted but online false, ready is false and all three
        // inventories are switched off.
        val ready = initialized && consent.canRequestAds() && online
        banners.setActive(ready && home)
        // Natives stay active only while a placement is shown, but an ad screen alone asks for a
        // one-time preload.
        natives.setActive(ready && nativePlacement, preloadOnce = ready && adScreen)
        interstitials.setActive(ready && preloadSharing)
    }

    /** Shows a loaded interstitial before a share; completes once it is gone, or at once without one. */
    fun beforeSharing(): CompletableDeferred<Unit> {
        val done = CompletableDeferred<Unit>()
        // The taken ad is owned here: it is destroyed at once if it cannot be shown, otherwise
        // after dismissal or a failed show.
        val ad = interstitials.take()
        if (ad == null || activity.isFinishing) {
            ad?.destroy()
            done.complete(Unit)
            return done
        }
        // Shared by dismissal and show failure, so presentingAd always clears and the deferred
        // always completes.
        fun finished() = activity.runOnUiThread {
            presentingAd = false
            ad.destroy()
            done.complete(Unit)
        }
        ad.adEventCallback = object : InterstitialAdEventCallback {
            override fun onAdDismissedFullScreenContent() = finished()
            override fun onAdFailedToShowFullScreenContent(fullScreenContentError: FullScreenContentError) = finished()
        }
        // Set before show so allowsPrompts turns false while the ad is on screen.
        presentingAd = true
        ad.show(activity)
        return done
    }

    /**
     * Four lines of text: SDK version, device and OS, consent status, and network state.
     */
    fun deviceDiagnostics(): String = listOf(
        "Mobile Ads ${MobileAds.getVersion()}",
        "${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT})",
        "Consent: ${consent.privacyOptionsRequirementStatus}, ads ${if (consent.canRequestAds()) "allowed" else "not allowed"}",
        "Network: ${if (online) "online" else "offline"}",
    ).joinToString("\n")

    private fun nativeImpression(ad: NativeAd) = object : NativeAdEventCallback {
        override fun onAdImpression() {
            activity.runOnUiThread { natives.recordImpression(ad) }
        }
    }

    private suspend fun loadBanner(): BannerAd = suspendCancellableCoroutine { cont ->
        val width = activity.resources.configuration.screenWidthDp
        BannerAd.load(
            ids.bannerRequest(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, width)),
            object : AdLoadCallback<BannerAd> {
                override fun onAdLoaded(ad: BannerAd) {
                    cont.resume(ad) { _, staleAd, _ -> staleAd.destroy() }
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    cont.resumeWithException(adLoadFailure("banner_load", adError))
                }
            },
        )
    }

    companion object {
        /**
         * Refresh intervals in milliseconds: 30 minutes, 5 minutes and 1 minute.
         */
        private const val INTERSTITIAL_REFRESH = 30 * 60_000L
        private const val NATIVE_REFRESH = 5 * 60_000L
        private const val BANNER_REFRESH = 60_000L
    }
}
