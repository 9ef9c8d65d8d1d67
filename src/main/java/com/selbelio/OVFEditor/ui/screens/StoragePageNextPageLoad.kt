/*
 * Appends the next page of largest entries after the last one already loaded and updates whether
 * more pages remain.
 */
package com.selbelio.OVFEditor.ui.screens

import androidx.compose.runtime.MutableState
import com.selbelio.OVFEditor.library.LibraryEntry
import com.selbelio.OVFEditor.library.LibraryStore
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.CancellationException

/** The next page, read after the last loaded entry. */
internal class StoragePageNextPageLoad(
    private val store: LibraryStore,
    private val entriesState: MutableState<List<LibraryEntry>>,
    private val moreState: MutableState<Boolean>,
    private val errorState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // The last loaded entry is the cursor; on an empty list last() throws, which the
            // generic catch turns into the error flag.
            val page = store.largest(entriesState.value.last())
            entriesState.value = entriesState.value + page.entries
            moreState.value = page.hasMore
        } catch (error: CancellationException) {
            // Rethrown so an effect cancelled by a key change is not reported as an error.
            throw error
        } catch (error: Exception) {
            errorState.value = true
        }
    }
}
