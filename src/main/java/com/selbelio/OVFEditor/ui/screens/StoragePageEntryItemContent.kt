/*
 * Draws one row of the storage page's largest-entries list for a lazy list index, with the same
 * layout and selection behaviour as StorageEntryRow. The index picks the entry from the held list,
 * a remembered StoragePageEntryToggle changes the shared selection map on tap, and the checkbox
 * reflects whether the entry's sequence is in that map.
 */
package com.selbelio.OVFEditor.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.unit.dp

import com.selbelio.OVFEditor.R
import com.selbelio.OVFEditor.library.LibraryEntry
import com.selbelio.OVFEditor.library.LibraryStore
import com.selbelio.OVFEditor.ui.components.MediaThumbnail
import com.selbelio.OVFEditor.ui.components.entryTitle

class StoragePageEntryItemContent(
    private val items: List<LibraryEntry>,
    private val selected: androidx.compose.runtime.MutableState<Map<Long, Int>>,
    private val deleted: androidx.compose.runtime.MutableState<Boolean>,
    private val busy: androidx.compose.runtime.MutableState<Boolean>,
    private val store: LibraryStore,
    private val size: (Long) -> String,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val entry = items[index]
        // Remembered per selection state and entry, so one toggle object serves all recompositions
        // of the row.
        val toggle = remember(selected, entry) {
            StoragePageEntryToggle(entry, selected, deleted)
        }
        // Clicks are disabled while busy; the toggle also clears the deleted flag.
        Row(
            modifier = Modifier.fillMaxWidth().clickable(enabled = !busy.value, onClick = toggle).padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The thumbnail gets the cover's id and kind plus a source that resolves the cover
            // file through the store and passes it to the thumbnail's decoder.
            MediaThumbnail(
                entry.cover.id,
                entry.cover.kind,
                Modifier.size(56.dp),
                source = remember(store, entry) { StoragePageEntryCoverSource(store, entry) },
            )
            Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
                Text(entryTitle(entry))
                // Shows the entry's item count in its plural form and its formatted byte size,
                // joined by a middle dot.
                Text("${pluralStringResource(R.plurals.item_count, entry.count, entry.count)} · ${size(entry.bytes)}", style = MaterialTheme.typography.bodySmall)
            }
            // With onCheckedChange null the box only shows state; membership is tested against the
            // selection map's keys.
            Checkbox(checked = entry.sequence in selected.value, onCheckedChange = null)
        }
    }
}
