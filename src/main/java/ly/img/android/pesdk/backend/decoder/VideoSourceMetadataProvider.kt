/*
 * Builds the artist, bitrate and song name of a VideoSource when called as a function. A retriever
 * from the source is opened, read and then released, and a source of type NONE gets placeholder
 * metadata with bitrate -1. Exceptions from creating or reading the retriever are not caught here.
 */
package ly.img.android.pesdk.backend.decoder

import android.media.MediaMetadataRetriever
import android.os.Build
import ly.img.android.pesdk.utils.BitmapFactoryUtils

internal class VideoSourceMetadataProvider(private val source: VideoSource) :
    () -> VideoSource.Metadata {

  override fun invoke(): VideoSource.Metadata {
    return if (source.sourceType != VideoSource.SOURCE_TYPE.NONE) {

      val retriever = source.createMetadataRetriever()

      if (Build.VERSION.SDK_INT < 29) {
        try {
          readMetadata(retriever)
        } finally {
          retriever.release()
        }
      } else {
        retriever.use { readMetadata(retriever) }
      }
    } else VideoSource.Metadata(null, -1, "[NO-SOURCE]")
  }

  private fun readMetadata(retriever: MediaMetadataRetriever): VideoSource.Metadata {
    val artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
    // A missing or non-numeric bitrate becomes -1. For example, "abc" throws
    // NumberFormatException, which is caught and gives -1.
    val bitrate = try {
      retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)?.toInt()
    } catch (e: Exception) {
      null
    } ?: -1

    var songName = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
    if (songName == null) {
      songName = source.uri?.path ?: BitmapFactoryUtils.getResourceName(source.resourceId)
    }

    return VideoSource.Metadata(artist, bitrate, songName)
  }
}
