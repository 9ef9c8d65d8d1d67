// Stand-in for com.google.android.libraries.ads.mobile.sdk.MobileAds (Google Mobile Ads SDK, next
// generation). There is no ad server: initialization completes, the ad inspector cannot open, and
// every ad request answers no fill.
package com.google.android.libraries.ads.mobile.sdk

import android.content.Context
import com.google.android.libraries.ads.mobile.sdk.common.AdInspectorError
import com.google.android.libraries.ads.mobile.sdk.common.VersionInfo
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationConfig
import com.google.android.libraries.ads.mobile.sdk.initialization.OnAdapterInitializationCompleteListener

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, config: InitializationConfig, listener: OnAdapterInitializationCompleteListener) {
        listener.onAdapterInitializationComplete()
    }

    @JvmStatic
    fun openAdInspector(listener: (AdInspectorError?) -> Unit) {
        listener(AdInspectorError(AdInspectorError.ErrorCode.INTERNAL_ERROR, "The ad inspector is not available"))
    }

    @JvmStatic
    fun getVersion(): VersionInfo = VersionInfo(0, 0, 0)
}
