/*
 * Produces the exported asset for one prepared medium. It checks the edits and trim, picks the
 * output MIME type and extension, and fills a new temp lease by copying the source, re-encoding
 * the photo or transcoding the video. The result is wrapped in a MediaAsset that takes over the
 * temp lease. The source asset is retained for the whole run and released in finally, where the
 * temp lease is also closed unless it was handed on. Failures are mapped to OpticException codes.
 */
package com.alnonix.opticengine.android

import com.alnonix.opticengine.core.ExportOptions
import com.alnonix.opticengine.core.MediaEdits
import com.alnonix.opticengine.core.MediaKind
import com.alnonix.opticengine.core.OpticErrorCode
import com.alnonix.opticengine.core.OpticException
import com.alnonix.opticengine.core.PhotoFormat
import com.alnonix.opticengine.core.PixelSize
import com.alnonix.opticengine.core.TrimState
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

// Export job: copies the source unchanged, re-encodes a photo, or transcodes a video into a new temp lease.
internal class OpticEngineExportJob(
    private val media: PreparedMedia,
    private val edits: MediaEdits,
    private val options: ExportOptions,
    private val engine: OpticEngine,
    private val onProgress: (Float) -> Unit
) : suspend () -> MediaAsset {

    override suspend fun invoke(): MediaAsset {
        val lease = media.asset.retain()
        var temp: TempLease? = null
        try {
            coroutineContext.ensureActive()
            // Audio edits apply only to videos; any other kind with audio edits is refused.
            if (media.asset.kind != MediaKind.VIDEO && !edits.audio.isIdentity) {
                throw OpticException(OpticErrorCode.UNSUPPORTED_MEDIA)
            }
            // Both canonical and require throw IllegalArgumentException on a bad trim, reported as
            // INVALID_TRIM; a non-video accepts only the identity trim.
            val trim = try {
                if (media.asset.kind == MediaKind.VIDEO) edits.trim.canonical(media.asset.durationMillis)
                else {
                    require(edits.trim.isIdentity)
                    TrimState.Full
                }
            } catch (e: IllegalArgumentException) {
                throw OpticException(OpticErrorCode.INVALID_TRIM)
            }
            // Identity is checked with the canonical trim in place of the requested one.
            val identity = edits.copy(trim = trim).isIdentity
            // Copying the bytes is allowed for any video but only for JPEG or PNG photos; other
            // stills are always re-encoded.
            val preserve = identity && options.preserveUnchanged &&
                (media.asset.kind == MediaKind.VIDEO ||
                    media.asset.mimeType in setOf("image/jpeg", "image/png"))
            // Otherwise the options decide: any photo format other than PNG gives JPEG.
            val mime = when {
                preserve -> media.asset.mimeType
                media.asset.kind == MediaKind.VIDEO -> options.videoContainer.mimeType
                options.photoFormat == PhotoFormat.PNG -> "image/png"
                else -> "image/jpeg"
            }
            // Unlisted MIME types, video/mp4 included, get the mp4 extension.
            val ext = when (mime) {
                "image/png" -> "png"; "image/jpeg" -> "jpg"; "video/quicktime" -> "mov"
                "video/x-m4v" -> "m4v"; "video/3gpp" -> "3gp"; "video/3gpp2" -> "3g2"; else -> "mp4"
            }
            val lease2 = TempLease.create(engine.tempRoot, ext); temp = lease2
            val size: PixelSize
            var outputDuration: Long = media.asset.durationMillis
            if (preserve) {
                engine.copyCancellable(lease.file, lease2.file); size = media.asset.size
            } else if (media.asset.kind == MediaKind.PHOTO) {
                size = engine.exportPhoto(lease.file, lease2.file, media.asset.size, edits, options)
            } else {
                // An open end means the source's end: a 10 000 ms video trimmed from 2 000 ms
                // exports 8 000 ms.
                val endMs = trim.endMillis ?: media.asset.durationMillis
                val report = VideoExport.run(
                    engine.context, media.editFile(lease), lease2.file, media.asset.size,
                    media.videoColor, media.videoMirrored, edits.copy(trim = trim),
                    endMs - trim.startMillis, options, onProgress
                )
                size = report.size; outputDuration = report.durationMillis
            }
            // A cancellation that arrived while the step ran is raised here, and finally then
            // deletes the temp lease.
            coroutineContext.ensureActive()
            // A missing or empty output counts as failure even when the step raised nothing.
            if (!lease2.file.isFile || lease2.file.length() == 0L) {
                throw OpticException(
                    OpticErrorCode.EXPORT_FAILED
                )
            }
            val asset = MediaAsset(lease2, mime, size, media.asset.kind, outputDuration)
            // The new asset owns the temp lease now, so it must not be closed below.
            temp = null
            return asset
        } catch (error: CancellationException) {
            throw error
        } catch (error: OpticException) {
            throw error
        } catch (error: OutOfMemoryError) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own clause.
            throw OpticException(OpticErrorCode.MEDIA_TOO_LARGE, error)
        } catch (error: IOException) {
            throw OpticException(OpticErrorCode.STORAGE, error)
        } catch (error: Exception) {
            throw OpticException(OpticErrorCode.EXPORT_FAILED, error)
        } finally {
            // Releases the retain taken at the start, whatever the outcome.
            lease.close()
            temp?.close()
        }
    }
}
