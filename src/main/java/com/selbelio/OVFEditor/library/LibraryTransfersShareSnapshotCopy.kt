/*
 * Copies one selected library file into the share folder and appends its record and the copy to
 * the shared snapshot list, whose size numbers the next copy. Files missing on disk or differing
 * in length from the record are rejected before anything is copied.
 */
package com.selbelio.OVFEditor.library

import android.content.Context
import com.alnonix.fetchengine.MediaKind
import com.selbelio.OVFEditor.R
import java.io.File
import kotlin.math.max

internal class LibraryTransfersShareSnapshotCopy(
    private val onVideoProcessing: suspend (Boolean) -> Unit,
    private val localized: Context,
    private val snapshots: MutableList<Pair<LibraryFile, File>>,
    private val directory: File
) : suspend (LibraryEntry, LibraryFile, File) -> Unit {
    override suspend fun invoke(entry: LibraryEntry, file: LibraryFile, source: File) {
        if (!source.isFile || source.length() != file.bytes) {
            throw LibraryException(LibraryFailure.MISSING_FILE)
        }
        if (file.kind == MediaKind.VIDEO) onVideoProcessing(true)
        // A blank title falls back to a localized name: group for multi-file entries, otherwise
        // saved photo or saved video.
        val baseTitle = entry.title.ifBlank {
            localized.getString(
                when {
                    entry.count > 1 -> R.string.group
                    file.kind == MediaKind.PHOTO -> R.string.saved_photo
                    else -> R.string.saved_video
                }
            )
        }
        // Group members get their position plus one formatted in, so position 0 is member 1.
        val title = baseTitle.let { source ->
            if (entry.count > 1) localized.getString(R.string.group_member_title, source, file.position + 1)
            else source
        }
        val order = "${snapshots.size + 1}-"
        val extension = ".${file.extension}"
        // Name budget of 255 characters, reserving at least four for the extension.
        val available = 255 - order.length - max(extension.length, 4)
        // With order 3- and .jpg, available is 255 - 2 - 4 = 249.
        val name = order + LibraryTransfers.shareName(title, available) + extension
        val temporaryFile = File(directory, name)
        LibraryTransfers.copyCancellable(source, temporaryFile)
        snapshots += file to temporaryFile
    }
}
