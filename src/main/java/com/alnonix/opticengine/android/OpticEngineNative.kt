/*
 * Imports a copied input into a PreparedMedia and writes edited photos. prepareNative sniffs the
 * first 256 bytes and routes the file to the ISO movie reader, the platform extractor or the still
 * path. The still path rewrites anything that is not JPEG or PNG by signature, checks size limits
 * before decoding pixels and builds an upright preview. Both video paths end in finishVideo, which
 * settles duration, colour, MIME type, display size and a first-frame preview. exportPhoto decodes
 * the upright source, applies transform and effects, and encodes JPEG, PNG or 16-bit PNG,
 * recycling each bitmap once the next stage has it.
 */
package com.alnonix.opticengine.android

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.graphics.Paint
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import androidx.media3.common.MediaItem
import androidx.media3.effect.Presentation
import androidx.media3.inspector.frame.FrameExtractor
import com.alnonix.opticengine.codecs.CodecPictures
import com.alnonix.opticengine.core.ExportOptions
import com.alnonix.opticengine.core.MediaEdits
import com.alnonix.opticengine.core.MediaKind
import com.alnonix.opticengine.core.OpticConfiguration
import com.alnonix.opticengine.core.OpticErrorCode
import com.alnonix.opticengine.core.OpticException
import com.alnonix.opticengine.core.PhotoFormat
import com.alnonix.opticengine.core.PixelSize
import com.alnonix.opticengine.core.TransformGeometry
import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job

/** Longest edge of the preview bitmap of an imported medium. */
private const val PREVIEW_EDGE = 2_048

/**
 * Loops because one read may return fewer bytes than asked; a file shorter than count gives a
 * shorter array, e.g. 100 bytes for a 100-byte file.
 */
private fun File.leadingBytes(count: Int): ByteArray = inputStream().use { input ->
    val bytes = ByteArray(count)
    var read = 0
    while (read < count) {
        val n = input.read(bytes, read, count - read)
        if (n < 0) break
        read += n
    }
    bytes.copyOf(read)
}

/**
 * Bytes are masked to 0..255 so values above 0x7F compare as written; an array too short never
 * matches.
 */
private fun ByteArray.startsWith(offset: Int, vararg values: Int) =
    size >= offset + values.size && values.indices.all { (this[offset + it].toInt() and 0xFF) == values[it] }

/**
 * A too-short array gives an empty string, which matches none of the compared names; ISO-8859-1
 * maps each byte to one character.
 */
private fun ByteArray.ascii(offset: Int, length: Int) =
    if (size < offset + length) "" else String(this, offset, length, Charsets.ISO_8859_1)

private val STILL_BRANDS = setOf("heic", "heix", "heim", "heis", "mif1", "msf1", "avif", "avis")

private enum class Container { ISO_MOVIE, OTHER_VIDEO, STILL }

/**
 * Anything not recognised falls through to STILL, so the still decoders get the last word on
 * unknown files.
 */
private fun container(header: ByteArray): Container = when {
    // The first box type is at offset 4 and the major brand at 8; listed brands make an ftyp file
    // a still.
    header.ascii(4, 4) == "ftyp" -> if (header.ascii(8, 4) in STILL_BRANDS) Container.STILL else Container.ISO_MOVIE
    // Files that open with one of these other top-level boxes are still read as movies.
    header.ascii(4, 4) in setOf("moov", "mdat", "wide", "free", "skip") -> Container.ISO_MOVIE
    header.startsWith(0, 0x1A, 0x45, 0xDF, 0xA3) -> Container.OTHER_VIDEO
    header.ascii(0, 4) == "RIFF" && header.ascii(8, 4) == "AVI " -> Container.OTHER_VIDEO
    header.ascii(0, 3) == "FLV" -> Container.OTHER_VIDEO
    // Needs a second 0x47 at byte 188, so the header must be longer than 188 bytes.
    header.startsWith(0, 0x47) && header.size > 188 && header[188].toInt() == 0x47 -> Container.OTHER_VIDEO
    else -> Container.STILL
}

private fun stillMime(header: ByteArray): String? = when {
    header.startsWith(0, 0xFF, 0xD8, 0xFF) -> "image/jpeg"
    header.startsWith(0, 0x89, 0x50, 0x4E, 0x47) -> "image/png"
    else -> null
}

/** Imports the copied input of [lease]: a still is normalised to JPEG or PNG, a video checked. */
internal suspend fun OpticEngine.prepareNative(lease: TempLease, configuration: OpticConfiguration): PreparedMedia {
    val job = currentCoroutineContext().job
    val header = lease.file.leadingBytes(256)
    // An empty or nearly empty file cannot be sniffed.
    if (header.size < 4) throw OpticException(OpticErrorCode.UNREADABLE_INPUT)
    return when (container(header)) {
        Container.ISO_MOVIE -> prepareIsoVideo(lease, configuration, job)
        Container.OTHER_VIDEO -> prepareExtractedVideo(lease, job)
        Container.STILL -> prepareStill(lease, configuration, job)
    }
}

private suspend fun OpticEngine.prepareStill(lease: TempLease, configuration: OpticConfiguration, job: Job): PreparedMedia {
    val file = lease.file
    // A container of several pictures: the chooser picks one, which replaces the input.
    val pictures = try {
        CodecPictures.open(file, configuration)
    } catch (missing: LinkageError) {
        // The native picture library is absent on this host: the file is read as one picture.
        null
    }
    if (pictures != null) {
        // Without a chooser, or when it returns null, the first picture is used.
        val index = chooser?.invoke(pictures) ?: 0
        val page = pictures.export(index, lease.directory)
        Files.move(page.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING)
    }
    normalizeTiffIfPresent(lease, configuration)
    normalizeAdditionalStill(lease, configuration)
    validateStillPng(file, job)
    // Re-sniffed after the normalisation steps, so the check sees whatever they left in the file.
    if (stillMime(file.leadingBytes(8)) == null) {
        // WebP, BMP, GIF (first frame), WBMP, HEIF, ICO: decoded once and written as JPEG, or PNG
        // where the picture has transparency.
        if (!isWirelessBitmap(file)) checkBounds(file, configuration)
        // Int.MAX_VALUE keeps the sample size at 1, so the picture is decoded at full resolution.
        val decoded = decodeStill(file, Int.MAX_VALUE) ?: throw OpticException(OpticErrorCode.UNSUPPORTED_MEDIA)
        try {
            writeNormalizedStill(lease, decoded, preserveAlpha = true)
        } finally {
            // Recycled even when writing fails.
            decoded.recycle()
        }
    }
    // After normalisation the file must be JPEG or PNG by signature.
    val mime = stillMime(file.leadingBytes(8)) ?: throw OpticException(OpticErrorCode.UNSUPPORTED_MEDIA)
    val raw = checkBounds(file, configuration)
    val orientation = exifOrientation(file, mime)
    // Orientations 5 to 8 turn the picture a quarter, so width and height swap: 4000×3000 stored
    // becomes 3000×4000.
    val size = if (orientation in 5..8) PixelSize(raw.height, raw.width) else raw
    job.ensureActive()
    val preview = decodeUpright(file, orientation, PREVIEW_EDGE) ?: throw OpticException(OpticErrorCode.PREVIEW_FAILED)
    val asset = MediaAsset(lease, mime, size, MediaKind.PHOTO, 0L)
    // Stills get the default colour and are never mirrored.
    return PreparedMedia(asset, preview, SdrVideoColor(), false)
}

// The stored size of an image, checked against the limits before any pixels are decoded.
private fun checkBounds(file: File, configuration: OpticConfiguration): PixelSize {
    // Bounds-only decoding reads the header without allocating pixels.
    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(file.path, options)
    // Non-positive bounds mean the decoder could not read the header.
    if (options.outWidth <= 0 || options.outHeight <= 0) throw OpticException(OpticErrorCode.UNREADABLE_INPUT)
    // Either limit rejects: 20000×100 fails on the edge alone; the product is taken in Long.
    if (maxOf(options.outWidth, options.outHeight) > 16_384 ||
        options.outWidth.toLong() * options.outHeight > configuration.maxPhotoPixels
    ) {
        throw OpticException(OpticErrorCode.MEDIA_TOO_LARGE)
    }
    return PixelSize(options.outWidth, options.outHeight)
}

private fun exifOrientation(file: File, mime: String): Int =
    if (mime != "image/jpeg") ExifInterface.ORIENTATION_NORMAL else try {
        ExifInterface(file).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
    } catch (error: Exception) {
        ExifInterface.ORIENTATION_NORMAL
    }

// Decodes a still whose longer edge is reduced by powers of two until it fits [maxEdge].
private fun decodeStill(file: File, maxEdge: Int): Bitmap? {
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(file.path, bounds)
    var sample = 1
    // The divisor doubles while the halved edge still reaches maxEdge: 5000 with maxEdge 2048
    // gives sample 2, a 2500 edge that decodeUpright scales down.
    while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxEdge) sample *= 2
    val options = BitmapFactory.Options().apply {
        inSampleSize = sample
        inPreferredConfig = Bitmap.Config.ARGB_8888
        inMutable = true
    }
    // ImageDecoder is the fallback when BitmapFactory returns null; it decodes at full size in
    // software memory, mutable, and any exception gives null.
    return BitmapFactory.decodeFile(file.path, options) ?: try {
        ImageDecoder.decodeBitmap(ImageDecoder.createSource(file)) { decoder, _, _ ->
            decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
            decoder.isMutableRequired = true
        }
    } catch (error: Exception) {
        null
    }
}

/** The EXIF orientation as a matrix on a bitmap of the given size. */
private fun orientationMatrix(orientation: Int, width: Int, height: Int): Matrix = Matrix().apply {
    // Only rotation and mirroring are set; Bitmap.createBitmap places the transformed result, so
    // no translation is added. Normal or undefined orientation leaves the identity.
    when (orientation) {
        ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> setScale(-1f, 1f)
        ExifInterface.ORIENTATION_ROTATE_180 -> setRotate(180f)
        ExifInterface.ORIENTATION_FLIP_VERTICAL -> setScale(1f, -1f)
        ExifInterface.ORIENTATION_TRANSPOSE -> { setRotate(90f); postScale(-1f, 1f) }
        ExifInterface.ORIENTATION_ROTATE_90 -> setRotate(90f)
        ExifInterface.ORIENTATION_TRANSVERSE -> { setRotate(-90f); postScale(-1f, 1f) }
        ExifInterface.ORIENTATION_ROTATE_270 -> setRotate(-90f)
    }
}

// Decodes [file] bounded by [maxEdge] and turns it upright.
private fun decodeUpright(file: File, orientation: Int, maxEdge: Int): Bitmap? {
    val decoded = decodeStill(file, maxEdge) ?: return null
    // Continuing 627: 2500×1875 with maxEdge 2048 gives scale 0.8192 and a 2048×1536 result.
    val scale = minOf(1f, maxEdge.toFloat() / maxOf(decoded.width, decoded.height))
    // Normal or undefined orientation with no scaling returns the decoded bitmap as is.
    if (orientation <= ExifInterface.ORIENTATION_NORMAL && scale >= 1f) return decoded
    val matrix = orientationMatrix(orientation, decoded.width, decoded.height).apply { postScale(scale, scale) }
    return Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true).also {
        // createBitmap can return its input, which must not be recycled then.
        if (it !== decoded) decoded.recycle()
    }
}

private suspend fun OpticEngine.prepareIsoVideo(lease: TempLease, configuration: OpticConfiguration, job: Job): PreparedMedia {
    // The file is closed as soon as the boxes are read.
    val movie = RandomAccessFile(lease.file, "r").use { readIsoMovie(it, job) }
        ?: throw OpticException(OpticErrorCode.UNSUPPORTED_MEDIA)
    // The first video/ track is required; audio is optional.
    val video = movie.tracks.firstOrNull { it.format.getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true }
        ?: throw OpticException(OpticErrorCode.UNSUPPORTED_MEDIA)
    val audio = movie.tracks.firstOrNull { it.format.getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true }
    // The longest of the movie, video track and, for fragmented files, fragment durations wins.
    var duration = maxOf(movie.durationMillis, video.durationMillis)
    if (movie.fragmented) duration = maxOf(duration, fragmentedDurationMillis(lease.file, job))
    var editName: String? = null
    // Other tracks (text, data, a second video) are left out of the file edits read.
    if (movie.tracks.size > listOfNotNull(video, audio).size) {
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(lease.file.path)
            // Track indices come from the extractor's own track list, not from the box order.
            val mimes = (0 until extractor.trackCount).map { extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME) ?: "" }
            val videoIndex = mimes.indexOfFirst { it.startsWith("video/") }
            if (videoIndex >= 0) {
                val audioIndex = mimes.indexOfFirst { it.startsWith("audio/") }.takeIf { it >= 0 }
                editName = primaryTracks(extractor, lease, videoIndex, audioIndex, video.format.getInteger(MediaFormat.KEY_ROTATION), job).name
            }
        } finally {
            // Released in every case.
            extractor.release()
        }
    }
    return finishVideo(lease, video.format, duration, video.mirrored, editName, job)
}

private suspend fun OpticEngine.prepareExtractedVideo(lease: TempLease, job: Job): PreparedMedia {
    val extractor = MediaExtractor()
    val format = try {
        // The extractor is released before the null result turns into UNSUPPORTED_MEDIA.
        extractor.setDataSource(lease.file.path)
        (0 until extractor.trackCount).map(extractor::getTrackFormat)
            .firstOrNull { it.getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true }
    } finally {
        extractor.release()
    } ?: throw OpticException(OpticErrorCode.UNSUPPORTED_MEDIA)
    // Without a duration (live WebM recordings) the file is handed to the converter.
    val duration = if (format.containsKey(MediaFormat.KEY_DURATION)) format.getLong(MediaFormat.KEY_DURATION) / 1000 else 0L
    return finishVideo(lease, format, duration, false, null, job)
}

private suspend fun OpticEngine.finishVideo(
    lease: TempLease,
    format: MediaFormat,
    durationMillis: Long,
    mirrored: Boolean,
    primaryName: String?,
    job: Job,
): PreparedMedia {
    // Checked first, before any colour copy or frame extraction.
    if (durationMillis <= 0L) throw OpticException(OpticErrorCode.UNSUPPORTED_MEDIA)
    val checked = SdrVideoColor.fromTrack(format)
    val mime = sourceVideoMime(lease.file, format.getString(MediaFormat.KEY_MIME)?.let(::containerMime) ?: "video/mp4", job)
    var editName = primaryName
    // A range the stream leaves open is written into the edit copy's colour box.
    if (checked.rangeOverride != null && containerMime(format.getString(MediaFormat.KEY_MIME) ?: "") == "video/mp4") {
        val source = editName?.let { File(lease.directory, it) } ?: lease.file
        val edited = prepareVideoColorCopy(source, lease, checked, job)
        // The edit name changes only when a separate copy was written.
        if (edited != lease.file) editName = edited.name
    }
    val rotation = if (format.containsKey(MediaFormat.KEY_ROTATION)) format.getInteger(MediaFormat.KEY_ROTATION) else 0
    val width = format.getInteger(MediaFormat.KEY_WIDTH)
    val height = format.getInteger(MediaFormat.KEY_HEIGHT)
    // A rotation of 90 or 270 swaps the display size: 1920×1080 at 90 becomes 1080×1920.
    val size = if (rotation % 180 != 0) PixelSize(height, width) else PixelSize(width, height)
    val editFile = editName?.let { File(lease.directory, it) } ?: lease.file
    // The preview comes from the edit file so it matches what later edits read.
    val preview = videoFrame(context, editFile, size.bounded(PREVIEW_EDGE), rotation)
        ?: throw OpticException(SdrVideoColor.missingFrameError(format))
    val upright = preview.uprightFrame(mirrored)
    val asset = MediaAsset(lease, mime, size, MediaKind.VIDEO, durationMillis)
    return PreparedMedia(asset, upright, checked.color, mirrored, editName)
}

// The container MIME type of an MP4-family file is sniffed later; others keep their track's family.
private fun containerMime(trackMime: String): String = when {
    // Track MIME types starting with video/x-vnd.on2, or VP9, map to WebM; everything else to MP4.
    trackMime.startsWith("video/x-vnd.on2") || trackMime == MediaFormat.MIMETYPE_VIDEO_VP9 -> "video/webm"
    else -> "video/mp4"
}

// The first frame, through the frame extractor and else the platform's retriever.
private fun videoFrame(context: Context, file: File, size: PixelSize, rotation: Int): Bitmap? {
    val frame = try {
        // Scaled to fit size and waited on for at most 10 seconds; any exception, including a
        // timeout, falls back to the retriever.
        FrameExtractor.Builder(context, MediaItem.fromUri(Uri.fromFile(file)))
            .setEffects(listOf(Presentation.createForWidthAndHeight(size.width, size.height, Presentation.LAYOUT_SCALE_TO_FIT)))
            .build().use { extractor -> extractor.getFrame(0).get(10, TimeUnit.SECONDS).bitmap }
    } catch (error: Exception) {
        null
    }
    if (frame != null) {
        // Rotation is applied only to this path's frame; the retriever's frame is returned as
        // decoded.
        if (rotation % 360 == 0) return frame
        return Bitmap.createBitmap(frame, 0, 0, frame.width, frame.height, Matrix().apply { setRotate(rotation.toFloat()) }, true)
    }
    val retriever = MediaMetadataRetriever()
    return try {
        retriever.setDataSource(file.path)
        // The closest sync frame at time 0, scaled to size; failure returns null.
        retriever.getScaledFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, size.width, size.height)
    } catch (error: Exception) {
        null
    } finally {
        retriever.release()
    }
}

/**
 * Writes the edited photo: the upright source, transformed, with its looks, as JPEG, PNG or (PNG
 * with [ExportOptions.hdr]) 16-bit PNG. Returns the written size.
 */
internal suspend fun OpticEngine.exportPhoto(
    source: File,
    destination: File,
    size: PixelSize,
    edits: MediaEdits,
    options: ExportOptions,
): PixelSize {
    val job = currentCoroutineContext().job
    val mime = stillMime(source.leadingBytes(8)) ?: throw OpticException(OpticErrorCode.UNSUPPORTED_MEDIA)
    // A maxEdge equal to the longest edge keeps the decode at sample 1 and scale 1, e.g. 4000
    // gives 4000 / 2 = 2000 < 4000.
    val upright = decodeUpright(source, exifOrientation(source, mime), maxOf(size.width, size.height))
        ?: throw OpticException(OpticErrorCode.UNREADABLE_INPUT)
    val geometry = TransformGeometry(size, edits.transform)
    val output = geometry.output
    val transformed = Bitmap.createBitmap(output.width, output.height, Bitmap.Config.ARGB_8888)
    try {
        // The upright picture is drawn through the transform geometry into a canvas of the output
        // size, with filtering.
        Canvas(transformed).drawBitmap(upright, photoMatrix(geometry, upright.width, upright.height), Paint(Paint.FILTER_BITMAP_FLAG))
    } finally {
        upright.recycle()
    }
    job.ensureActive()
    // When effects apply, the rendered bitmap replaces the transformed one, which is recycled at
    // once.
    val result = if (edits.hasVisualEffects) BitmapRenderer.render(transformed, edits, false).also { transformed.recycle() } else transformed
    try {
        FileOutputStream(destination).use { stream ->
            when {
                // Rows are handed to the writer as float RGBA per pixel.
                options.photoFormat == PhotoFormat.PNG && options.hdr -> writeRgba16Png(stream, output, false, job) { top, rows, buffer ->
                    val pixels = IntArray(output.width * rows)
                    result.getPixels(pixels, 0, output.width, 0, top, output.width, rows)
                    val floats = buffer.asFloatBuffer()
                    for (pixel in pixels) {
                        // getPixels gives unpremultiplied colours, so each channel is scaled by
                        // alpha: 0x80FF0000 gives R ≈ 0.502, G 0, B 0, A ≈ 0.502.
                        val alpha = (pixel ushr 24) / 255f
                        // Colour channels are handed over premultiplied, as the writer expects.
                        floats.put(((pixel shr 16) and 0xFF) / 255f * alpha)
                        floats.put(((pixel shr 8) and 0xFF) / 255f * alpha)
                        floats.put((pixel and 0xFF) / 255f * alpha)
                        floats.put(alpha)
                    }
                }
                // A false return from compress means nothing usable was written.
                options.photoFormat == PhotoFormat.PNG -> if (!result.compress(Bitmap.CompressFormat.PNG, 100, stream)) throw OpticException(OpticErrorCode.EXPORT_FAILED)
                else -> {
                    // JPEG has no alpha, so transparent areas are filled with white behind the
                    // picture.
                    if (result.hasAlpha()) Canvas(result).drawColor(android.graphics.Color.WHITE, android.graphics.PorterDuff.Mode.DST_OVER)
                    if (!result.compress(Bitmap.CompressFormat.JPEG, options.photoPreset.jpegQuality, stream)) throw OpticException(OpticErrorCode.EXPORT_FAILED)
                }
            }
        }
    } finally {
        // Recycled whether encoding succeeded or not; the returned size is the geometry's output,
        // not the decoded one.
        result.recycle()
    }
    return output
}
