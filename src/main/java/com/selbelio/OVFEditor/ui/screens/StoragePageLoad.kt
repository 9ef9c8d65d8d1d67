package com.selbelio.OVFEditor.ui.screens

import androidx.compose.runtime.MutableState
import com.selbelio.OVFEditor.library.AppStorage
import com.selbelio.OVFEditor.library.LibraryEntry
import com.selbelio.OVFEditor.library.LibraryStore
import com.selbelio.OVFEditor.library.StorageSnapshot
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.CancellationException

/**
 * Reads the size page. The file counts of the current selection are re-read as well, and are
 * only written back if the selection did not change while they were being read.
 */
internal class StoragePageLoad(
    private val storage: AppStorage,
    private val store: LibraryStore,
    private val snapshotState: MutableState<StorageSnapshot?>,
    private val selectedState: MutableState<Map<Long, Int>>,
    private val entriesState: MutableState<List<LibraryEntry>>,
    private val moreState: MutableState<Boolean>,
    private val errorState: MutableState<Boolean>,
    private val confirmState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            snapshotState.value = storage.snapshot()
            val page = store.largest()
            var ids = selectedState.value.keys
            // Retry with the new selection if it changed during the read.
            while (ids.isNotEmpty()) {
                val counts = store.entryFileCounts(ids)
                if (selectedState.value.keys == ids) {
                    selectedState.value = counts
                    break
                }
                ids = selectedState.value.keys
            }
            entriesState.value = page.entries
            moreState.value = page.hasMore
            errorState.value = false
            if (selectedState.value.isEmpty()) confirmState.value = false
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            errorState.value = true
        }
    }
}
