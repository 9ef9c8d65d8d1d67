/*
 * Builds the artist, cover bitmap and song name of an AudioSource when called as a function. A
 * retriever from the source is opened, read and then released. A source of type NONE skips the
 * retriever, and any exception gives placeholder metadata.
 */
package ly.img.android.pesdk.backend.decoder

import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.os.Build
import ly.img.android.pesdk.utils.BitmapFactoryUtils

internal class AudioSourceMetadataProvider(private val source: AudioSource) :
    () -> AudioSource.Metadata {

  override fun invoke(): AudioSource.Metadata {
    return if (source.sourceType != AudioSource.SOURCE_TYPE.NONE) {
      try {
        val retriever = source.createMetadataRetriever()
        // MediaMetadataRetriever is AutoCloseable only from API 29, so older versions release it
        // in finally instead of using use.
        if (Build.VERSION.SDK_INT < 29) {
          try {
            readMetadata(retriever)
          } finally {
            retriever.release()
          }
        } else {
          retriever.use { readMetadata(retriever) }
        }
      } catch (e: Exception) {
        // Every exception maps to this placeholder name, whatever its cause.
        AudioSource.Metadata(null, null, "[NETWORK-ERROR]")
      }
    } else AudioSource.Metadata(null, null, "[NO-SOURCE]")
  }

  private fun readMetadata(retriever: MediaMetadataRetriever): AudioSource.Metadata {
    val artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
    val cover = retriever.embeddedPicture?.let {
      BitmapFactory.decodeByteArray(it, 0, it.size)
    }

    var songName = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
    if (songName == null) {
      // An untitled file falls back to the uri path, or to the resource name when there is no uri.
      songName = source.uri?.path ?: BitmapFactoryUtils.getResourceName(source.resourceId)
    }

    return AudioSource.Metadata(artist, cover, songName)
  }
}
