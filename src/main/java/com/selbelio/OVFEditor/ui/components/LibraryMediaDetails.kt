package com.selbelio.OVFEditor.ui.components

import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.util.Size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import com.alnonix.fetchengine.MediaKind
import com.selbelio.OVFEditor.library.LibraryFile
import com.selbelio.OVFEditor.library.LibraryStore
import java.io.File
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext

/** The pixel size and, for a video, the length of a library file. */
class LibraryMediaDetails(val durationMillis: Long?, val dimensions: Size?) {
    companion object {
        /** Read details by file, its length and its time of change. */
        data class Source(val file: File, val bytes: Long, val modified: Long)

        internal val cache = ConcurrentHashMap<Source, LibraryMediaDetails>()

        /** At most two files are inspected at once. */
        internal val readers = Semaphore(2)

        suspend fun read(store: LibraryStore, file: LibraryFile): LibraryMediaDetails? =
            withContext(Dispatchers.IO, LibraryMediaDetailsRead(store, file))

        internal fun inspect(target: File, file: LibraryFile): LibraryMediaDetails {
            if (file.kind == MediaKind.PHOTO || file.isAnimatedGif) {
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(target.path, bounds)
                return LibraryMediaDetails(null, if (bounds.outWidth > 0 && bounds.outHeight > 0) Size(bounds.outWidth, bounds.outHeight) else null)
            }
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(target.path)
                fun number(key: Int) = retriever.extractMetadata(key)?.toLongOrNull()
                val width = number(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt() ?: 0
                val height = number(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt() ?: 0
                val turned = number(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)?.let { it % 180L != 0L } == true
                return LibraryMediaDetails(
                    number(MediaMetadataRetriever.METADATA_KEY_DURATION)?.takeIf { it > 0L },
                    if (width > 0 && height > 0) (if (turned) Size(height, width) else Size(width, height)) else null,
                )
            } catch (e: RuntimeException) {
                return LibraryMediaDetails(null, null)
            } finally {
                retriever.release()
            }
        }
    }
}

/** The details of [file], read once it is shown; null while they are read or without a file. */
@Composable
fun rememberLibraryMediaDetails(store: LibraryStore?, file: LibraryFile?): LibraryMediaDetails? {
    val details by produceState<LibraryMediaDetails?>(null, store, file) {
        value = if (store != null && file != null) LibraryMediaDetails.read(store, file) else null
    }
    return details
}

/** A length as `m:ss`, or `h:mm:ss` from an hour on, in the digits of [locale]. */
fun formatLibraryDuration(millis: Long, locale: Locale): String {
    val seconds = millis / 1000L
    return if (seconds >= 3600L) {
        String.format(locale, "%d:%02d:%02d", seconds / 3600L, seconds / 60L % 60L, seconds % 60L)
    } else {
        String.format(locale, "%d:%02d", seconds / 60L, seconds % 60L)
    }
}
