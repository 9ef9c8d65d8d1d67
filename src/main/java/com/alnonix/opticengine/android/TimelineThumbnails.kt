/*
 * Decodes video frames for a timeline strip and for a single preview, working on the IO
 * dispatcher. timelineThumbnails asks decodeTimelineFrames for every grid index.
 * decodeTimelineFrames holds a retained asset ownership and one MediaMetadataRetriever for the
 * whole pass, and releases both in a finally block. videoPreviewFrame does the same for one
 * clamped position. Failures become OpticException codes: OutOfMemoryError maps to
 * MEDIA_TOO_LARGE, other exceptions map to PREVIEW_FAILED, and cancellations and OpticExceptions
 * are rethrown unchanged.
 */
package com.alnonix.opticengine.android

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import com.alnonix.opticengine.core.MediaKind
import com.alnonix.opticengine.core.OpticErrorCode
import com.alnonix.opticengine.core.OpticException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/** Generates evenly spaced video timeline thumbnails. */
suspend fun timelineThumbnails(media: PreparedMedia, count: Int = 12, maxEdge: Int = 160): List<Bitmap> = withContext(Dispatchers.IO) {
    // Arguments are checked before any decoding, so a bad count or edge size fails with
    // IllegalArgumentException before a retriever is opened.
    require(count in 2..24); require(maxEdge in 32..320); if (media.asset.kind != MediaKind.VIDEO) throw OpticException(OpticErrorCode.UNSUPPORTED_MEDIA)
    val frames = mutableListOf<Bitmap>()
    try {
        // Requests every index from 0 to count - 1 in order. The frames list handed to the
        // collector is the one every catch branch recycles.
        decodeTimelineFrames(media, count, maxEdge, (0 until count).toList(), onFrame = TimelineThumbnailsFrameCollector(frames))
        // A cancellation that arrives after the last frame still reaches the catch, so the
        // collected bitmaps are recycled rather than returned.
        ensureActive()
        frames.toList()
    } catch (exception: CancellationException) { frames.forEach(Bitmap::recycle); throw exception } catch (exception: OpticException) { frames.forEach(Bitmap::recycle); throw exception } catch (error: OutOfMemoryError) { frames.forEach(Bitmap::recycle); throw OpticException(OpticErrorCode.MEDIA_TOO_LARGE, error) } catch (error: Exception) { frames.forEach(Bitmap::recycle); throw OpticException(OpticErrorCode.PREVIEW_FAILED, error) }
}

/**
 * Decodes only [indices] from the evenly spaced timeline grid of [count] frames and hands each upright frame to [onFrame].
 */
internal suspend fun decodeTimelineFrames(
    media: PreparedMedia,
    count: Int,
    maxEdge: Int,
    indices: List<Int>,
    onFrame: suspend (Int, Bitmap) -> Unit,
) = withContext(Dispatchers.IO) {
    // Indices may be any subset of the grid and are decoded in the order given.
    require(count in 2..24); require(maxEdge in 32..320); require(indices.all { it in 0 until count })
    if (media.asset.kind != MediaKind.VIDEO) throw OpticException(OpticErrorCode.UNSUPPORTED_MEDIA)
    // The ownership is closed last, inside the inner finally, so it is released even if
    // retriever.release throws.
    val ownership = media.asset.retain(); var retriever: MediaMetadataRetriever? = null
    try { ensureActive(); retriever = MediaMetadataRetriever(); retriever.setDataSource(media.editFile(ownership).path); val target = media.asset.size.bounded(maxEdge)
        // For example, with durationMillis 10000 and count 12, index 0 maps to 0 ms, index 1 to
        // 909 ms and index 11 to 9999 ms. The value is multiplied by 1000 because the retriever
        // takes microseconds. A frame decoded just before a cancellation is recycled here because
        // onFrame has not received it yet.
        for (index in indices) { ensureActive(); val millis = ((media.asset.durationMillis - 1) * index.toDouble() / (count - 1)).toLong(); val frame = retriever.getScaledFrameAtTime(1_000 * millis, MediaMetadataRetriever.OPTION_CLOSEST, target.width, target.height) ?: throw OpticException(OpticErrorCode.PREVIEW_FAILED); try { ensureActive() } catch (exception: CancellationException) { frame.recycle(); throw exception }; onFrame(index, frame.uprightFrame(media.videoMirrored)) }
    } catch (exception: CancellationException) { throw exception } catch (exception: OpticException) { throw exception } catch (error: OutOfMemoryError) { throw OpticException(OpticErrorCode.MEDIA_TOO_LARGE, error) } catch (error: Exception) { throw OpticException(OpticErrorCode.PREVIEW_FAILED, error) }
    finally { try { retriever?.release() } finally { ownership.close() } }
}

/** Decodes one bounded, upright video frame at [positionMillis] for preview. */
suspend fun videoPreviewFrame(media: PreparedMedia, positionMillis: Long, maxEdge: Int = 1_280): Bitmap = withContext(Dispatchers.IO) {
    require(maxEdge in 32..2_048)
    if (media.asset.kind != MediaKind.VIDEO) throw OpticException(OpticErrorCode.UNSUPPORTED_MEDIA)
    val ownership = media.asset.retain(); val retriever = MediaMetadataRetriever(); var frame: Bitmap? = null
    try {
        ensureActive()
        retriever.setDataSource(media.editFile(ownership).path); val target = media.asset.size.bounded(maxEdge)
        // A position of -50 is clamped to 0, and a position past the end is clamped to
        // durationMillis - 1.
        val decoded = retriever.getScaledFrameAtTime(positionMillis.coerceIn(0, media.asset.durationMillis - 1) * 1_000, MediaMetadataRetriever.OPTION_CLOSEST, target.width, target.height) ?: throw OpticException(OpticErrorCode.PREVIEW_FAILED)
        // Storing decoded in frame lets the catch recycle it if ensureActive throws.
        frame = decoded; ensureActive(); return@withContext decoded.uprightFrame(media.videoMirrored)
    } catch (exception: CancellationException) { frame?.recycle(); throw exception } catch (error: OutOfMemoryError) { frame?.recycle(); throw OpticException(OpticErrorCode.MEDIA_TOO_LARGE, error) } catch (error: Exception) { frame?.recycle(); throw OpticException(OpticErrorCode.PREVIEW_FAILED, error) }
    finally { try { retriever.release() } finally { ownership.close() } }
}
