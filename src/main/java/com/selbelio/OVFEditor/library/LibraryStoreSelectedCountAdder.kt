/*
 * Adds each visited entry's selected file count to a shared running total that starts at zero
 * while still null.
 */
package com.selbelio.OVFEditor.library

import android.database.sqlite.SQLiteDatabase
import java.util.concurrent.atomic.AtomicReference

internal class LibraryStoreSelectedCountAdder(
    private val count: AtomicReference<Long?>,
    private val selection: LibrarySelection,
    private val store: LibraryStore,
    private val db: SQLiteDatabase
) : suspend (LibraryEntry) -> Unit {
    override suspend fun invoke(entry: LibraryEntry) {
        val before = count.get() ?: 0L
        // With no memberIds the whole entry counts; otherwise only its files listed there, e.g. 2
        // of 5.
        count.set(before + if (selection.memberIds == null) entry.count.toLong() else
            store.filesLocked(db, entry.id).count { it.id in selection.memberIds }.toLong())
    }
}
