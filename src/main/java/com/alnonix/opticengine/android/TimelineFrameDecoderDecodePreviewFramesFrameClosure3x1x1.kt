package com.alnonix.opticengine.android

import androidx.media3.inspector.frame.a
import kotlinx.coroutines.m

// Requests the frame at the given position and suspends until it is decoded.
internal class TimelineFrameDecoderDecodePreviewFramesFrameClosure3x1x1(
    private val extractor: a,
    private val position: Long,
) : suspend (m) -> a.b {
    override suspend fun invoke(scope: m): a.b = awaitFrame(extractor.a(position))
}
