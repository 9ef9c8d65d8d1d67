package com.selbelio.OVFEditor.library

import android.content.Context
import android.os.StatFs
import java.io.File
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The app's use of the device's storage: the library, the caches and the space left. */
class AppStorage(private val context: Context, private val store: LibraryStore) {

    suspend fun snapshot(): StorageSnapshot {
        val counts = store.counts()
        return withContext(Dispatchers.IO) {
            StorageSnapshot(
                counts.entries,
                counts.files,
                counts.bytes,
                temporaryFiles().sumOf { it.length() },
                StatFs(context.filesDir.path).availableBytes,
            )
        }
    }

    /** Measures the temporary files, and removes them when [delete] is set. */
    suspend fun temporary(delete: Boolean): CacheReport = withContext(Dispatchers.IO) {
        var files = 0
        var bytes = 0L
        temporaryFiles().forEach { file ->
            val length = file.length()
            if (!delete || file.delete()) {
                files += 1
                bytes += length
            }
        }
        if (delete) context.cacheDir.walkBottomUp().filter { it != context.cacheDir && it.isDirectory }.forEach { it.delete() }
        CacheReport(files, bytes)
    }

    private fun temporaryFiles(): List<File> =
        (context.cacheDir.walkTopDown() + File(context.filesDir, "library/.incoming").walkTopDown()).filter { it.isFile }.toList()

    companion object {
        /** The cache folder for previews and shares; made when [create] is set. */
        fun hostCache(context: Context, create: Boolean): File {
            val directory = File(context.cacheDir, "host")
            if (create && !directory.isDirectory && !directory.mkdirs()) throw IOException("No cache folder")
            return directory
        }

        /** A new file in the preview folder of the host cache. */
        internal fun previewFile(context: Context, extension: String): File {
            val directory = File(hostCache(context, true), "preview")
            if (!directory.isDirectory && !directory.mkdirs()) throw LibraryException(LibraryFailure.STORAGE)
            return File(directory, "${UUID.randomUUID()}.$extension")
        }

        /** Removes a preview copy once nothing shows it any more. */
        fun releasePreview(file: File) {
            file.delete()
        }
    }
}
