/*
 * Snapshot of timeline preview bitmaps, with null marking frames not yet available.
 */
package com.alnonix.opticengine.android

import android.graphics.Bitmap
import com.alnonix.opticengine.core.OpticErrorCode

data class TimelinePreviewState(
    val frames: List<Bitmap?> = emptyList(),
    val loading: Boolean = false,
    val error: OpticErrorCode? = null,
) {
    /**
     * An empty frame list never counts as complete.
     */
    val complete: Boolean
        get() = frames.isNotEmpty() && frames.all { it != null }
}
