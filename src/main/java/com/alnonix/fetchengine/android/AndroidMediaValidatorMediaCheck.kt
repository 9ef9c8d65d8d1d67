package com.alnonix.fetchengine.android

import android.graphics.BitmapFactory
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import com.alnonix.fetchengine.FetchException
import com.alnonix.fetchengine.MediaKind
import com.alnonix.fetchengine.ValidatedMedia
import io.github.renrovik.tiffrenderer.TiffRenderer
import io.github.renrovik.tiffrenderer.TiffSource
import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 * Validates a candidate media file before it is accepted. Photos are verified
 * by an actual decode (TIFF through tiffrenderer); videos are read sample by
 * sample through [MediaExtractor] and then checked through
 * [MediaMetadataRetriever] and a container-specific inspection.
 *
 * An existing [FetchException] is re-thrown untouched. Any other [Exception]
 * makes [AndroidMediaValidator.invalid] reject the file.
 * [CancellationException] passes through unchanged.
 */
internal class AndroidMediaValidatorMediaCheck(
	private val kind: MediaKind,
	private val file: File,
	private val validator: AndroidMediaValidator,
	private val requiresAudio: Boolean,
) : suspend (CoroutineScope) -> ValidatedMedia {

	override suspend fun invoke(scope: CoroutineScope): ValidatedMedia {
		scope.ensureActive()
		return try {
			when (kind) {
				MediaKind.PHOTO -> {
					// TIFF is recognised by its magic number and rendered separately.
					val magic = ByteArray(4)
					RandomAccessFile(file, "r").use { it.readFully(magic) }
					val isTiff = magic.contentEquals(byteArrayOf(0x49, 0x49, 0x2A, 0x00)) ||
						magic.contentEquals(byteArrayOf(0x4D, 0x4D, 0x00, 0x2A))

					// TIFF is not supported by any built-in Android bitmap decoder.
					if (isTiff) {
						TiffRenderer.withDocument(
							TiffSource.fromFile(file),
							block = AndroidMediaValidatorTiffCheck(validator),
						)
						scope.ensureActive()
						return ValidatedMedia(kind, "tiff", "image/tiff")
					}

					// inJustDecodeBounds reads only headers — no pixel memory.
					val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
					BitmapFactory.decodeFile(file.path, bounds)
					if (bounds.outWidth <= 0 || bounds.outHeight <= 0 ||
						bounds.outWidth.toLong() * bounds.outHeight > 200_000_000L
					) {
						validator.invalid()
					}
					// Decode a thumbnail rather than the full frame — a validity
					// check, not a displayable image.
					bounds.apply {
						inJustDecodeBounds = false
						inSampleSize = 1
						while (kotlin.math.max(outWidth, outHeight) / inSampleSize > 64) {
							inSampleSize = inSampleSize shl 1
						}
					}
					val decoded = BitmapFactory.decodeFile(file.path, bounds)
						?: validator.invalid()
					decoded.recycle()
					val mimeType = bounds.outMimeType ?: validator.invalid()
					validator.verifyImageEnd(file, mimeType)
					val extension = when (mimeType) {
						"image/jpeg" -> "jpg"
						"image/png" -> "png"
						"image/webp" -> "webp"
						"image/gif" -> "gif"
						"image/bmp" -> "bmp"
						"image/x-ms-bmp" -> "bmp"
						"image/heic" -> "heic"
						"image/heif" -> "heic"
						"image/avif" -> "avif"
						else -> validator.invalid()
					}
					scope.ensureActive()
					ValidatedMedia(
						kind = kind,
						extension = extension,
						mimeType = mimeType,
					)
				}
				else -> {
					// --- Samples ---------------------------------------------
					// Every sample of every video and audio track must be readable
					// in full, and each such track must have at least one sample.
					val extractor = MediaExtractor()
					try {
						extractor.setDataSource(file.path)
						var videoTracks = 0
						var audioTracks = 0
						val buffer = SampleBuffer()
						for (track in 0 until extractor.trackCount) {
							scope.ensureActive()
							val format = extractor.getTrackFormat(track)
							val mime = format.getString(MediaFormat.KEY_MIME).orEmpty()
							if (mime.startsWith("video/")) videoTracks++
							if (mime.startsWith("audio/")) audioTracks++
							// Only video and audio tracks are read sample by sample.
							if (!mime.startsWith("video/") && !mime.startsWith("audio/")) continue
							extractor.selectTrack(track)
							extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
							var samples = 0
							while (extractor.sampleTrackIndex >= 0) {
								scope.ensureActive()
								val size = extractor.getSampleSize()
								val sampleBuffer = buffer.prepare(size)
								if ((extractor.getSampleFlags() and MediaExtractor.SAMPLE_FLAG_ENCRYPTED) != 0 ||
									extractor.readSampleData(sampleBuffer, 0).toLong() != size
								) {
									validator.invalid()
								}
								samples++
								extractor.advance()
							}
							if (samples == 0) {
								validator.invalid()
							}
							extractor.unselectTrack(track)
						}
						// Video is always required; audio only when requested.
						if (videoTracks == 0 || (requiresAudio && audioTracks == 0)) {
							validator.invalid()
						}
					} finally {
						extractor.release()
					}

					// --- Container ---------------------------------------------
					val retriever = MediaMetadataRetriever()

					val validated = try {
						retriever.setDataSource(file.path)
						val retrieverMime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
						if (retrieverMime != "video/webm" && retrieverMime != "video/x-matroska") {
							val durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
								?.toLongOrNull() ?: 0L
							if (durationMs <= 0) {
								validator.invalid()
							}
						}
						retriever.getScaledFrameAtTime(
							-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, 256, 256
						)?.recycle() ?: validator.invalid()
						when (retrieverMime) {
							"video/quicktime", "video/mp4" -> validator.inspectMovie(file)
							"video/webm", "video/x-matroska" -> {
								WebMContainer.validate(file)
								ValidatedMedia(kind = kind, extension = "webm", mimeType = "video/webm")
							}
							else -> validator.invalid()
						}
					} finally {
						retriever.release()
					}

					scope.ensureActive()
					validated
				}
			}
		} catch (error: CancellationException) {
			throw error
		} catch (error: FetchException) {
			scope.ensureActive()
			throw error
		} catch (error: Exception) {
			scope.ensureActive()
			validator.invalid()
		}
	}
}
