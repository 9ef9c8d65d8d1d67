/*
 * Reads a library file's media details as the IO-dispatcher block of LibraryMediaDetails.read,
 * reusing the shared cache. The cache key holds the byte count and time of change, so an edited
 * file is inspected afresh.
 */
package com.selbelio.OVFEditor.ui.components

import com.selbelio.OVFEditor.library.LibraryFile
import com.selbelio.OVFEditor.library.LibraryStore
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withPermit

internal class LibraryMediaDetailsRead(
    private val store: LibraryStore,
    private val file: LibraryFile,
) : suspend (CoroutineScope) -> LibraryMediaDetails? {

    override suspend fun invoke(scope: CoroutineScope): LibraryMediaDetails? {
        return runCatching {
            val target = store.filePath(file)
            // A missing file, or one whose size differs from the recorded one, yields null without
            // being inspected.
            if (!target.isFile || target.length() != file.bytes) return null
            val key = LibraryMediaDetails.Companion.Source(target, file.bytes, target.lastModified())
            // Checked again under the reader permit so a file is inspected only once.
            LibraryMediaDetails.cache[key] ?: LibraryMediaDetails.readers.withPermit {
                LibraryMediaDetails.cache[key] ?: LibraryMediaDetails.inspect(target, file).also {
                    LibraryMediaDetails.cache[key] = it
                }
            }
        }.getOrElse {
            // Cancellation and Errors are rethrown; any other exception gives null.
            if (it is CancellationException || it !is Exception) throw it
            null
        }
    }
}
