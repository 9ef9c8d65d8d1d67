/*
 * Deletes the recorded share folder with all its contents, or does nothing and returns null when
 * none was recorded.
 */
package com.selbelio.OVFEditor.library

import java.io.File
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

internal class LibraryTransfersShareDirectoryCleanup(
    private val ownedDirectory: AtomicReference<File?>
) : suspend (CoroutineScope) -> Boolean? {
    override suspend fun invoke(scope: CoroutineScope): Boolean? =
        ownedDirectory.get()?.deleteRecursively()
}
