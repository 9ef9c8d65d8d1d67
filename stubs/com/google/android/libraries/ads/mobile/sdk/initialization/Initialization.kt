// Stand-in for com.google.android.libraries.ads.mobile.sdk.initialization (Google Mobile Ads SDK).
package com.google.android.libraries.ads.mobile.sdk.initialization

class InitializationConfig private constructor(val applicationId: String) {
    class Builder(private val applicationId: String) {
        fun build(): InitializationConfig = InitializationConfig(applicationId)
    }
}

fun interface OnAdapterInitializationCompleteListener {
    fun onAdapterInitializationComplete()
}
