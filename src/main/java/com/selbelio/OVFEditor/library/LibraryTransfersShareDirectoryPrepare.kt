/*
 * Creates a fresh share folder, records it in the shared reference before handing it to prepare,
 * and returns prepare's result. If shareDirectory itself throws, nothing is recorded, so the
 * cleanup finds no folder to delete.
 */
package com.selbelio.OVFEditor.library

import android.content.Context
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

internal class LibraryTransfersShareDirectoryPrepare(
    private val context: Context,
    private val prepare: suspend (File) -> SharedMedia,
    private val ownedDirectory: AtomicReference<File?>
) : suspend (CoroutineScope) -> SharedMedia {
    override suspend fun invoke(scope: CoroutineScope): SharedMedia {
        val directory = LibraryTransfers.shareDirectory(context)
        // Remembered so the cleanup step can remove it afterwards.
        ownedDirectory.set(directory)
        return prepare(directory)
    }
}
