/*
 * Publishes a finished gallery copy: renames the pending file to its final name, failing with
 * STORAGE if that fails, then asks the media scanner to index it under the library MIME type.
 */
package com.selbelio.OVFEditor.library

import android.media.MediaScannerConnection
import java.io.File
import kotlinx.coroutines.CoroutineScope

internal class LibraryTransfersSaveOnePublish(
    private val pending: File,
    private val output: File,
    private val transfers: LibraryTransfers,
    private val media: LibraryFile
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!pending.renameTo(output)) throw LibraryException(LibraryFailure.STORAGE)
        MediaScannerConnection.scanFile(
            transfers.context,
            arrayOf(output.path),
            arrayOf(media.mime),
            null
        )
    }
}
