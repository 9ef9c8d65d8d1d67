package ly.img.android.pesdk.backend.decoder

internal class AudioSourceFormatInfoProvider(private val source: AudioSource) :
    () -> AudioSource.FormatInfo? {

  /**
   * Reads the format info of this AudioSource from the media header.
   *
   * @return the format info for this source, or null if no extractor could be created
   */
  override fun invoke(): AudioSource.FormatInfo? {
    // The extractor is released even when reading the header throws; the exception still
    // propagates.
    return source.createMediaExtractor()?.let {
      try {
        AudioSource.readFormatInfoFromHeader(it)
      } finally {
        it.release()
      }
    }
  }
}
