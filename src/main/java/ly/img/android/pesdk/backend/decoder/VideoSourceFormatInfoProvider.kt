package ly.img.android.pesdk.backend.decoder

internal class VideoSourceFormatInfoProvider(private val source: VideoSource) :
    () -> VideoSource.FormatInfo? {

  /**
   * Reads the format info of this VideoSource from the media header.
   *
   * @return the format info for this source, or null if no extractor could be created
   */
  override fun invoke(): VideoSource.FormatInfo? {
    // The extractor is released even when reading the header throws; the exception still
    // propagates.
    return source.createMediaExtractor()?.let {
      try {
        VideoSource.readFormatInfoFromHeader(it)
      } finally {
        it.release()
      }
    }
  }
}
