package com.selbelio.OVFEditor.ui.screens

import android.graphics.Bitmap
import com.selbelio.OVFEditor.library.LibraryEntry
import com.selbelio.OVFEditor.library.LibraryStore
import java.io.File

/** Resolves the entry's cover file and hands it to the given decoder. */
internal class StoragePageEntryCoverSource(
    private val store: LibraryStore,
    private val entry: LibraryEntry,
) : suspend (suspend (File) -> Bitmap?) -> Bitmap? {
    override suspend fun invoke(decode: suspend (File) -> Bitmap?): Bitmap? = decode(store.filePath(entry.cover))
}
