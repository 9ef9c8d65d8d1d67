/*
 * Deletes the entries confirmed in the dialog, then clears the selection, marks the delete as done
 * and drops the last clean report.
 */
package com.selbelio.OVFEditor.ui.screens

import com.selbelio.OVFEditor.library.CacheReport
import com.selbelio.OVFEditor.library.LibrarySelection
import com.selbelio.OVFEditor.library.LibraryStore

internal class StoragePageSelectionDelete(
    private val store: LibraryStore,
    private val confirmedEntries: Map<Long, Int>,
    private val selected: androidx.compose.runtime.MutableState<Map<Long, Int>>,
    private val deleted: androidx.compose.runtime.MutableState<Boolean>,
    private val cleaned: androidx.compose.runtime.MutableState<CacheReport?>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        store.delete(LibrarySelection(confirmedEntries.keys))
        // These writes happen only after delete returns; if it throws, the selection stays and the
        // caller shows the failure.
        selected.value = emptyMap()
        deleted.value = true
        cleaned.value = null
    }
}
