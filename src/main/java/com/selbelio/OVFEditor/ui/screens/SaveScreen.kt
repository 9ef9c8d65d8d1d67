/*
 * Builds the Save page from the workspace's save state and picks one of three views by stage: link
 * input while entering or resolving, the item list while choosing and transferring, and a receipt
 * of the saved files. Save actions reach media.save or the workspace through null-checked calls,
 * so with a null workspace the page renders a default SaveState and those actions do nothing. A
 * set of failed thumbnail keys, remembered per generation, travels through SaveResults and the row
 * composables into RemoteThumbnail.
 */
package com.selbelio.OVFEditor.ui.screens

import android.text.format.Formatter
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.alnonix.fetchengine.FetchMediaItem
import com.selbelio.OVFEditor.R
import com.selbelio.OVFEditor.library.LibraryException
import com.selbelio.OVFEditor.library.LibraryFile
import com.selbelio.OVFEditor.media.MediaWorkspace
import com.selbelio.OVFEditor.save.SaveNotice
import com.selbelio.OVFEditor.save.SaveStage
import com.selbelio.OVFEditor.save.SaveState
import com.selbelio.OVFEditor.ui.components.ActionButton
import com.selbelio.OVFEditor.ui.components.MediaThumbnail
import com.selbelio.OVFEditor.ui.components.NoticeCard
import com.selbelio.OVFEditor.ui.components.SaveNativeAd
import com.selbelio.OVFEditor.ui.components.backDrag
import com.selbelio.OVFEditor.ui.components.errorMessage
import com.selbelio.OVFEditor.ui.components.mediaTitle
import com.selbelio.OVFEditor.ui.theme.ink
import com.selbelio.OVFEditor.ui.theme.secondaryInk
import kotlinx.coroutines.launch

/**
 * The Save page: a link is resolved into its post's items, the chosen items are downloaded into
 * the library, and the saved files are listed with their actions.
 */
@Composable
fun SaveScreen(
    media: MediaWorkspace? = null,
    onInputFocus: (Boolean) -> Unit = {},
    onBack: () -> Unit = {},
    onViewLibrary: () -> Unit = {},
) {
    // collectAsStateWithLifecycle follows the save state only while the lifecycle is at least
    // STARTED. Without a workspace, a new default SaveState is built on each recomposition.
    val state = media?.save?.state?.collectAsStateWithLifecycle()?.value ?: SaveState()
    // Thumbnails that failed once are not loaded again for the same post.
    val thumbnailFailures = remember(state.generation) { mutableSetOf<String>() }
    // The effect is keyed on onInputFocus. When the screen leaves composition, or a different
    // callback is passed, the old callback receives false, so a focus flag raised by the link
    // field does not stay set after the field is gone.
    DisposableEffect(onInputFocus) {
        SaveScreenInputFocusClear(onInputFocus)
    }
    Column(Modifier.fillMaxSize().padding(horizontal = 20.dp).testTag("saveScreen")) {
        Text(
            stringResource(R.string.nav_save),
            Modifier.fillMaxWidth().backDrag(onBack = onBack).padding(top = 20.dp, bottom = 8.dp).semantics { heading() },
            color = ink,
            style = MaterialTheme.typography.headlineMedium,
        )
        // INPUT and RESOLVING share one view, so the link field stays on screen during the lookup.
        // SAVED shows the receipt. Every other stage, including DOWNLOADING, COMMITTING and RETRY,
        // shows the item list.
        when (state.stage) {
            SaveStage.INPUT, SaveStage.RESOLVING -> SaveInput(media, state, onInputFocus)
            SaveStage.SAVED -> SaveReceipt(media, state, onViewLibrary)
            else -> SaveResults(media, state, thumbnailFailures)
        }
    }
}

/**
 * While the stage is RESOLVING, the field and both buttons are disabled and the clear icon is
 * hidden, so the link cannot be edited during a lookup.
 */
@Composable
private fun SaveInput(model: MediaWorkspace?, state: SaveState, onInputFocus: (Boolean) -> Unit) {
    val clipboard = LocalClipboard.current
    val scope = rememberCoroutineScope()
    val resolving = state.stage == SaveStage.RESOLVING
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(stringResource(R.string.save_introduction), color = secondaryInk, style = MaterialTheme.typography.bodyMedium)
        OutlinedTextField(
            value = state.input,
            onValueChange = { model?.save?.input(it) },
            modifier = Modifier.fillMaxWidth().onFocusChanged { onInputFocus(it.isFocused) }.testTag("saveInput"),
            enabled = !resolving,
            label = { Text(stringResource(R.string.media_link)) },
            placeholder = { Text(stringResource(R.string.paste_link)) },
            trailingIcon = if (state.input.isNotEmpty() && !resolving) {
                {
                    // The string is read here, in composable scope, because the semantics block
                    // below is not composable and cannot call stringResource.
                    val clear = stringResource(R.string.clear_link)
                    IconButton(
                        { model?.save?.input("") },
                        Modifier.semantics { contentDescription = clear }.testTag("saveClear"),
                        content = SaveScreenSingletons.lambda878977150,
                    )
                }
            } else {
                null
            },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri, imeAction = ImeAction.Go),
            keyboardActions = KeyboardActions(onGo = { model?.save?.resolve() }),
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(
                onClick = { scope.launch(block = SaveScreenClipboardPaste(clipboard, model)) },
                modifier = Modifier.testTag("savePaste"),
                enabled = !resolving,
                content = SaveScreenSingletons.lambda1897815590,
            )
            ActionButton(
                stringResource(R.string.find_media),
                { model?.save?.resolve() },
                Modifier.weight(1f),
                !resolving,
                true,
                "saveFind",
            )
        }
        // Shown only during RESOLVING. With no progress value given, the bar is indeterminate.
        if (resolving) {
            LinearProgressIndicator(Modifier.fillMaxWidth())
            Text(stringResource(R.string.looking_media), color = secondaryInk, style = MaterialTheme.typography.bodyMedium)
        }
        state.error?.let { NoticeCard(errorMessage(it), true) }
        state.notice?.let { SaveNoticeCard(it) }
        Text(stringResource(R.string.save_supported), color = secondaryInk, style = MaterialTheme.typography.bodySmall)
        SaveNativeAd()
    }
}

@Composable
private fun SaveNoticeCard(notice: SaveNotice) {
    // The when is an expression without else, so it compiles only while STOPPED and BACKGROUND
    // cover every SaveNotice value. A new value must be mapped here before the code compiles.
    NoticeCard(
        stringResource(
            when (notice) {
                SaveNotice.STOPPED -> R.string.save_stopped
                SaveNotice.BACKGROUND -> R.string.save_background
            },
        ),
    )
}

/**
 * Until a transfer starts, the list shows every item with selection controls. During DOWNLOADING
 * and COMMITTING it shows only the selected items as transfer rows and adds an overall progress
 * bar. The bottom row changes with the stage.
 */
@Composable
private fun SaveResults(model: MediaWorkspace?, state: SaveState, thumbnailFailures: MutableSet<String>) {
    // Nothing is drawn when the state holds no post.
    val post = state.post ?: return
    val transferring = state.stage == SaveStage.DOWNLOADING || state.stage == SaveStage.COMMITTING
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(
                    post.title?.takeIf { it.isNotBlank() } ?: stringResource(R.string.linked_item),
                    color = ink,
                    maxLines = 2,
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(
                    pluralStringResource(R.plurals.item_count, post.items.size, post.items.size),
                    color = secondaryInk,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // Shown only when selection is allowed and the post has more than one item. With three
            // items and three selected, the label reads deselect all; with two of three it reads
            // select all. Both cases call the same selectAll().
            if (state.canSelect && post.items.size > 1) {
                TextButton({ model?.save?.selectAll() }, Modifier.testTag("saveSelectAll")) {
                    Text(
                        stringResource(
                            if (state.selected.size == post.items.size) R.string.deselect_all else R.string.select_all,
                        ),
                    )
                }
            }
        }
        // weight(1f) gives the list the height left over, which keeps the progress bar, notices
        // and buttons below it on screen.
        LazyColumn(Modifier.weight(1f).testTag("saveItems"), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            if (transferring) {
                // Rows are keyed by item id, so ids must be unique within a post, because
                // LazyColumn rejects duplicate keys. Filtering keeps the post's order.
                items(post.items.filter { it.id in state.selected }, key = { it.id }) { item ->
                    SaveTransferRow(model, item, state, thumbnailFailures)
                }
            } else {
                items(post.items, key = { it.id }) { item ->
                    SaveItem(model, item, state, thumbnailFailures)
                }
            }
        }
        if (transferring) {
            val selected = state.selected
            // Overall progress is the mean over the selected ids. A completed id counts 1.0, an id
            // with a progress entry counts its fraction, and any other id counts 0.0. Example:
            // three selected, one completed, one at 0.5 and one not started give (1.0 + 0.5 + 0.0)
            // / 3 = 0.5. coerceAtLeast(1) turns an empty selection into 0 instead of NaN.
            LinearProgressIndicator(
                progress = {
                    selected.sumOf { id ->
                        if (id in state.completed) 1.0 else state.progress[id]?.fraction ?: 0.0
                    }.toFloat() / selected.size.coerceAtLeast(1)
                },
                modifier = Modifier.fillMaxWidth().testTag("saveProgress"),
            )
        }
        state.error?.let { NoticeCard(errorMessage(it), true) }
        state.notice?.let { SaveNoticeCard(it) }
        Row(Modifier.padding(bottom = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // DOWNLOADING offers Cancel, COMMITTING shows only a message with no button, and any
            // other stage offers New link plus the save button.
            when (state.stage) {
                SaveStage.DOWNLOADING -> ActionButton(
                    stringResource(R.string.cancel), { model?.save?.cancel() }, Modifier.weight(1f), tag = "saveCancel",
                )
                SaveStage.COMMITTING -> Text(
                    stringResource(R.string.save_finishing), Modifier.weight(1f), color = secondaryInk,
                )
                else -> {
                    OutlinedButton(
                        { model?.save?.reset() },
                        Modifier.testTag("saveNewLink"),
                        content = SaveScreenSingletons.lambda1267283783,
                    )
                    // In RETRY the button reads retry; otherwise it shows the selection count, for
                    // example the plural for 2 when two items are selected. Either way it calls
                    // save() and receives state.selected.isNotEmpty() as its flag.
                    ActionButton(
                        if (state.stage == SaveStage.RETRY) {
                            stringResource(R.string.retry)
                        } else {
                            pluralStringResource(R.plurals.save_items, state.selected.size, state.selected.size)
                        },
                        { model?.save?.save() },
                        Modifier.weight(1f),
                        state.selected.isNotEmpty(),
                        true,
                        "saveSelected",
                    )
                }
            }
        }
    }
}

/** One item of the resolved post: selection, thumbnail (which opens the preview) and quality. */
@Composable
fun SaveItem(
    model: MediaWorkspace?,
    item: FetchMediaItem,
    state: SaveState,
    thumbnailFailures: MutableSet<String>,
) {
    val selected = item.id in state.selected
    // Uses the variant chosen in the state, else the item's first variant. first() throws
    // NoSuchElementException for an item with no variants, so every item needs at least one.
    val variantId = state.variants[item.id] ?: item.variants.first().id
    val locale = LocalConfiguration.current.locales[0]
    // The open flag of this row's quality menu. It survives recomposition but starts closed each
    // time the row enters composition.
    var qualities by remember { mutableStateOf(false) }
    // The whole row toggles selection just like the checkbox, and both ignore taps while
    // state.canSelect is false.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(enabled = state.canSelect) { model?.save?.select(item.id) }
            .padding(vertical = 8.dp)
            .testTag("saveItem_${item.position}"),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Checkbox(selected, { model?.save?.select(item.id) }, enabled = state.canSelect)
        // The thumbnail has its own click, not gated by canSelect. It previews the item with its
        // currently chosen variant.
        RemoteThumbnail(
            model,
            item,
            state.generation,
            thumbnailFailures,
            Modifier.size(48.dp).clickable { model?.previewRemote(item.select(variantId)) },
        )
        Column(Modifier.weight(1f)) {
            Text(item.title ?: mediaTitle(item.kind, item.position), color = ink, maxLines = 2)
            SaveStatus(item, state)
        }
        // The quality button and menu appear only when the item has more than one variant.
        if (item.variants.size > 1) {
            Box {
                // Null when no variant has variantId. In that case, or when localizedQuality gives
                // null, the button shows the generic quality string.
                val current = item.variants.firstOrNull { it.id == variantId }
                TextButton({ qualities = true }, Modifier.testTag("saveQuality_${item.position}"), enabled = state.canSelect) {
                    Text(current?.localizedQuality(locale) ?: stringResource(R.string.quality))
                }
                DropdownMenu(qualities, { qualities = false }) {
                    item.variants.forEach { variant ->
                        DropdownMenuItem(
                            text = { Text(variant.localizedQuality(locale) ?: stringResource(R.string.quality_option)) },
                            onClick = {
                                qualities = false
                                model?.save?.variant(item.id, variant.id)
                            },
                        )
                    }
                }
            }
        }
    }
}

/** An item being downloaded: thumbnail, title and its transfer status. */
@Composable
private fun SaveTransferRow(
    model: MediaWorkspace?,
    item: FetchMediaItem,
    state: SaveState,
    thumbnailFailures: MutableSet<String>,
) {
    // A read-only row with no click handlers, used while items are transferring.
    Row(
        Modifier.fillMaxWidth().padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RemoteThumbnail(model, item, state.generation, thumbnailFailures, Modifier.size(48.dp))
        Column {
            Text(item.title ?: mediaTitle(item.kind, item.position), color = ink)
            SaveStatus(item, state)
        }
    }
}

@Composable
private fun SaveStatus(item: FetchMediaItem, state: SaveState) {
    val progress = state.progress[item.id]
    // The checks run in order. A completed id shows received even if it is also in failed, and a
    // fraction of exactly 1.0 counts as received before the id reaches completed. Waiting appears
    // only in DOWNLOADING; in any other stage, an item with no record returns without a Text.
    val status = when {
        item.id in state.completed || progress?.fraction == 1.0 -> stringResource(R.string.transfer_received)
        item.id in state.failed -> stringResource(R.string.unavailable)
        progress != null -> stringResource(
            R.string.transfer_downloading,
            Formatter.formatShortFileSize(LocalContext.current, progress.bytesReceived),
        )
        state.stage == SaveStage.DOWNLOADING -> stringResource(R.string.save_waiting)
        else -> return
    }
    Text(status, color = secondaryInk, style = MaterialTheme.typography.bodySmall)
}

/** The thumbnail of a remote item, downloaded through the fetch engine; photos only. */
@Composable
fun RemoteThumbnail(
    model: MediaWorkspace?,
    item: FetchMediaItem,
    generation: Int,
    failures: MutableSet<String>,
    modifier: Modifier = Modifier,
) {
    // The key joins the thumbnail session, the generation and the item id, so a new session or
    // generation yields new keys for the same item. With no workspace, the first part is the text
    // null.
    val key = "${model?.save?.thumbnailSession}:$generation:${item.id}"
    MediaThumbnail(key, item.kind, modifier, model != null, failures) { decode ->
        val workspace = model ?: return@MediaThumbnail null
        // Only photos are fetched; any other kind returns null without calling the engine.
        if (item.kind != com.alnonix.fetchengine.MediaKind.PHOTO) return@MediaThumbnail null
        // Fetches the last entry of item.variants, not the chosen one, with an empty progress
        // callback. use closes the download result after decode, also when decode throws.
        workspace.engine().download(item.select(item.variants.last().id)) { }.use { decode(it.file) }
    }
}

@Composable
private fun SaveReceipt(model: MediaWorkspace?, state: SaveState, onViewLibrary: () -> Unit) {
    val entryId = state.saved?.entryId
    // Starts as an empty list and reloads whenever model or entryId changes. While either is null,
    // the producer leaves the current value untouched. A LibraryException yields an empty list, so
    // the header and buttons still show.
    val files by produceState(emptyList<LibraryFile>(), model, entryId) {
        if (model != null && entryId != null) {
            value = try {
                model.store.files(entryId)
            } catch (e: LibraryException) {
                emptyList()
            }
        }
    }
    LazyColumn(Modifier.fillMaxSize().testTag("saveReceipt"), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            Text(stringResource(R.string.saved_post), color = ink, style = MaterialTheme.typography.titleMedium)
            Text(
                pluralStringResource(R.plurals.saved_files, files.size, files.size),
                color = secondaryInk,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(
                    { model?.save?.dismissSavedResult() },
                    Modifier.testTag("saveNewLink"),
                    content = SaveScreenSingletons.lambda1267283783,
                )
                // Both buttons dismiss the saved result; View library calls onViewLibrary after
                // the dismissal.
                OutlinedButton(
                    {
                        model?.save?.dismissSavedResult()
                        onViewLibrary()
                    },
                    Modifier.testTag("saveViewLibrary"),
                    content = SaveScreenSingletons.lambda596933048,
                )
            }
        }
        // File cards need the workspace for their export callback, so they are listed only with a
        // non-null model and at least one file.
        if (model != null && files.isNotEmpty()) {
            item(content = SaveScreenSingletons.lambda68862599)
            // Cards are keyed by file id. Each remembers its export lambda per workspace instance
            // and is marked fromSave.
            items(files, key = { it.id }) { file ->
                val onExport = remember(model) { { saved: LibraryFile -> model.exportFileWithPermissionRequest(saved) } }
                LibraryMemberCard(model, file, fromSave = true, onSave = onExport)
            }
        }
    }
}
