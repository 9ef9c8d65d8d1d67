// Stand-in for the native picture library (libopticpictures, JNI, not available): under
// Robolectric, which robolectric.properties tells to instrument PictureDecoder, its native
// methods land here. MPO files are read in Kotlin (the MP index of the APP2 "MPF" segment);
// the rendered formats (animated WebP, GIF, RAW, PNM pages) are not read and count as none.
package com.alnonix.opticengine.codecs

import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(className = "com.alnonix.opticengine.codecs.PictureDecoder", isInAndroidSdk = false)
class ShadowPictureDecoder {
    @Implementation
    fun mpoCount(input: ByteArray): Int = mpoFrames(File(input.decodeToString())).size

    @Implementation
    fun extractMpo(input: ByteArray, index: Int, output: ByteArray): Int {
        val frames = mpoFrames(File(input.decodeToString()))
        val (offset, size) = frames.getOrNull(index) ?: return 0
        RandomAccessFile(File(input.decodeToString()), "r").use { file ->
            if (offset + size > file.length()) return 0
            val bytes = ByteArray(size.toInt())
            file.seek(offset)
            file.readFully(bytes)
            File(output.decodeToString()).writeBytes(bytes)
        }
        return 1
    }

    /** (offset, size) of each picture the MP index lists; empty for other files. */
    private fun mpoFrames(file: File): List<Pair<Long, Long>> = try {
        RandomAccessFile(file, "r").use { input ->
            if (input.readUnsignedShort() != 0xFFD8) return emptyList()
            while (true) {
                val marker = input.readUnsignedShort()
                if (marker == 0xFFDA || marker and 0xFF00 != 0xFF00) return emptyList()
                val length = input.readUnsignedShort()
                val next = input.filePointer + length - 2
                if (marker == 0xFFE2 && length > 8) {
                    val identifier = ByteArray(4).also(input::readFully)
                    if (identifier.contentEquals(byteArrayOf(0x4D, 0x50, 0x46, 0))) {
                        val header = input.filePointer
                        val data = ByteArray((next - header).toInt()).also(input::readFully)
                        return mpIndex(data, header)
                    }
                }
                input.seek(next)
            }
            @Suppress("UNREACHABLE_CODE") emptyList()
        }
    } catch (error: Exception) {
        emptyList()
    }

    // The MP header is TIFF-like: byte order, 42, the first IFD; tag 0xB002 holds 16-byte entries.
    private fun mpIndex(data: ByteArray, header: Long): List<Pair<Long, Long>> {
        val buffer = ByteBuffer.wrap(data).order(if (data[0] == 0x49.toByte()) ByteOrder.LITTLE_ENDIAN else ByteOrder.BIG_ENDIAN)
        val ifd = buffer.getInt(4)
        val count = buffer.getShort(ifd).toInt() and 0xFFFF
        for (tag in 0 until count) {
            val at = ifd + 2 + tag * 12
            if (buffer.getShort(at).toInt() and 0xFFFF != 0xB002) continue
            val bytes = buffer.getInt(at + 4)
            val entries = buffer.getInt(at + 8)
            return (0 until bytes / 16).map { index ->
                val size = buffer.getInt(entries + index * 16 + 4).toLong() and 0xFFFF_FFFFL
                val offset = buffer.getInt(entries + index * 16 + 8).toLong() and 0xFFFF_FFFFL
                // The first picture starts the file; the others are counted from the MP header.
                (if (index == 0) 0L else header + offset) to size
            }
        }
        return emptyList()
    }
}
