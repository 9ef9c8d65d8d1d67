/*
 * Reads one image from a HEIF file through the retriever that CodecPictures.heif passes in. It
 * checks both the metadata size and the decoded bitmap against a 16384-pixel side and the
 * configured pixel budget, and in quick mode shrinks the result to at most 160 pixels on its
 * longer side.
 */
package com.alnonix.opticengine.codecs

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import com.alnonix.opticengine.core.OpticConfiguration
import com.alnonix.opticengine.core.OpticErrorCode
import com.alnonix.opticengine.core.OpticException
import java.io.File

internal fun heifPreview(file: File, cfg: OpticConfiguration, index: Int, quick: Boolean): Bitmap = CodecPictures.heif(file) { retriever ->
  val width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_IMAGE_WIDTH)?.toIntOrNull() ?: 0
  val height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_IMAGE_HEIGHT)?.toIntOrNull() ?: 0
  require(maxOf(width, height) <= 16384 && width.toLong() * height <= cfg.maxPhotoPixels) { throw OpticException(OpticErrorCode.MEDIA_TOO_LARGE) }
  val source = retriever.getImageAtIndex(index) ?: throw OpticException(OpticErrorCode.UNREADABLE_INPUT)
  // The rejected bitmap is recycled before throwing, since no caller will ever receive it.
  require(maxOf(source.width, source.height) <= 16384 && source.width.toLong() * source.height <= cfg.maxPhotoPixels) { source.recycle(); throw OpticException(OpticErrorCode.MEDIA_TOO_LARGE) }
  // A 320x240 image in quick mode gets scale 0.5 and becomes 160x120; non-quick mode, or a side
  // already within 160, keeps scale 1 and returns the source itself.
  val scale = if (quick) minOf(1.0, 160.0 / maxOf(source.width, source.height)) else 1.0
  if (scale >= 1.0) return@heif source
  // createScaledBitmap may return the same object, so the source is recycled only when a new
  // bitmap was made.
  Bitmap.createScaledBitmap(source, (source.width * scale).toInt().coerceAtLeast(1), (source.height * scale).toInt().coerceAtLeast(1), true).also { if (it !== source) source.recycle() }
}
