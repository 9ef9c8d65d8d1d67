/*
 * Copies a visited library file to the one result file after checking it exists with its recorded
 * byte length; if several files are visited, each copy replaces the last.
 */
package com.selbelio.OVFEditor.media

import com.selbelio.OVFEditor.library.LibraryEntry
import com.selbelio.OVFEditor.library.LibraryException
import com.selbelio.OVFEditor.library.LibraryFailure
import com.selbelio.OVFEditor.library.LibraryFile
import com.selbelio.OVFEditor.library.LibraryTransfers
import java.io.File

internal class MediaWorkspacePreviewFileCopy(
    private val result: File,
) : suspend (LibraryEntry, LibraryFile, File) -> Unit {
    override suspend operator fun invoke(entry: LibraryEntry, actual: LibraryFile, file: File) {
        if (!file.isFile || file.length() != actual.bytes) throw LibraryException(LibraryFailure.MISSING_FILE)
        LibraryTransfers.copyCancellable(file, result)
    }
}
