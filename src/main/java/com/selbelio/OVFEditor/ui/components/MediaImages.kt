package com.selbelio.OVFEditor.ui.components

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.util.LruCache
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Decodes photos and video frames, keeping the thumbnails in memory by key. */
internal object MediaImages {
    private const val THUMBNAIL = 256
    private val thumbnails = object : LruCache<String, Bitmap>(24 * 1024 * 1024) {
        override fun sizeOf(key: String, value: Bitmap) = value.byteCount
    }

    /** The thumbnail for [key]; [source] finds the file and decodes it with the function it gets. */
    suspend fun load(key: String, source: suspend (suspend (File) -> Bitmap?) -> Bitmap?): Bitmap? {
        thumbnails.get(key)?.let { return it }
        val image = try {
            source { file -> decode(file, THUMBNAIL) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        return image?.also { thumbnails.put(key, it) }
    }

    /** [file] as a bitmap of at most [maxEdge] pixels a side: a photo, else a video's frame. */
    suspend fun decode(file: File, maxEdge: Int): Bitmap? = withContext(Dispatchers.IO) {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        if (bounds.outWidth > 0 && bounds.outHeight > 0) {
            var sample = 1
            while (max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxEdge) sample *= 2
            BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = sample })?.let { return@withContext it }
        }
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(file.path)
            retriever.getScaledFrameAtTime(0L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, maxEdge, maxEdge)
        } catch (e: RuntimeException) {
            null
        } finally {
            retriever.release()
        }
    }
}
