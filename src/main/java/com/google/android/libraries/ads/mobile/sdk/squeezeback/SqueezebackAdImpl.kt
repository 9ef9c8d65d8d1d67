/*
 * Implements the Squeezeback ad on top of the native ad implementation by pairing an internal
 * native ad with a loader. Loading asks the SDK component for a loader factory, which builds a
 * loader for the request. That loader is then either run by a suspending runner or handed to a
 * launcher with the publisher's callback. After loading, show, hide and destroy each fetch a
 * controller from the loader's provider and delegate to it.
 */
package com.google.android.libraries.ads.mobile.sdk.squeezeback

import ads_mobile_sdk.AdEventCallbackChangeHandler
import ads_mobile_sdk.AdEventCallbackDelegate
import ads_mobile_sdk.AdLoadLauncher
import ads_mobile_sdk.AdLoadRunner
import ads_mobile_sdk.AdLoadTask
import ads_mobile_sdk.NativeAdImpl
import ads_mobile_sdk.SdkComponentHolder
import ads_mobile_sdk.SdkComponentImpl
import ads_mobile_sdk.SqueezebackAdController
import ads_mobile_sdk.SqueezebackAdDestroyedCallback
import ads_mobile_sdk.SqueezebackAdLoadCallbackTask
import ads_mobile_sdk.SqueezebackAdLoadOperation
import ads_mobile_sdk.SqueezebackAdLoader
import ads_mobile_sdk.SqueezebackAdLoaderFactory
import ads_mobile_sdk.SqueezebackNativeAd

import android.app.Activity

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadResult
import com.google.android.libraries.ads.mobile.sdk.internal.nativead.InternalNativeAd

internal class SqueezebackAdImpl(
  val internalNativeAd: InternalNativeAd,
  private val loader: SqueezebackAdLoader,
) : NativeAdImpl(internalNativeAd), SqueezebackAd {

  /** Load entry points used by [SqueezebackAd.load]. */
  companion object {
    suspend fun load(adRequest: SqueezebackAdRequest): AdLoadResult<SqueezebackAd> {
      // Both load entry points build the loader this way; the casts require the component to be
      // SdkComponentImpl and its provider to yield a SqueezebackAdLoaderFactory.
      val loader =
        ((SdkComponentHolder.getComponent() as SdkComponentImpl)
            .squeezebackAdLoaderFactoryProvider
            .get() as SqueezebackAdLoaderFactory)
          .create(adRequest)
      // Suspends until the runner finishes the load task and returns its result instead of
      // reporting through a callback.
      return AdLoadRunner.run(loader, AdLoadTask(SqueezebackAdLoadOperation(loader), null))
    }

    /**
     * Hands the loader and callback to the launcher instead of suspending the caller.
     */
    fun load(adRequest: SqueezebackAdRequest, adLoadCallback: AdLoadCallback<SqueezebackAd>) {
      val loader =
        ((SdkComponentHolder.getComponent() as SdkComponentImpl)
            .squeezebackAdLoaderFactoryProvider
            .get() as SqueezebackAdLoaderFactory)
          .create(adRequest)
      ((SdkComponentHolder.getComponent() as SdkComponentImpl).adLoadLauncherProvider.get()
          as AdLoadLauncher)
        .launch(SqueezebackAdLoadCallbackTask(loader, adLoadCallback, null))
    }
  }

  /**
   * Writes to this property go through a change handler bound to this ad.
   */
  override var adEventCallback: SqueezebackAdEventCallback? by
    AdEventCallbackDelegate(AdEventCallbackChangeHandler(this), null)

  override fun show(activity: Activity, options: SqueezebackAdOptions) {
    with((loader.controllerProvider.get() as SqueezebackAdController)) {
      // Wraps the internal native ad for the controller and passes its event listener along.
      show(activity, options, SqueezebackNativeAd(internalNativeAd), internalNativeAd.eventListener)
    }
  }

  override fun show(activity: Activity) {
    // Default options come from an unconfigured builder.
    show(activity, SqueezebackAdOptions.Builder().build())
  }

  override fun hide() {
    (loader.controllerProvider.get() as SqueezebackAdController).hide()
  }

  /**
   * The controller receives a destroyed callback built around the internal native ad.
   */
  override fun destroy() {
    (loader.controllerProvider.get() as SqueezebackAdController)
      .destroy(SqueezebackAdDestroyedCallback(internalNativeAd))
  }
}
