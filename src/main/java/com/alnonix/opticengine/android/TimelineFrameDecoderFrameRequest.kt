package com.alnonix.opticengine.android

import androidx.media3.inspector.frame.FrameExtractor
import kotlinx.coroutines.CoroutineScope

// Requests the frame at the given position and suspends until it is decoded.
internal class TimelineFrameDecoderFrameRequest(
    private val extractor: FrameExtractor,
    private val position: Long,
) : suspend (CoroutineScope) -> FrameExtractor.Frame {
    override suspend fun invoke(scope: CoroutineScope): FrameExtractor.Frame = extractor.getFrame(position).awaitFrame()
}
