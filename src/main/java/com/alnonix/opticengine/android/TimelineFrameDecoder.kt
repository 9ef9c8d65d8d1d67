/*
 * Decodes a chosen subset of evenly spaced preview frames from prepared media and passes each
 * bounded bitmap to a suspending callback. It first uses a Media3 FrameExtractor with the
 * preferred codec selector, then a software-preferring one. Each retry resumes after the frames
 * already delivered. If both attempts fail, the last failure is reported and the remaining indices
 * go to decodeTimelineFrames. awaitFrame turns the extractor's futures into suspension, with
 * cancellation carried in both directions.
 */
package com.alnonix.opticengine.android

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.effect.Presentation
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.inspector.frame.FrameExtractor
import com.alnonix.opticengine.core.OpticErrorCode
import com.alnonix.opticengine.core.OpticException
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * Streams an ordered batch of source-timeline frames from [media]. [indices] must be ascending
 * positions within the sampled [count]; only requested frames are decoded and the caller receives
 * them one at a time without forcing the whole strip into memory.
 */
internal suspend fun decodePreviewFrames(
    context: Context,
    media: PreparedMedia,
    count: Int,
    maxEdge: Int,
    indices: List<Int>,
    onFallback: (Exception) -> Unit = {},
    preferredDecoder: MediaCodecSelector = MediaCodecSelector.DEFAULT,
    onFrame: suspend (index: Int, frame: Bitmap) -> Unit,
): Unit = withContext(Dispatchers.Default) {
    // The lease is held across every attempt and the fallback, and is closed in finally however
    // the call ends.
    val lease = media.asset.retain()
    try {
        // Counts frames already handed to onFrame, so each retry drops that many indices from the
        // front and no index is delivered twice.
        var delivered = 0
        val size = media.asset.size.bounded(maxEdge)
        // A failure is contained to its attempt: the next selector, and then the fallback pass,
        // only handle the frames not delivered yet.
        var lastFailure: Exception? = null
        // distinct() leaves a single attempt when the caller already passes PREFER_SOFTWARE.
        for (selector in listOf(preferredDecoder, MediaCodecSelector.PREFER_SOFTWARE).distinct()) {
            try {
                FrameExtractor.Builder(
                    context.applicationContext,
                    MediaItem.fromUri(Uri.fromFile(media.editFile(lease))),
                ).setMediaCodecSelector(
                    MediaCodecSelector { mimeType, requiresSecureDecoder, requiresTunnelingDecoder ->
                        val decoders = selector.getDecoderInfos(
                            mimeType,
                            requiresSecureDecoder,
                            requiresTunnelingDecoder,
                        )
                        // Secure or tunneling requests get the list back unchanged, even when it
                        // is empty.
                        if (
                            !requiresSecureDecoder &&
                            !requiresTunnelingDecoder &&
                            decoders.isEmpty()
                        ) {
                            // Fail the attempt when no plain decoder is available.
                            throw IllegalStateException("No compatible video decoder")
                        }
                        decoders
                    },
                ).setEffects(
                    listOf(
                        // Produce only the final bounded bitmap inside the extractor/GL stage.
                        Presentation.createForWidthAndHeight(
                            size.width,
                            size.height,
                            Presentation.LAYOUT_SCALE_TO_FIT,
                        ),
                    ),
                ).build().use { extractor ->
                    for (index in indices.drop(delivered)) {
                        currentCoroutineContext().ensureActive()
                        // Maps index onto the range 0 to duration minus 1 ms. For example, with
                        // 1000 ms, count 5 and index 2: 2 * 999 / 4 = 499.5, which becomes 499.
                        val time = (index.toDouble() * (media.asset.durationMillis - 1L) / (count - 1)).toLong()
                        // Each frame gets at most 10 seconds.
                        val frame = try { withTimeout(10_000L) {
                            extractor.getFrame(time).awaitFrame()
                        } } catch (e: TimeoutCancellationException) {
                            // A TimeoutCancellationException is itself a CancellationException.
                            // Checking the outer job first separates real cancellation from a
                            // timeout. The timeout is then wrapped so the catch below treats it as
                            // a decode failure.
                            currentCoroutineContext().ensureActive()
                            throw OpticException(OpticErrorCode.PREVIEW_FAILED, e)
                        }
                        onFrame(index, frame.bitmap.uprightFrame(media.videoMirrored, false))
                        // Incremented only after onFrame returns, so a frame whose callback threw
                        // is requested again by the next attempt.
                        delivered++
                    }
                }
                // Success skips the fallback; finally still closes the lease.
                return@withContext
            } catch (e: CancellationException) {
                // Cancellation, including the caller's, is rethrown instead of being recorded as a
                // decoder failure.
                throw e
            } catch (e: Exception) {
                lastFailure = e
                // A timed-out frame skips the remaining selectors and goes straight to the
                // fallback pass.
                if (e is OpticException && e.cause is TimeoutCancellationException) break
            }
        }
        // A cancelled caller never starts the fallback pass.
        currentCoroutineContext().ensureActive()
        // The loop only reaches here after a catch, so lastFailure is set.
        onFallback(lastFailure ?: checkNotNull(lastFailure))
        decodeTimelineFrames(media, count, maxEdge, indices.drop(delivered), onFrame)
    } catch (e: OutOfMemoryError) {
        // Running out of memory while decoding is reported as media too large.
        throw OpticException(OpticErrorCode.MEDIA_TOO_LARGE, e)
    } finally { lease.close() }
}

internal suspend fun ListenableFuture<FrameExtractor.Frame>.awaitFrame(): FrameExtractor.Frame =
    suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation { this@awaitFrame.cancel(false) }
        // The direct executor runs the listener on whichever thread completes the future. get()
        // does not block there because the future is already done.
        this@awaitFrame.addListener({
            try {
                continuation.resume(this@awaitFrame.get())
            } catch (e: CancellationException) {
                continuation.cancel(e)
            } catch (e: ExecutionException) {
                // Unwraps the ExecutionException so callers see the extractor's own exception.
                continuation.resumeWithException(e.cause ?: e)
            } catch (e: Exception) {
                continuation.resumeWithException(e)
            }
        }, Executor { it.run() })
    }
