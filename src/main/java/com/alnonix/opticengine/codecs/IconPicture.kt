/*
 * Pulls one image out of a multi-image icon file, laid out as a 6-byte header followed by 16-byte
 * directory entries, and decodes it. The chosen entry's frame is validated, then copied into a new
 * in-memory icon that holds only that entry. The buffer goes to ImageDecoder with a pixel-budget
 * check and, in quick mode, a downscale to 160 pixels on the longer side.
 */
package com.alnonix.opticengine.codecs

import android.graphics.Bitmap
import android.graphics.ImageDecoder
import com.alnonix.opticengine.core.OpticConfiguration
import com.alnonix.opticengine.core.OpticErrorCode
import com.alnonix.opticengine.core.OpticException
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

internal fun iconPicture(file: File, count: Int, cfg: OpticConfiguration, index: Int, quick: Boolean): Bitmap {
  // The entry for index sits at byte 6 + 16 * index, so index 2 starts at byte 38.
  val bytes = RandomAccessFile(file, "r").use { input ->
    input.seek(6L + index.toLong() * 16L)
    val entry = ByteArray(16)
    input.readFully(entry)
    val header = ByteBuffer.wrap(entry).order(ByteOrder.LITTLE_ENDIAN)
    // Entry bytes 8 to 11 hold the frame's length and bytes 12 to 15 its offset from the start of
    // the file, both little-endian.
    val frameBytes = header.getInt(8)
    // Reading the offset as unsigned keeps values above 2^31 positive, so they fail the
    // end-of-file check instead of wrapping negative.
    val frameOffset = header.getInt(12).toUInt().toLong()
    // The frame must be 1 byte to 8 MiB long, start after the whole directory (6 + 16 * count, so
    // 54 for three entries), and end inside the file.
    require(frameBytes in 1..MAX_ICON_FRAME_BYTES && frameOffset >= 6L + (count shl 4) && frameOffset + frameBytes <= input.length()) { throw OpticException(OpticErrorCode.UNREADABLE_INPUT) }
    // Rebuild a single-image icon: 6-byte header, one directory entry, image data at offset 22
    header.putInt(12, 22)
    ByteBuffer.allocate(22 + frameBytes).order(ByteOrder.LITTLE_ENDIAN).run {
      // Writes reserved 0, type 1 and count 1, then the patched entry, which now points at offset
      // 22.
      putShort(0); putShort(1); putShort(1); put(entry)
      // readFully copies exactly frameBytes into the backing array after the 22-byte prefix, or
      // throws.
      input.seek(frameOffset); input.readFully(array(), 22, frameBytes); array()
    }
  }
  return ImageDecoder.decodeBitmap(ImageDecoder.createSource(ByteBuffer.wrap(bytes))) { decoder, info, _ ->
    require(info.size.width.toLong() * info.size.height.toLong() <= cfg.maxPhotoPixels) { throw OpticException(OpticErrorCode.MEDIA_TOO_LARGE) }
    decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
    val scale = minOf(1.0, 160.0 / maxOf(info.size.width, info.size.height))
    // Unlike the other decoders, this sets an exact aspect-preserving target size, and only when
    // the longer side exceeds 160.
    if (quick && scale < 1.0) decoder.setTargetSize((info.size.width * scale).toInt().coerceAtLeast(1), (info.size.height * scale).toInt().coerceAtLeast(1))
  }
}

private const val MAX_ICON_FRAME_BYTES = 8 * 1024 * 1024
