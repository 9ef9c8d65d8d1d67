/*
 * Turns imported TIFF stills into a single-page JPEG or PNG that replaces the original file, and
 * recognises WBMP files by their structure. normalizeTiffIfPresent checks the file's magic bytes
 * and renders its only page within size limits. It reads the EXIF orientation through
 * tiffTranspose and passes the bitmap to writeNormalizedStill. That function writes a sibling file
 * in the lease directory and then atomically moves it over the lease file. Renderer and I/O
 * failures surface as OpticException codes.
 */
package com.alnonix.opticengine.android

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PorterDuff

import androidx.exifinterface.media.ExifInterface

import com.alnonix.opticengine.core.OpticConfiguration
import com.alnonix.opticengine.core.OpticErrorCode
import com.alnonix.opticengine.core.OpticException

import io.github.renrovik.tiffrenderer.RenderSize
import io.github.renrovik.tiffrenderer.TiffError
import io.github.renrovik.tiffrenderer.TiffIOException
import io.github.renrovik.tiffrenderer.TiffLimits
import io.github.renrovik.tiffrenderer.TiffOptions
import io.github.renrovik.tiffrenderer.TiffRenderer
import io.github.renrovik.tiffrenderer.TiffSource
import io.github.renrovik.tiffrenderer.asAndroidBitmap

import java.io.DataInputStream
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.StandardCopyOption

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.ensureActive

/**
 * Rotate 90 and 270 both map to TRANSVERSE, while TRANSPOSE and TRANSVERSE both map to TRANSPOSE;
 * every other value, including 180 and the plain flips, becomes NORMAL.
 */
internal fun tiffTranspose(file: File): Int =
    when (ExifInterface(file).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
        ExifInterface.ORIENTATION_ROTATE_90 -> ExifInterface.ORIENTATION_TRANSVERSE
        ExifInterface.ORIENTATION_ROTATE_270 -> ExifInterface.ORIENTATION_TRANSVERSE
        ExifInterface.ORIENTATION_TRANSPOSE -> ExifInterface.ORIENTATION_TRANSPOSE
        ExifInterface.ORIENTATION_TRANSVERSE -> ExifInterface.ORIENTATION_TRANSPOSE
        else -> ExifInterface.ORIENTATION_NORMAL
    }

internal fun transposePixels(bitmap: Bitmap, orientation: Int): Bitmap {
    if (orientation == ExifInterface.ORIENTATION_NORMAL) return bitmap
    val scaleY = if (orientation == ExifInterface.ORIENTATION_TRANSPOSE) 1f else -1f
    // The matrix maps (x, y) to (s·y, s·x), so 1 mirrors across the main diagonal and -1 across
    // the other one; createBitmap shifts the result back to the origin, and a 400x300 input comes
    // out 300x400.
    val matrix = Matrix().apply { setValues(floatArrayOf(0f, scaleY, 0f, scaleY, 0f, 0f, 0f, 0f, 1f)) }
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
}

internal suspend fun normalizeTiffIfPresent(
    lease: TempLease,
    configuration: OpticConfiguration,
    preserveAlpha: Boolean = false,
) {
    // Under four bytes cannot hold the magic, and readInt would throw EOFException.
    if (lease.file.length() < 4) return
    // readInt is big-endian, so "II*\0" reads as 0x49492a00.
    val header = DataInputStream(lease.file.inputStream()).use { it.readInt() }
    // TIFF magic: "MM\0*" (big-endian) or "II*\0" (little-endian)
    if (header != 0x4d4d002a && header != 0x49492a00) return
    val maxPixels = configuration.maxPhotoPixels
    // The byte limit is capped at 256 MiB, and shl 2 multiplies the pixel budget by four, so
    // 10,000,000 becomes 40,000,000.
    val limits = TiffLimits(
        minOf(configuration.maxInputBytes, 256L * 1024L * 1024L),
        maxPixels shl 2,
        maxPixels shl 2,
        512L * 1024L * 1024L,
    )
    try {
        TiffRenderer.withDocument(TiffSource.fromFile(lease.file), TiffOptions(limits)) { document ->
            if (document.pageCount() != 1) throw OpticException(OpticErrorCode.UNSUPPORTED_MEDIA)
            val page = document.pageInfo(0)
            // A 20000x100 page is rejected by the edge test even though it has only 2,000,000
            // pixels.
            if (maxOf(page.width, page.height) > 16_384 || page.width.toLong() * page.height > maxPixels)
                throw OpticException(OpticErrorCode.MEDIA_TOO_LARGE)
            val transpose = tiffTranspose(lease.file)
            val result = document.renderPage(0, RenderSize.Original)
            val bitmap = result.image.asAndroidBitmap()
            try {
                // Any renderer warning rejects the input, and the finally block recycles the
                // bitmap on both paths.
                if (result.warnings.isNotEmpty()) throw OpticException(OpticErrorCode.UNREADABLE_INPUT)
                writeNormalizedStill(lease, bitmap, transpose, preserveAlpha)
            } finally { bitmap.recycle() }
        }
    } catch (error: TiffIOException) {
        // Only RESOURCE_LIMIT counts as too large; every other renderer reason is reported as
        // unreadable.
        val code = if (error.reason == TiffError.RESOURCE_LIMIT) OpticErrorCode.MEDIA_TOO_LARGE else OpticErrorCode.UNREADABLE_INPUT
        throw OpticException(code, error)
    }
}

internal suspend fun writeNormalizedStill(
    lease: TempLease,
    bitmap: Bitmap,
    orientation: Int = ExifInterface.ORIENTATION_NORMAL,
    preserveAlpha: Boolean = false,
) {
    coroutineContext.ensureActive()
    // PNG is used only when the caller asks for alpha and the bitmap actually has it.
    val usePng = preserveAlpha && bitmap.hasAlpha()
    // JPEG has no alpha channel, so flatten transparent pixels onto white
    if (!usePng && bitmap.hasAlpha()) Canvas(bitmap).drawColor(Color.WHITE, PorterDuff.Mode.DST_OVER)
    // The candidate sits in the lease directory so the later atomic move stays on one filesystem.
    val candidate = File(lease.directory, if (usePng) "normalized.png" else "converted.jpg")
    try {
        // PNG gets the orientation baked into the pixels, JPEG gets it as an EXIF tag
        val output = if (usePng) transposePixels(bitmap, orientation) else bitmap
        try {
            candidate.outputStream().use { stream ->
                if (!output.compress(if (usePng) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 95, stream))
                    // Bitmap.compress reports failure by returning false rather than by throwing;
                    // PNG ignores the quality of 95.
                    throw OpticException(OpticErrorCode.STORAGE)
            }
        } finally { if (output !== bitmap) output.recycle() }
        // The tag is added after compression because Bitmap.compress writes no orientation, and
        // saveAttributes rewrites the candidate.
        if (!usePng && orientation != ExifInterface.ORIENTATION_NORMAL) {
            val exif = ExifInterface(candidate.path)
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation.toString())
            exif.saveAttributes()
        }
        // Checking again here keeps a cancelled job from replacing the lease file.
        coroutineContext.ensureActive()
        // REPLACE_EXISTING overwrites the original TIFF, and any IOException from the move is
        // mapped to STORAGE.
        Files.move(candidate.toPath(), lease.file.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING)
    } catch (error: IOException) { throw OpticException(OpticErrorCode.STORAGE, error) }
}

// WBMP type 0: two zero header bytes, width and height as multi-byte integers, then 1-bit rows padded to bytes
internal fun isWirelessBitmap(file: File): Boolean = file.inputStream().buffered().use { input ->
    if (input.read() != 0 || input.read() != 0) return false
    // Counts the bytes consumed, starting after the two header bytes.
    var offset = 2
    // Each byte adds seven bits while its high bit is set, with at most four bytes; reaching end
    // of file or needing a fifth byte yields 0, which fails the range check, and bytes 0x81 0x00
    // give 128.
    fun dimension(): Int {
        var result = 0
        repeat(4) {
            val value = input.read()
            if (value < 0) return 0
            offset++
            result = result shl 7 or (value and 0x7f)
            if ((value and 0x80) == 0) return result
        }
        return 0
    }
    val width = dimension(); val height = dimension()
    // A 10x3 image with one-byte dimensions needs 4 + 2·3 = 10 bytes exactly.
    width in 1..16384 && height in 1..16384 && file.length() == offset + ((width + 7L) / 8L) * height
}
