/*
 * Sniffs the first bytes of a leased temp file and, for JPEG 2000 (boxed or raw codestream), PPM
 * and Targa, decodes it into an ARGB bitmap that writeNormalizedStill writes back into the lease.
 * ICO files are only checked for a single contained image, and unrecognized prefixes return
 * without touching the file. Each decoder validates dimensions through checkSize before allocating
 * pixels, checks coroutine cancellation inside its loops, and recycles its bitmap if anything
 * fails. Malformed input becomes OpticException with UNREADABLE_INPUT, and a premature
 * EOFException is mapped to the same code.
 */
package com.alnonix.opticengine.android

import android.graphics.Bitmap
import android.graphics.Color
import com.gemalto.jp2.JP2Decoder
import com.alnonix.opticengine.core.OpticConfiguration
import com.alnonix.opticengine.core.OpticErrorCode
import com.alnonix.opticengine.core.OpticException
import java.io.BufferedInputStream
import java.io.DataInputStream
import java.io.EOFException
import java.io.File
import java.io.FileInputStream
import java.io.RandomAccessFile
import kotlin.math.min
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

/**
 * Returns Nothing, so callers can use it after an elvis operator or as a branch that yields a
 * value.
 */
private fun unreadable(): Nothing = throw OpticException(OpticErrorCode.UNREADABLE_INPUT)

internal suspend fun normalizeAdditionalStill(
  lease: TempLease,
  configuration: OpticConfiguration,
  preserveAlpha: Boolean = false,
) {
  val file = lease.file
  // Reads at most 18 bytes, which is the whole header isTarga inspects; shorter files give a
  // shorter prefix, so each format check guards its own length.
  val prefix = ByteArray(file.length().coerceAtMost(18).toInt())
  DataInputStream(FileInputStream(file)).use { it.readFully(prefix) }
  try {
    // ICO header: only a single contained image is accepted.
    if (bytesStartWith(prefix, 0x00, 0x00, 0x01, 0x00)) {
      // The image count is the little-endian 16-bit value at offset 4, so 6 bytes are needed; zero
      // images is unreadable and more than one is unsupported.
      if (prefix.size < 6) unreadable()
      val images = little16(prefix, 4)
      if (images == 0) unreadable()
      if (images != 1) throw OpticException(OpticErrorCode.UNSUPPORTED_MEDIA)
      return
    }
    val decoded =
      when {
        // JP2 signature box
        bytesStartWith(
          prefix,
          0x00,
          0x00,
          0x00,
          0x0C,
          0x6A,
          0x50,
          0x20,
          0x20,
          0x0D,
          0x0A,
          0x87,
          0x0A,
        ) ->
          decodeJpeg2000(file, configuration, boxed = true)
        // Raw JPEG 2000 codestream (SOC followed by SIZ)
        bytesStartWith(prefix, 0xFF, 0x4F, 0xFF, 0x51) ->
          decodeJpeg2000(file, configuration, boxed = false)
        // "P3" or "P6" followed by whitespace
        prefix.size >= 3 &&
          prefix[0] == 0x50.toByte() &&
          prefix[1] in byteArrayOf(0x33, 0x36) &&
          prefix[2].toInt() in 9..32 -> decodePpm(file, configuration)
        // Targa has no signature of its own, so it is tried last and only after the plausibility
        // checks in isTarga.
        isTarga(prefix) -> decodeTarga(file, prefix, configuration)
        else -> return
      }
    // The decoded bitmap is recycled whether or not writing succeeds, because writeNormalizedStill
    // only borrows it.
    try {
      writeNormalizedStill(lease, decoded, preserveAlpha = preserveAlpha)
    } finally {
      decoded.recycle()
    }
  } catch (error: EOFException) {
    // A truncated file that makes any readFully or readUnsigned call run out, for example a short
    // raster, ends up here; other exceptions propagate unchanged.
    throw OpticException(OpticErrorCode.UNREADABLE_INPUT, error)
  }
}

/**
 * Example: 16,000 x 16,000 passes the per-side cap of 16,384, but its 256,000,000 pixels must
 * still not exceed configuration.maxPhotoPixels.
 */
private fun checkSize(width: Int, height: Int, configuration: OpticConfiguration) {
  if (width <= 0 || height <= 0) unreadable()
  if (width > 16_384 || height > 16_384) throw OpticException(OpticErrorCode.MEDIA_TOO_LARGE)
  if (width.toLong() * height.toLong() > configuration.maxPhotoPixels) throw OpticException(OpticErrorCode.MEDIA_TOO_LARGE)
}

/**
 * Compares unsigned byte values, so patterns can be written as 0x00..0xFF literals; a prefix
 * shorter than the pattern never matches.
 */
private fun bytesStartWith(bytes: ByteArray, vararg values: Int): Boolean {
  if (bytes.size < values.size) return false
  return values.indices.all { (bytes[it].toInt() and 0xFF) == values[it] }
}

/**
 * Little-endian: bytes 0x01, 0x02 give 0x0201 = 513.
 */
private fun little16(bytes: ByteArray, offset: Int): Int =
  (bytes[offset].toInt() and 0xFF) or ((bytes[offset + 1].toInt() and 0xFF) shl 8)

/**
 * Checks the container structure with random access before loading the whole file, then checks
 * header dimensions before the full decode.
 */
private suspend fun decodeJpeg2000(
  file: File,
  configuration: OpticConfiguration,
  boxed: Boolean,
): Bitmap {
  val length = file.length()
  if (length > 256L * 1024L * 1024L) throw OpticException(OpticErrorCode.MEDIA_TOO_LARGE)
  RandomAccessFile(file, "r").use { random ->
    val end = random.length()
    if (boxed) {
      var offset = 0L
      var codestreams = 0
      // Walks the top-level boxes by jumping to each box's end; only jp2c boxes are inspected, and
      // exactly one must be present.
      while (offset < end) {
        currentCoroutineContext().ensureActive()
        val box = atomAt(random, offset, end)
        if (box.type == "jp2c") {
          codestreams += 1
          if (codestreams != 1) throw OpticException(OpticErrorCode.UNSUPPORTED_MEDIA)
          val size = box.end - box.start
          if (size < 4) unreadable()
          // Each codestream must end with the EOC marker.
          random.seek(box.end - 2)
          if (random.readUnsignedShort() != 0xFFD9) unreadable()
        }
        offset = box.end
      }
      if (codestreams == 0) unreadable()
    } else {
      random.seek(end - 2)
      if (random.readUnsignedShort() != 0xFFD9) unreadable()
    }
  }
  // The 256 MiB cap above keeps length within Int range; reading in 64 KiB chunks lets
  // cancellation be checked between chunks.
  val data = ByteArray(length.toInt())
  DataInputStream(FileInputStream(file)).use {
    var done = 0
    while (done < data.size) {
      currentCoroutineContext().ensureActive()
      val count = min(64 * 1024, data.size - done)
      it.readFully(data, done, count)
      done += count
    }
  }
  val decoder = JP2Decoder(data)
  val header = decoder.readHeader() ?: unreadable()
  checkSize(header.width, header.height, configuration)
  currentCoroutineContext().ensureActive()
  return decoder.decode() ?: unreadable()
}

/**
 * Pulls pixels one at a time from the callback in stream order and stores each finished row with a
 * single setPixels call. rightToLeft mirrors positions within a row, and bottomToTop fills rows
 * upward: with height 4, the first row read lands in row 3. Any failure, cancellation included,
 * recycles the bitmap before rethrowing.
 */
private suspend fun readPixels(
  width: Int,
  height: Int,
  rightToLeft: Boolean = false,
  bottomToTop: Boolean = false,
  pixel: () -> Int,
): Bitmap {
  val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
  try {
    val row = IntArray(width)
    for (y in 0 until height) {
      currentCoroutineContext().ensureActive()
      for (x in 0 until width) {
        row[if (rightToLeft) width - 1 - x else x] = pixel()
      }
      bitmap.setPixels(row, 0, width, 0, if (bottomToTop) height - 1 - y else y, width, 1)
    }
    return bitmap
  } catch (error: Throwable) {
    bitmap.recycle()
    throw error
  }
}

private suspend fun decodePpm(file: File, configuration: OpticConfiguration): Bitmap {
  // Byte that ended the most recently parsed header number.
  var ppmTerminator = -1
  // Skips whitespace and comments, then parses decimal digits; result is checked before each
  // multiply, so it stops growing past 0xFFFF and cannot overflow Int.
  fun number(input: DataInputStream): Int {
    var value = firstTextByte(input)
    if (value !in 48..57) unreadable()
    var result = 0
    while (value in 48..57) {
      if (result > 0xFFFF) unreadable()
      result = result * 10 + value - 48
      value = input.read()
    }
    // The number must end in a byte of 32 or below, or at end of stream (-1), which is recorded in
    // ppmTerminator.
    if (value > 32) unreadable()
    ppmTerminator = value
    return result
  }
  fun component(binary: Boolean, max: Int, input: DataInputStream): Int {
    val value =
      if (binary) {
        if (max < 256) input.readUnsignedByte() else input.readUnsignedShort()
      } else {
        number(input)
      }
    if (value > max) unreadable()
    // Rescales to 0..255 with rounding: max 1000, value 500 gives (127,500 + 500) / 1000 = 128.
    return (value * 255 + max / 2) / max
  }
  return DataInputStream(BufferedInputStream(FileInputStream(file), 8_192)).use { input ->
    input.readUnsignedByte()
    val binary = input.readUnsignedByte() == 0x36
    val width = number(input)
    val height = number(input)
    checkSize(width, height, configuration)
    val max = number(input)
    // A max above 255 switches binary samples to two bytes each, read big-endian by
    // readUnsignedShort.
    if (max !in 1 until 65_536) unreadable()
    val bytes = width.toLong() * height.toLong() * 3L * if (max > 255) 2L else 1L
    // Skip the LF of a CRLF header ending unless the raster fills the rest exactly.
    if (binary && ppmTerminator == 0x0D && input.available().toLong() != bytes) {
      input.mark(1)
      if (input.read() != 0x0A) input.reset()
    }
    val bitmap =
      readPixels(width, height) {
        Color.rgb(
          component(binary, max, input),
          component(binary, max, input),
          component(binary, max, input),
        )
      }
    try {
      // After the raster only end of stream is accepted; text mode first skips trailing whitespace
      // and comments. A following binary header P6 means several images, which is unsupported.
      val next = if (binary) input.read() else firstTextByte(input)
      if (next == 0x50 && input.read() == 0x36) throw OpticException(OpticErrorCode.UNSUPPORTED_MEDIA)
      if (next != -1) unreadable()
    } catch (error: Throwable) {
      bitmap.recycle()
      throw error
    }
    bitmap
  }
}

/** Returns the first byte that is neither whitespace nor part of a `#` comment. */
private fun firstTextByte(input: DataInputStream): Int {
  while (true) {
    var value = input.read()
    // A comment runs until CR, LF or end of stream, and the scan then continues, so mixed runs of
    // comments and whitespace are all skipped; -1 is returned at end of stream.
    while (value in 0..32 || value == 0x23) {
      if (value == 0x23) {
        do {
          value = input.read()
        } while (value >= 0 && value != 0x0A && value != 0x0D)
      } else {
        value = input.read()
      }
    }
    return value
  }
}

/**
 * Accepts only the six listed image types, a colour-map flag at byte 1 that agrees with the type,
 * an empty colour-map spec for non-mapped types, nonzero width and height, clear top two
 * descriptor bits and one of the listed pixel depths.
 */
private fun isTarga(bytes: ByteArray): Boolean {
  if (bytes.size < 18) return false
  val type = bytes[2].toInt() and 0xFF
  val colorMapped = type == 1 || type == 9
  if (type !in intArrayOf(1, 2, 3, 9, 10, 11)) return false
  if (bytes[1].toInt() != if (colorMapped) 1 else 0) return false
  if (
    !colorMapped &&
      (little16(bytes, 3) != 0 ||
        little16(bytes, 5) != 0 ||
        bytes[7].toInt() != 0)
  ) {
    return false
  }
  if (little16(bytes, 12) <= 0 || little16(bytes, 14) <= 0) return false
  if ((bytes[17].toInt() and 0xC0) != 0) return false
  return bytes[16].toInt() in intArrayOf(8, 15, 16, 24, 32)
}

private suspend fun decodeTarga(
  file: File,
  prefix: ByteArray,
  configuration: OpticConfiguration,
): Bitmap {
  DataInputStream(BufferedInputStream(FileInputStream(file), 8_192)).use { input ->
    val width = little16(prefix, 12)
    val height = little16(prefix, 14)
    checkSize(width, height, configuration)
    val type = prefix[2].toInt()
    val colorDepth = prefix[16].toInt()
    val descriptor = prefix[17].toInt()
    // Any nonzero low nibble of the descriptor turns on alpha handling.
    val alpha = (descriptor and 0x0F) != 0
    // Skip the header together with the image identification field.
    val identity = ByteArray((prefix[0].toInt() and 0xFF) + 18)
    input.readFully(identity)
    val colorMapped = type == 1 || type == 9
    val palette =
      if (colorMapped) {
        // The palette holds the entry count from offset 5 at the entry depth in byte 7 and is read
        // before the pixel data; firstIndex is subtracted from every pixel index.
        val entries = little16(prefix, 5)
        IntArray(entries) { targaColor(alpha, input, prefix[7].toInt()) }
      } else {
        null
      }
    val firstIndex = little16(prefix, 3)
    var packetPixels = 0
    var packetRepeats = false
    var packetPixel = 0
    // Counts the pixels still owed so an RLE packet cannot run past the image: for 2x2, remaining
    // is 4 and a run byte of 0x85 asks for 6, which is unreadable.
    var remaining = width * height
    // Types 9 and above are run-length encoded.
    fun next(): Int {
      if (type < 9) return targaSample(palette, colorDepth, input, firstIndex, type, alpha)
      // Packet header: the low 7 bits plus 1 give the length, and the high bit marks a repeat;
      // 0x83 gives four copies of one sample, while 0x03 gives four separate samples.
      if (packetPixels == 0) {
        val run = input.readUnsignedByte()
        packetPixels = (run and 0x7F) + 1
        if (packetPixels > remaining) unreadable()
        packetRepeats = (run and 0x80) != 0
        if (packetRepeats) {
          packetPixel = targaSample(palette, colorDepth, input, firstIndex, type, alpha)
        }
      }
      remaining -= 1
      packetPixels -= 1
      return if (packetRepeats) packetPixel else
        targaSample(palette, colorDepth, input, firstIndex, type, alpha)
    }
    // Descriptor bit 0x10 stores rows right to left, and a clear bit 0x20 stores rows bottom to
    // top.
    return readPixels(
      width,
      height,
      (descriptor and 0x10) != 0,
      (descriptor and 0x20) == 0,
      ::next,
    )
  }
}

/**
 * For 15 and 16 bits, reads a little-endian 5-5-5 value whose top bit is used as alpha only at 16
 * bits with alpha on; for 24 and 32 bits, reads blue, green, red and then alpha at 32 bits.
 */
private fun targaColor(
  alpha: Boolean,
  input: DataInputStream,
  colorDepth: Int,
): Int {
  return when (colorDepth) {
    15, 16 -> {
      val value = littleShort(input)
      Color.argb(
        if (alpha && colorDepth == 16 && (value and 0x8000) == 0) 0 else 255,
        channel(value, 10),
        channel(value, 5),
        channel(value, 0),
      )
    }
    24, 32 -> {
      val blue = input.readUnsignedByte()
      val green = input.readUnsignedByte()
      val red = input.readUnsignedByte()
      val value = if (colorDepth == 32) input.readUnsignedByte() else 255
      Color.argb(if (alpha) value else 255, red, green, blue)
    }
    else -> throw OpticException(OpticErrorCode.UNSUPPORTED_MEDIA)
  }
}

private fun littleShort(input: DataInputStream): Int =
  input.readUnsignedByte() or (input.readUnsignedByte() shl 8)

/**
 * Widens 5 bits to 8: 31 gives 255 and 16 gives 131.
 */
private fun channel(value: Int, shift: Int): Int =
  ((value shr shift) and 0x1F) * 255 / 31

private fun targaSample(
  palette: IntArray?,
  colorDepth: Int,
  input: DataInputStream,
  firstIndex: Int,
  type: Int,
  alpha: Boolean,
): Int {
  // Palette indices are 8 or 16 bits; with firstIndex 16, index 20 selects entry 4, and an index
  // outside the palette is unreadable.
  if (palette != null) {
    val index =
      when (colorDepth) {
        8 -> input.readUnsignedByte()
        16 -> littleShort(input)
        else -> unreadable()
      }
    return palette.getOrNull(index - firstIndex) ?: unreadable()
  }
  // Grayscale is 8 bits, or 16 bits whose second byte is always used as alpha regardless of the
  // alpha flag.
  if (type == 3 || type == 11) {
    if (colorDepth != 8 && colorDepth != 16) unreadable()
    val luminance = input.readUnsignedByte()
    val value = if (colorDepth == 16) input.readUnsignedByte() else 255
    return Color.argb(value, luminance, luminance, luminance)
  }
  return targaColor(alpha, input, colorDepth)
}
