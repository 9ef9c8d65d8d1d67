/*
 * Writes an image as a 16-bit-per-channel RGBA PNG, pulling premultiplied float or half-float
 * samples through the read callback in stripes of up to 16 rows. Each pixel is converted to
 * straight alpha and big-endian 16-bit samples, Sub-filtered, and deflated into IDAT chunks. The
 * job is checked for cancellation once per stripe.
 */
package com.alnonix.opticengine.android

import android.util.Half
import com.alnonix.opticengine.core.PixelSize
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import java.io.BufferedOutputStream
import java.io.DataOutputStream
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.ShortBuffer
import java.util.zip.CRC32
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream
import kotlin.math.roundToInt

internal fun writeRgba16Png(
    stream: OutputStream,
    size: PixelSize,
    half: Boolean,
    job: Job,
    read: (Int, Int, ByteBuffer) -> Unit,
) {
    // Chunks are written in many small pieces, so a buffer is added unless the caller already
    // supplied one.
    val out = DataOutputStream(if (stream is BufferedOutputStream) stream else BufferedOutputStream(stream))
    // PNG signature
    out.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
    // 16 bits per channel, colour type 6 (RGBA), default compression and filtering, no interlacing
    out.writeChunk("IHDR", ByteBuffer.allocate(13).putInt(size.width).putInt(size.height).put(16).put(6).put(0).put(0).put(0).array())
    out.writeChunk("sRGB", byteArrayOf(0))
    // Every write of the compressed stream becomes its own IDAT chunk
    val idat = object : OutputStream() {
        override fun write(value: Int) = out.writeChunk("IDAT", byteArrayOf(value.toByte()))
        override fun write(bytes: ByteArray, offset: Int, length: Int) = out.writeChunk("IDAT", bytes, offset, length)
    }
    val stripe = minOf(16, size.height)
    // Holds stripe × width × 4 samples, at 2 bytes per half sample or 4 per float; e.g. width 100
    // with halves gives 100 × 16 × 4 × 2 = 12800 bytes.
    val source = ByteBuffer.allocateDirect(size.width * stripe * 4 * (if (half) 2 else 4)).order(ByteOrder.nativeOrder())
    // Both views share source's memory and native byte order, so they read whatever the callback
    // wrote; source.clear() does not move them.
    val floats = source.asFloatBuffer()
    val shorts = source.asShortBuffer()
    // One filter-type byte plus 8 bytes per pixel (4 channels × 2 bytes).
    val row = ByteArray(1 + size.width * 8)
    // Filter type 1 (Sub) for every scanline
    row[0] = 1
    // Ended in the finally block so its native memory is released even on failure or cancellation.
    val deflater = Deflater()
    try {
        // The 32768-byte buffer caps how much compressed data each IDAT chunk carries.
        DeflaterOutputStream(idat, deflater, 32768).let { deflated ->
            for (y in 0 until size.height step stripe) {
                job.ensureActive()
                // The last stripe may be shorter; height 40 gives stripes of 16, 16 and 8 rows.
                val rows = minOf(stripe, size.height - y)
                source.clear()
                read(y, rows, source)
                for (local in 0 until rows) {
                    // Indexes within the current stripe, because the callback refills the buffer
                    // from its start each time.
                    var index = local * size.width * 4
                    var cursor = 1
                    repeat(size.width) {
                        // Alpha is read first because it comes after the colour channels within
                        // the pixel.
                        val alpha = if (half) shorts.floatSample(index + 3) else floats[index + 3]
                        repeat(4) { channel ->
                            val value = if (half) shorts.floatSample(index) else floats[index]
                            index += 1
                            // Colour channels are premultiplied; divide by alpha to get straight values
                            val normalized = if (channel == 3) alpha else if (alpha > 0f) value / alpha else 0f
                            val encoded = (normalized.coerceIn(0f, 1f) * 65535f).roundToInt()
                            // PNG stores 16-bit samples high byte first.
                            row[cursor++] = (encoded ushr 8).toByte()
                            row[cursor++] = encoded.toByte()
                        }
                    }
                    // Sub filter: subtract the matching byte of the previous 8-byte pixel, back to front
                    for (i in row.lastIndex downTo 9) row[i] = (row[i] - row[i - 8]).toByte()
                    deflated.write(row)
                }
            }
            // Writes the remaining compressed data and the zlib trailer before IEND follows.
            deflated.finish()
        }
    } finally { deflater.end() }
    out.writeChunk("IEND", byteArrayOf())
    out.flush()
}

private fun ShortBuffer.floatSample(index: Int): Float = Half.toFloat(get(index))

/**
 * Writes the length, type, data and a CRC computed over the type and data only.
 */
private fun DataOutputStream.writeChunk(type: String, data: ByteArray, offset: Int = 0, length: Int = data.size) {
    val name = type.toByteArray()
    val crc = CRC32()
    crc.update(name)
    crc.update(data, offset, length)
    writeInt(length)
    write(name)
    write(data, offset, length)
    writeInt(crc.value.toInt())
}
