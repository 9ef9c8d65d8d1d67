/*
 * Renders one page or frame of the source to a temporary PNG through PictureDecoder, then decodes
 * that PNG into a software bitmap, rejecting oversized images and optionally subsampling for a
 * quick preview, with the temporary file deleted whether decoding succeeds or throws.
 */
package com.alnonix.opticengine.codecs

import android.graphics.Bitmap
import android.graphics.ImageDecoder
import com.alnonix.opticengine.core.OpticConfiguration
import com.alnonix.opticengine.core.OpticErrorCode
import com.alnonix.opticengine.core.OpticException
import java.io.File

internal suspend fun decodeRenderedPicture(
  directory: File,
  source: File,
  format: PictureFormat,
  cfg: OpticConfiguration,
  index: Int,
  quick: Boolean,
): Bitmap {
  val temp = File.createTempFile("raw-page-", ".png", directory)
  try {
    if (!PictureDecoder.render(source, temp, format, index, cfg)) throw OpticException(OpticErrorCode.UNREADABLE_INPUT)
    // Size is checked in the header callback before pixels are allocated; require's message lambda
    // throws OpticException itself, so callers see MEDIA_TOO_LARGE rather than
    // IllegalArgumentException.
    return ImageDecoder.decodeBitmap(ImageDecoder.createSource(temp)) { decoder, info, _ ->
      require(maxOf(info.size.width, info.size.height) <= 16384 && info.size.width.toLong() * info.size.height <= cfg.maxPhotoPixels) { throw OpticException(OpticErrorCode.MEDIA_TOO_LARGE) }
      decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
      // Sample size is the longer side divided by 160, at least 1: a 4000x3000 page gives 25, a
      // 100-pixel page gives 1.
      if (quick) decoder.setTargetSampleSize((maxOf(info.size.width, info.size.height) / 160).coerceAtLeast(1))
    }
  } finally { temp.delete() }
}
