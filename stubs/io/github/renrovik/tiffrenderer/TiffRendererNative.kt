// Stand-in for the native TIFF library (the JNI side of TiffRendererNative), which is not
// available: decodes TIFF with the JDK's own javax.imageio TIFF reader and draws with Java2D.
package io.github.renrovik.tiffrenderer

import android.graphics.Bitmap
import java.awt.RenderingHints
import java.awt.geom.AffineTransform
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import javax.imageio.IIOException
import javax.imageio.ImageIO
import javax.imageio.ImageReader

internal object TiffRendererNative {
    private class Document(val bytes: ByteArray) {
        var limits = TiffLimits()
        var retained: Pair<Int, BufferedImage>? = null
    }

    private val documents = ConcurrentHashMap<Long, Document>()
    private val nextPointer = AtomicLong(1)

    @Throws(IOException::class)
    fun nativeOpen(fd: Int, size: Long): Long {
        // The descriptor stays owned by the caller; its bytes are read through the process's fd
        // table, to the end (Robolectric's fstat does not report the size, so size may be 0).
        val bytes = File("/proc/self/fd/$fd").readBytes()
        return nativeOpenBytes(bytes)
    }

    @Throws(IOException::class)
    fun nativeOpenBytes(bytes: ByteArray): Long {
        withReader(bytes) { it.getNumImages(true) }
        val pointer = nextPointer.getAndIncrement()
        documents[pointer] = Document(bytes)
        return pointer
    }

    fun nativeClose(pointer: Long) {
        documents.remove(pointer)
    }

    @Throws(IOException::class)
    fun nativeSetLimits(pointer: Long, input: Long, decoded: Long, output: Long, allocation: Long) {
        val document = document(pointer)
        document.limits = TiffLimits(input, decoded, output, allocation)
        if (document.bytes.size > input) throw NativeTiffLimitException("Input exceeds limit")
    }

    @Throws(IOException::class)
    fun nativeGetPageCount(pointer: Long): Int = withReader(document(pointer).bytes) { it.getNumImages(true) }

    @Throws(IOException::class)
    fun nativeOpenPage(pointer: Long, index: Int, outSize: IntArray) {
        withReader(document(pointer).bytes) { reader ->
            if (index !in 0 until reader.getNumImages(true)) throw IOException("No page $index")
            outSize[0] = reader.getWidth(index)
            outSize[1] = reader.getHeight(index)
        }
    }

    @Throws(IOException::class)
    fun nativeRetainRaster(pointer: Long, index: Int): Boolean {
        val document = document(pointer)
        document.retained = index to decode(document, index)
        // Always true here: the whole page is decoded through the JDK reader and held on the
        // document until nativeReleaseRaster or the next retain replaces it.
        return true
    }

    fun nativeReleaseRaster(pointer: Long) {
        documents[pointer]?.retained = null
    }

    /** Draws page [index] through [matrix] into the clip of [bitmap]; false when the decoder warned. */
    @Throws(IOException::class)
    fun nativeRenderPage(
        pointer: Long,
        index: Int,
        bitmap: Bitmap,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        matrix: FloatArray,
        mode: Int,
    ): Boolean {
        val document = document(pointer)
        val width = right - left
        val height = bottom - top
        if (width * 4L * height > document.limits.maxOutputBytes) throw NativeTiffLimitException("Output exceeds limit")
        val warnings = mutableListOf<String>()
        val page = document.retained?.takeIf { it.first == index }?.second ?: decode(document, index, warnings)
        val canvas = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
        val graphics = canvas.createGraphics()
        try {
            graphics.setRenderingHint(
                RenderingHints.KEY_INTERPOLATION,
                if (mode == TiffSampling.NEAREST.ordinal) RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR
                else RenderingHints.VALUE_INTERPOLATION_BILINEAR,
            )
            graphics.translate(-left, -top)
            // Reads matrix as a row-major 3x3 (a, b, tx, c, d, ty) and puts the values into
            // AffineTransform's argument order m00, m10, m01, m11, m02, m12.
            graphics.transform(
                AffineTransform(
                    matrix[0].toDouble(), matrix[3].toDouble(), matrix[1].toDouble(),
                    matrix[4].toDouble(), matrix[2].toDouble(), matrix[5].toDouble(),
                ),
            )
            graphics.drawImage(page, 0, 0, null)
        } finally {
            graphics.dispose()
        }
        val pixels = canvas.getRGB(0, 0, width, height, null, 0, width)
        bitmap.setPixels(pixels, 0, width, left, top, width, height)
        return warnings.isEmpty()
    }

    private fun document(pointer: Long): Document = documents[pointer] ?: throw IOException("Closed handle")

    private fun decode(document: Document, index: Int, warnings: MutableList<String> = mutableListOf()): BufferedImage =
        withReader(document.bytes) { reader ->
            if (index !in 0 until reader.getNumImages(true)) throw IOException("No page $index")
            val bytes = reader.getWidth(index).toLong() * reader.getHeight(index) * 4
            if (bytes > document.limits.maxDecodedBytes || bytes > document.limits.maxAllocationBytes) {
                throw NativeTiffLimitException("Page exceeds limit")
            }
            reader.addIIOReadWarningListener { _, warning -> warnings += warning }
            reader.read(index)
        }

    private fun <T> withReader(bytes: ByteArray, block: (ImageReader) -> T): T {
        val input = ImageIO.createImageInputStream(ByteArrayInputStream(bytes))
        val reader = ImageIO.getImageReadersByFormatName("tiff").next()
        try {
            reader.input = input
            return block(reader)
        } catch (error: IIOException) {
            throw error
        } catch (error: RuntimeException) {
            // Malformed files can surface as unchecked errors from the decoder.
            throw IOException(error.message ?: "Invalid TIFF", error)
        } finally {
            reader.dispose()
            input.close()
        }
    }
}
