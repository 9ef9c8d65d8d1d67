package com.alnonix.opticengine.android

import android.graphics.Bitmap

// Collects each decoded frame in arrival order; the index is ignored.
internal class TimelineThumbnailsFrameCollector(
    private val frames: MutableList<Bitmap>,
) : suspend (Int, Bitmap) -> Unit {
    override suspend fun invoke(index: Int, frame: Bitmap) {
        frames.add(frame)
    }
}
