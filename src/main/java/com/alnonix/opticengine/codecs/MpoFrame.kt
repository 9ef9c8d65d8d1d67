/*
 * Extracts one frame of a multi-picture file into a temporary JPEG through
 * PictureDecoder.extractMpo, then decodes it. The size limits are checked from the header, pixels
 * use software allocation, and quick previews get integer subsampling. The temporary file is
 * deleted in every outcome.
 */
package com.alnonix.opticengine.codecs

import android.graphics.Bitmap
import android.graphics.ImageDecoder
import com.alnonix.opticengine.core.OpticConfiguration
import com.alnonix.opticengine.core.OpticErrorCode
import com.alnonix.opticengine.core.OpticException
import java.io.File

internal fun mpoFrame(file: File, cfg: OpticConfiguration, index: Int, quick: Boolean): Bitmap {
  // The temp file goes in the source's directory; if parentFile is null, Java falls back to its
  // default temp directory.
  val frame = File.createTempFile("mp-frame-", ".jpg", file.parentFile)
  try {
    // Both paths are passed as UTF-8 bytes, and only a return value of 1 counts as success.
    if (PictureDecoder.extractMpo(file.path.encodeToByteArray(), index, frame.path.encodeToByteArray()) != 1) throw OpticException(OpticErrorCode.UNREADABLE_INPUT)
    return ImageDecoder.decodeBitmap(ImageDecoder.createSource(frame)) { decoder, info, _ ->
      require(maxOf(info.size.width, info.size.height) <= 16384 && info.size.width.toLong() * info.size.height <= cfg.maxPhotoPixels) { throw OpticException(OpticErrorCode.MEDIA_TOO_LARGE) }
      decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
      // Sample size is the longer side divided by 160, at least 1, so a 3200-pixel frame is read
      // at one twentieth scale.
      if (quick) decoder.setTargetSampleSize((maxOf(info.size.width, info.size.height) / 160).coerceAtLeast(1))
    }
  } finally { frame.delete() }
}
