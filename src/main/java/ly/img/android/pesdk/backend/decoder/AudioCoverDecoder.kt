package ly.img.android.pesdk.backend.decoder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import kotlin.math.roundToInt
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect

/**
 * Raster Decoder to extract the cover image from an Audio
 */
class AudioCoverDecoder(context: Context, private val source: AudioSource) : RasterDecoder() {
  private var uiDensity = 1f

  /**
   * Density is read once here, so getDrawable keeps this value even if the display density changes
   * later.
   */
  init {
    uiDensity = context.resources.displayMetrics.density
  }

  /**
   * Get the decoded bitmap of this resource
   *
   * @return a decoded Bitmap
   * @see getBitmap
   */
  override fun decodeAsBitmap(slice: MultiRect, sampleSize: Int): Bitmap? {
    // slice and sampleSize are not applied; the cover is returned as is, or null when the audio
    // has no embedded picture.
    val coverBitmap = source.fetchMetadata().cover
    return coverBitmap
  }

  /**
   * Returns the size of the cover bitmap
   *
   * @return the size of the bitmap, or [ImageSize.ZERO] if there is no cover
   */
  override fun decodeSize(): ImageSize {
    val coverBitmap = source.fetchMetadata().cover
    return if (coverBitmap != null) {
      ImageSize(coverBitmap.width, coverBitmap.height)
    } else {
      ImageSize.ZERO
    }
  }

  /**
   * Returns the cover as a drawable of [DRAWABLE_SIZE_IN_DP] scaled by the screen density.
   *
   * @return the image as a Drawable
   */
  override fun getDrawable(): Drawable {
    // The drawable is square, e.g. 64 dp at density 2.75 gives 176 x 176 px.
    return BitmapDrawable(resources, getBitmap((DRAWABLE_SIZE_IN_DP * uiDensity).roundToInt(),
        (DRAWABLE_SIZE_IN_DP * uiDensity).roundToInt(), true, null))
  }

  /**
   * DRAWABLE_SIZE_IN_DP is a mutable static field, so changing it affects every later getDrawable
   * call.
   */
  companion object {

    // Edge length of the drawable in dp
    @JvmField
    var DRAWABLE_SIZE_IN_DP = 64
  }
}
