// Stand-in for com.google.android.libraries.ads.mobile.sdk.common (Google Mobile Ads SDK, next
// generation): ad requests, load callbacks and errors.
package com.google.android.libraries.ads.mobile.sdk.common

import android.graphics.drawable.Drawable

interface Ad {
    fun destroy()
}

interface AdLoadCallback<T : Ad> {
    fun onAdLoaded(ad: T) {}
    fun onAdFailedToLoad(adError: LoadAdError) {}
}

open class AdRequest internal constructor(val adUnitId: String) {
    class Builder(adUnitId: String) : BaseAdRequestBuilder<Builder>(adUnitId) {
        fun build(): AdRequest = AdRequest(adUnitId)
    }
}

abstract class BaseAdRequestBuilder<T : BaseAdRequestBuilder<T>>(val adUnitId: String)

class LoadAdError(val code: ErrorCode, val message: String) {
    enum class ErrorCode(val value: Int) {
        INTERNAL_ERROR(0), INVALID_REQUEST(1), NETWORK_ERROR(2), NO_FILL(3), APP_ID_MISSING(8),
        REQUEST_ID_MISMATCH(10), INVALID_AD_STRING(11), MEDIATION_NO_FILL(9), TIMEOUT(12),
        NOT_FOUND(13), CANCELLED(14),
    }

    override fun toString() = "LoadAdError($code, $message)"

    companion object {
        internal fun noFill() = LoadAdError(ErrorCode.NO_FILL, "No ad to show")
    }
}

class AdInspectorError(val code: ErrorCode, val message: String) {
    enum class ErrorCode { INTERNAL_ERROR, FAILED_TO_LOAD, NOT_IN_TEST_MODE, ALREADY_OPEN }
}

class VersionInfo(val majorVersion: Int, val minorVersion: Int, val microVersion: Int) {
    override fun toString() = "$majorVersion.$minorVersion.$microVersion"
}

class FullScreenContentError(val message: String)

/** An image asset of an ad. */
class Image(val drawable: Drawable?)
