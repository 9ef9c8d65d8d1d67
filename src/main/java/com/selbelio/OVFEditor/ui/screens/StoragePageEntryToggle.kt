package com.selbelio.OVFEditor.ui.screens

import androidx.compose.runtime.MutableState
import com.selbelio.OVFEditor.library.LibraryEntry

/** Adds the entry to the selection with its file count, or removes it if already selected. */
internal class StoragePageEntryToggle(
    private val entry: LibraryEntry,
    private val selectedState: MutableState<Map<Long, Int>>,
    private val deletedState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val current = selectedState.value
        selectedState.value =
            if (current.containsKey(entry.sequence)) current - entry.sequence
            else current + (entry.sequence to entry.count)
        deletedState.value = false
    }
}
