package com.selbelio.OVFEditor.services

import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError

internal fun reportAdLoadFailure(operation: String, error: LoadAdError) {
    if (error.code == LoadAdError.ErrorCode.NO_FILL || error.code == LoadAdError.ErrorCode.CANCELLED) return
    reportFailure(operation, error.code.value)
}
