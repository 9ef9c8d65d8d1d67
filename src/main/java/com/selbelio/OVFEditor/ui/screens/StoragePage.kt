/*
 * Shows how much space the library and temporary files take, lists the largest entries page by
 * page, and lets the user clean the temporary files or delete selected entries. StoragePage keeps
 * all screen state in remembered MutableState values and hands them to small action classes:
 * StoragePageLoad fills the snapshot, the first page and the selection counts,
 * StoragePageNextPageLoad appends pages, and StoragePageCacheClean and StoragePageSelectionDelete
 * perform the two writes. The load reruns whenever the store reports a change, the clean report
 * changes or retry is pressed. Writes go through run, which marks the page busy until the action
 * ends.
 */
package com.selbelio.OVFEditor.ui.screens

import android.text.format.Formatter
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.selbelio.OVFEditor.R
import com.selbelio.OVFEditor.library.AppStorage
import com.selbelio.OVFEditor.library.CacheReport
import com.selbelio.OVFEditor.library.LibraryEntry
import com.selbelio.OVFEditor.library.LibraryStore
import com.selbelio.OVFEditor.library.StorageSnapshot
import com.selbelio.OVFEditor.ui.FullPage
import com.selbelio.OVFEditor.ui.components.ActionButton
import com.selbelio.OVFEditor.ui.components.MediaThumbnail
import com.selbelio.OVFEditor.ui.components.NoticeCard
import com.selbelio.OVFEditor.ui.components.PageHeading
import com.selbelio.OVFEditor.ui.components.PagePanel
import com.selbelio.OVFEditor.ui.components.entryTitle
import com.selbelio.OVFEditor.ui.theme.SecondaryInk
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/** What the app keeps on the device: clean the temporary files, delete the largest entries. */
@Composable
fun StoragePage(store: LibraryStore, onClose: () -> Unit) {
    val context = LocalContext.current
    // Built from the application context and rebuilt only when a different store is passed, so
    // recompositions reuse one AppStorage.
    val storage = remember(store) { AppStorage(context.applicationContext, store) }
    val snapshot = remember { mutableStateOf<StorageSnapshot?>(null) }
    // Selected entries keyed by entry sequence, each value being that entry's file count; the
    // values are summed for the selection bar and the dialog text.
    val selected = remember { mutableStateOf<Map<Long, Int>>(emptyMap()) }
    val entries = remember { mutableStateOf<List<LibraryEntry>>(emptyList()) }
    val more = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf(false) }
    val confirm = remember { mutableStateOf(false) }
    // True from the moment run is called until its action ends; it disables the clean button, both
    // delete buttons and row taps.
    val busy = remember { mutableStateOf(false) }
    // Report of the last clean; it is also a key of the load effect, so a new report rereads the
    // sizes, and a delete resetting it to null does the same.
    val cleaned = remember { mutableStateOf<CacheReport?>(null) }
    // Set by a delete and cleared by a clean or any selection toggle, so the deleted text stays
    // only until the next action.
    val deleted = remember { mutableStateOf(false) }
    val failed = remember { mutableStateOf(false) }
    // Bumped only by the retry button; its one use is as a key that restarts the load effect.
    var reload by remember { mutableIntStateOf(0) }
    // Each new value from the store's change flow reruns the load, so the figures and the list
    // follow store changes.
    val revision by store.changes.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Formats a byte count with the platform's short file size formatter for the current context.
    val size: (Long) -> String = { Formatter.formatShortFileSize(context, it) }
    // Changing any key cancels the running load and starts a new one, which resets the list to the
    // first page and refreshes the selection's file counts.
    LaunchedEffect(revision, cleaned.value, reload) {
        StoragePageLoad(storage, store, snapshot, selected, entries, more, error, confirm)(this)
    }

    // Sets busy and clears failed before the coroutine starts, so the UI disables at once; the
    // coroutine runs in the composition's scope and is cancelled when the page leaves.
    fun run(action: suspend () -> Unit) {
        busy.value = true
        failed.value = false
        scope.launch {
            try {
                action()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Any other error only raises the failed notice; state the action had not yet
                // written stays as it was.
                failed.value = true
            } finally {
                // Runs on success, failure and cancellation alike, so busy does not stay true
                // after the action.
                busy.value = false
            }
        }
    }

    FullPage(onClose) {
        Column(Modifier.fillMaxSize().widthIn(max = 760.dp).padding(horizontal = 20.dp).testTag("storagePage")) {
            Row(Modifier.fillMaxWidth().padding(top = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                PageHeading(stringResource(R.string.storage), Modifier.weight(1f))
                TextButton(onClose, Modifier.testTag("storageClose")) { Text(stringResource(R.string.close)) }
            }
            LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                item {
                    PagePanel(Modifier.fillMaxWidth()) {
                        val current = snapshot.value
                        // Null until the first load writes a snapshot.
                        if (current == null) {
                            Text(stringResource(R.string.storage_updating), color = SecondaryInk)
                        } else {
                            Text(stringResource(R.string.storage_types, current.entries, current.files, size(current.libraryBytes)))
                            Text(stringResource(R.string.storage_temp, size(current.temporaryBytes)))
                            Text(stringResource(R.string.storage_available, size(current.availableBytes)), color = SecondaryInk)
                            // Enabled only while no action runs and the snapshot reports more than
                            // 0 temporary bytes.
                            ActionButton(
                                stringResource(R.string.storage_clean),
                                { run(StoragePageCacheClean(storage, cleaned, deleted)) },
                                Modifier.fillMaxWidth().padding(top = 8.dp),
                                !busy.value && current.temporaryBytes > 0L,
                                tag = "storageClean",
                            )
                        }
                        cleaned.value?.let {
                            // A report with 0 files shows the storage_none text; otherwise the
                            // freed size is formatted, e.g. a report of 3 files and 2 MB shows the
                            // 2 MB figure.
                            Text(if (it.files == 0) stringResource(R.string.storage_none) else stringResource(R.string.storage_freed, size(it.bytes)))
                        }
                        if (deleted.value) Text(stringResource(R.string.storage_deleted))
                        if (failed.value) NoticeCard(stringResource(R.string.storage_failed), true)
                    }
                }
                item(content = StoragePageSingletons.lambda1123462367)
                item { Text(stringResource(R.string.storage_largest), style = MaterialTheme.typography.titleMedium) }
                // The snapshot check keeps this item hidden until the first load has written a
                // snapshot; it also waits for no pending pages and no error.
                if (entries.value.isEmpty() && !more.value && !error.value && snapshot.value != null) {
                    item(content = StoragePageSingletons.lambda1792906536)
                }
                // Rows are keyed by entry id, so appending a page keeps the remembered toggles and
                // cover sources of existing rows; the selection itself is tracked by sequence, not
                // id.
                items(entries.value.size, { entries.value[it].id }) { StorageEntryRow(entries.value[it], selected, deleted, busy, store, size) }
                // This item composes only when scrolled into view; its effect is keyed on the list
                // size, so each append restarts it while the item stays visible, e.g. after a page
                // of 20 is added to 20 entries the key moves from 20 to 40 and the next page is
                // requested.
                if (more.value && !error.value) item {
                    LaunchedEffect(entries.value.size) {
                        StoragePageNextPageLoad(store, entries, more, error)(this)
                    }
                    CircularProgressIndicator(Modifier.size(24.dp))
                }
                if (error.value) item {
                    NoticeCard(stringResource(R.string.storage_failed), true)
                    // Clearing error and bumping reload restarts the main load, which starts again
                    // from the first page.
                    ActionButton(stringResource(R.string.retry), { error.value = false; reload++ })
                }
                item(content = StoragePageSingletons.lambda1506135837)
            }
            if (selected.value.isNotEmpty()) {
                // Sum of the selected file counts, e.g. entries with 3 and 5 files give 8.
                val files = selected.value.values.sum()
                Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(pluralStringResource(R.plurals.selected_count, files, files), Modifier.weight(1f))
                    // Only opens the dialog; nothing is deleted until it is confirmed.
                    ActionButton(stringResource(R.string.delete), { confirm.value = true }, enabled = !busy.value, tag = "storageDelete")
                }
            }
        }
    }
    if (confirm.value) {
        // The delete uses exactly this captured map; a load that rewrites the selection is
        // captured on the next recomposition, and a load that empties it closes the dialog.
        val confirmed = selected.value
        val files = confirmed.values.sum()
        AlertDialog(
            onDismissRequest = { confirm.value = false },
            confirmButton = {
                TextButton(
                    {
                        // The dialog closes before the delete starts, and the confirm button is
                        // disabled while busy.
                        confirm.value = false
                        run(StoragePageSelectionDelete(store, confirmed, selected, deleted, cleaned))
                    },
                    enabled = !busy.value,
                    content = StoragePageSingletons.lambda1088943217,
                )
            },
            dismissButton = { TextButton({ confirm.value = false }, content = StoragePageSingletons.lambda1702925773) },
            title = StoragePageSingletons.lambda1655008536,
            text = { Text(pluralStringResource(R.plurals.delete_detail, files, files)) },
        )
    }
}

/** A row of the largest entries; a tap adds the entry to the selection or takes it out. */
@Composable
private fun StorageEntryRow(
    entry: LibraryEntry,
    selected: MutableState<Map<Long, Int>>,
    deleted: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    store: LibraryStore,
    size: (Long) -> String,
) {
    // The toggle is reused across recompositions until the selection state or the entry changes.
    val toggle = remember(selected, entry) {
        StoragePageEntryToggle(entry, selected, deleted)
    }
    // Taps are ignored while busy, so the selection cannot change during a clean or delete.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(enabled = !busy.value, onClick = toggle).padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        MediaThumbnail(
            entry.cover.id,
            entry.cover.kind,
            Modifier.size(56.dp),
            source = remember(store, entry) { StoragePageEntryCoverSource(store, entry) },
        )
        Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
            Text(entryTitle(entry))
            Text("${pluralStringResource(R.plurals.item_count, entry.count, entry.count)} · ${size(entry.bytes)}", style = MaterialTheme.typography.bodySmall)
        }
        // Checked when the entry's sequence is a key of the selection map; with a null handler the
        // box only displays state and the row's click does the toggling.
        Checkbox(checked = entry.sequence in selected.value, onCheckedChange = null)
    }
}
