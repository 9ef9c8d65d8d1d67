/*
 * Renders the media library as a paged list of entries or, once a group is opened, as that group's
 * member files. The screen reads library, operation and save state from a MediaWorkspace and sends
 * every user action back to it: import, paging, selection, share, export, rename, info and delete.
 * Local remembered flags control the add menu, the delete confirmation and the rename and info
 * dialogs. Entry rows and member rows are both drawn by LibraryCardContent, which places a video
 * duration either on the thumbnail or under the subtitle. With a null model, every state falls
 * back to a default, so the preview renders the empty library.
 */
package com.selbelio.OVFEditor.ui.screens

import android.icu.text.DateFormat
import android.net.Uri
import android.text.format.Formatter
import android.view.HapticFeedbackConstants
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.alnonix.fetchengine.MediaKind
import com.selbelio.OVFEditor.R
import com.selbelio.OVFEditor.library.LibraryEntry
import com.selbelio.OVFEditor.library.LibraryFile
import com.selbelio.OVFEditor.library.LibrarySelection
import com.selbelio.OVFEditor.library.LibraryStore
import com.selbelio.OVFEditor.media.LibraryState
import com.selbelio.OVFEditor.media.MediaOperation
import com.selbelio.OVFEditor.media.MediaWorkspace
import com.selbelio.OVFEditor.media.OperationState
import com.selbelio.OVFEditor.services.OVFAnalytics
import com.selbelio.OVFEditor.ui.DestinationTile
import com.selbelio.OVFEditor.ui.components.ActionButton
import com.selbelio.OVFEditor.ui.components.Emblem
import com.selbelio.OVFEditor.ui.components.EntryInfoDialog
import com.selbelio.OVFEditor.ui.components.EntryRenameDialog
import com.selbelio.OVFEditor.ui.components.MediaActions
import com.selbelio.OVFEditor.ui.components.MediaThumbnail
import com.selbelio.OVFEditor.ui.components.NoticeCard
import com.selbelio.OVFEditor.ui.components.PagePanel
import com.selbelio.OVFEditor.ui.components.backDrag
import com.selbelio.OVFEditor.ui.components.backDragAtTop
import com.selbelio.OVFEditor.ui.components.entryTitle
import com.selbelio.OVFEditor.ui.components.errorMessage
import com.selbelio.OVFEditor.ui.components.formatLibraryDuration
import com.selbelio.OVFEditor.ui.components.mediaTitle
import com.selbelio.OVFEditor.ui.components.rememberLibraryMediaDetails
import com.selbelio.OVFEditor.ui.theme.Ink
import com.selbelio.OVFEditor.ui.theme.OVFEditorTheme
import com.selbelio.OVFEditor.ui.theme.Paper
import com.selbelio.OVFEditor.ui.theme.SecondaryInk
import java.util.Date
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Top-level library screen. A null model turns every model call into a no-op, and onBack is
 * triggered by the back-drag gestures on the header and the list.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun LibraryScreen(model: MediaWorkspace? = null, onBack: () -> Unit = {}) {
    // The fallback sets loading to false, so without a model the empty-library branch below is
    // shown instead of a spinner.
    val state = model?.library?.collectAsStateWithLifecycle()?.value ?: LibraryState(loading = false)
    val operation = model?.operation?.collectAsStateWithLifecycle()?.value ?: OperationState()
    val saving = model?.save?.state?.collectAsStateWithLifecycle()?.value?.busy ?: false
    // Disables nearly every action while a media operation or a save is running. This stops a
    // second import, delete or export from starting mid-flight.
    val enabled = !operation.busy && !saving

    // Handles both pickers. An empty result is logged as CANCELLED with a null itemCount because
    // of takeIf. Three URIs are logged as SELECTED with itemCount 3. The list goes to import in
    // both cases.
    fun picked(uris: List<Uri>, action: OVFAnalytics.Action) {
        OVFAnalytics.log(OVFAnalytics.Event.MEDIA_PICKER, if (uris.isEmpty()) OVFAnalytics.Outcome.CANCELLED else OVFAnalytics.Outcome.SELECTED, OVFAnalytics.Source.LIBRARY, action, itemCount = uris.size.takeIf { it > 0 })
        model?.import(uris)
    }

    val photos = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia()) { picked(it, OVFAnalytics.Action.PHOTOS) }
    val files = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { picked(it.toList(), OVFAnalytics.Action.FILES) }
    var addMenu by remember { mutableStateOf(false) }
    // A non-null value holds the selection awaiting delete confirmation and makes the confirmation
    // dialog appear further down.
    var delete by remember { mutableStateOf<LibrarySelection?>(null) }
    var rename by remember { mutableStateOf<LibraryEntry?>(null) }
    var info by remember { mutableStateOf<LibraryEntry?>(null) }
    val libraryList = rememberLazyListState()
    // Each opened group keeps its own scroll position.
    val groupList = key(state.group?.id) { rememberLazyListState() }
    // The top-level list state is remembered outside the group key, so the library's scroll
    // position survives opening and closing a group.
    val list = if (state.group != null) groupList else libraryList
    // The paging collector below runs for a long time. Reading the latest state through this
    // holder avoids restarting the collector on every state change.
    val currentState by rememberUpdatedState(state)
    // Restarts whenever the list or group changes. The flow emits the index of the last visible
    // row, and distinctUntilChanged drops repeats so each position is checked once.
    LaunchedEffect(list, state.group?.id) {
        snapshotFlow { list.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1 }
            .distinctUntilChanged()
            .collect { index ->
                val current = currentState
                // Requests the next page when the last visible row is within six rows of the end.
                // With 40 entries, index 34 triggers a load (34 >= 34) but 33 does not. An index
                // of -1, meaning nothing is laid out, an open group, or a pending error all block
                // paging, so after an error only retry reloads.
                if (current.group == null && current.hasMore && index >= current.entries.size - 6 && index >= 0 && current.error == null) model?.nextPage()
            }
    }
    // Covers the case where a page arrives but the visible index does not move, for example when a
    // short page fits on screen. The scroll flow would not emit then, so the same rule is checked
    // again after each size or hasMore change.
    LaunchedEffect(state.entries.size, state.hasMore) {
        val index = list.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
        if (state.group == null && state.hasMore && index >= state.entries.size - 6 && index >= 0 && state.error == null) model?.nextPage()
    }
    Box(Modifier.fillMaxSize().testTag("page_Library"), contentAlignment = Alignment.TopCenter) {
        Column(Modifier.widthIn(max = 760.dp).fillMaxSize().padding(horizontal = 20.dp)) {
            // Appears only inside a group and asks the model to go back up to the library. The
            // screen's onBack is left to the drag gesture.
            if (state.group != null) TextButton({ model?.back() }, Modifier.backDrag(enabled, onBack).padding(top = 4.dp).testTag("libraryGroupBack"), enabled = enabled) {
                Text(stringResource(R.string.nav_library))
            }
            // Titles the page with the group's entry title, or the library name at the top level.
            // It is marked as a heading for accessibility.
            Text(state.group?.let { entryTitle(it) } ?: stringResource(R.string.nav_library), Modifier.fillMaxWidth().backDrag(enabled, onBack).padding(top = 12.dp, bottom = 4.dp).semantics { heading() }, color = Ink, overflow = TextOverflow.Ellipsis, maxLines = 2, style = MaterialTheme.typography.headlineSmall)
            Row(Modifier.fillMaxWidth().backDrag(enabled, onBack).testTag("libraryHeader"), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // Inside a group this line counts the members. At the top level it reports the
                // last change (import count, delete or rename) or falls back to the device-library
                // label.
                Text(if (state.group != null) pluralStringResource(R.plurals.ordered_files, state.members.size, state.members.size) else when (state.lastChange) { MediaOperation.IMPORT -> pluralStringResource(R.plurals.items_added, state.imported, state.imported); MediaOperation.DELETE -> stringResource(R.string.storage_deleted); MediaOperation.RENAME -> stringResource(R.string.name_updated); else -> stringResource(R.string.library_device) }, Modifier.weight(1f), color = SecondaryInk, style = MaterialTheme.typography.bodyMedium)
                // Adding media is offered only at the top level and only outside selection mode.
                if (state.group == null && !state.selecting) Box {
                    TextButton({ addMenu = true }, Modifier.testTag("libraryAdd"), enabled = enabled) {
                        Text(stringResource(R.string.library_add_media))
                    }
                }
                // Toggles selection mode. It is disabled when the library's entry count is zero,
                // because there is nothing to select.
                if (state.group == null) TextButton({ model?.toggleSelecting() }, Modifier.testTag("librarySelect"), enabled = enabled && state.counts.entries > 0L) {
                    Text(stringResource(if (state.selecting) R.string.done else R.string.select))
                }
            }
            // Three-way branch. An error with no entries shows a notice and a retry button. No
            // entries and no loading shows the empty state. Any other case, including a first load
            // that has no entries yet, shows the list with a trailing spinner item.
            if (state.error != null && state.entries.isEmpty()) Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(12.dp)) { NoticeCard(errorMessage(state.error), true); ActionButton(stringResource(R.string.retry), { model?.refresh() }) } else if (state.entries.isEmpty() && !state.loading) LazyColumn(Modifier.weight(1f), contentPadding = PaddingValues(vertical = 20.dp)) { item {
                Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.CenterHorizontally) { Spacer(Modifier.height(32.dp)); Emblem(R.drawable.ic_gallery_vertical_end); Text(stringResource(R.string.library_empty), style = MaterialTheme.typography.titleLarge); Text(stringResource(R.string.library_empty_detail), color = SecondaryInk); ActionButton(stringResource(R.string.library_add_media), { addMenu = true }, Modifier.fillMaxWidth(), enabled, true, "libraryEmptyAdd") }
            } } else LazyColumn(Modifier.weight(1f).backDragAtTop(list, onBack).testTag("libraryList"), state = list, contentPadding = PaddingValues(bottom = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) { if (state.group != null) items(state.members, key = { it.id }) { file -> LibraryMemberCard(model!!, file, enabled, onSave = { model.exportFileWithPermissionRequest(it) }) } else items(state.entries, key = { it.id }) { entry -> LibraryEntryCard(model, entry, state, enabled, { rename = it }, { info = it }, { delete = model?.selection(it) }) }; if (state.loading) item { Box(Modifier.fillMaxWidth()) { CircularProgressIndicator(Modifier.size(24.dp)) } }; if (state.error != null) item { NoticeCard(errorMessage(state.error), true); ActionButton(stringResource(R.string.retry), { model?.refresh() }) } }
            // The selection panel is capped at 240dp and scrolls, so it never pushes the list off
            // screen.
            if (state.selecting) Column(Modifier.fillMaxWidth().heightIn(max = 240.dp).verticalScroll(rememberScrollState()).padding(vertical = 8.dp)) {
                // The toggle reads "Deselect all" only when the selection has a through bound and
                // no excluded entries. In any other case it offers "Select all".
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) { Text(pluralStringResource(R.plurals.selected_count, state.selectedFiles.toInt(), state.selectedFiles), Modifier.weight(1f), style = MaterialTheme.typography.titleMedium); TextButton({ model?.selectAll() }, enabled = enabled) { Text(stringResource(if (state.selection.through != null && state.selection.excluded.isEmpty()) R.string.deselect_all else R.string.select_all)) } }
                BoxWithConstraints {
                    // Uses two buttons per row below 230dp of width and three otherwise. Weights
                    // split each row evenly. Delete is left out inside a group, so a group has
                    // only share and save.
                    val columns = if (maxWidth < 230.dp) 2 else 3
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp), maxItemsInEachRow = columns) {
                        // The selection actions stay disabled until at least one file is selected,
                        // even while selection mode is on.
                        ActionButton(stringResource(R.string.share), { model?.share(state.selection) }, Modifier.weight(1f), enabled && state.selectedFiles > 0L)
                        ActionButton(stringResource(R.string.nav_save), { model?.requestExport(state.selection) }, Modifier.weight(1f), enabled && state.selectedFiles > 0L, true)
                        if (state.group == null) ActionButton(stringResource(R.string.delete), { delete = state.selection }, Modifier.weight(1f), enabled && state.selectedFiles > 0L)
                    }
                }
            }
        }
    }
    if (addMenu) LibraryImportChoices({ addMenu = false }, { addMenu = false; OVFAnalytics.log(OVFAnalytics.Event.MEDIA_PICKER, OVFAnalytics.Outcome.STARTED, OVFAnalytics.Source.LIBRARY, OVFAnalytics.Action.PHOTOS); photos.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo)) }, { addMenu = false; OVFAnalytics.log(OVFAnalytics.Event.MEDIA_PICKER, OVFAnalytics.Outcome.STARTED, OVFAnalytics.Source.LIBRARY, OVFAnalytics.Action.FILES); files.launch(arrayOf("image/*", "video/*")) })
    delete?.let { selection ->
        val count by produceState<Long?>(null, selection) {
            try {
                value = model?.store?.selectedCount(selection)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                delete = null
                model?.showError(e)
            }
        }
        AlertDialog(
            onDismissRequest = { delete = null },
            confirmButton = { TextButton({ model?.delete(selection); delete = null }, enabled = count != null && enabled) { Text(stringResource(R.string.delete)) } },
            dismissButton = { TextButton({ delete = null }) { Text(stringResource(R.string.cancel)) } },
            title = { Text(stringResource(R.string.delete)) },
            text = { Text(pluralStringResource(R.plurals.delete_detail, (count ?: 0L).toInt(), count ?: 0L)) },
        )
    }
    rename?.let { EntryRenameDialog(model!!, it) { rename = null } }
    // A cover is passed only for single-file entries. Group entries get null.
    info?.let { EntryInfoDialog(model!!, it, if (it.count == 1) it.cover else null) { info = null } }
}
/**
 * Add-media chooser. The same content is placed either in a centered dialog or in a bottom sheet,
 * depending on the screen size.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun LibraryImportChoices(close: () -> Unit, photos: () -> Unit, files: () -> Unit) {
val view = LocalView.current
val content: @Composable () -> Unit = {
Column(Modifier.widthIn(max = 440.dp).fillMaxWidth().padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
Text(stringResource(R.string.add_library), style = MaterialTheme.typography.titleLarge)
Text(stringResource(R.string.library_copy_detail), color = SecondaryInk)
Row(Modifier.height(IntrinsicSize.Min), horizontalArrangement = Arrangement.spacedBy(8.dp)) { listOf(Triple(R.string.photos, R.string.choose_photos, photos), Triple(R.string.files, R.string.choose_files, files)).forEachIndexed { index, (label, description, action) -> val detail = stringResource(description); DestinationTile(stringResource(label), Modifier.weight(1f).fillMaxHeight().semantics { contentDescription = detail }, false, { view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY); action() }) { Icon(painterResource(if (index == 0) R.drawable.ic_images else R.drawable.ic_file_text), null) } } }
ActionButton(stringResource(R.string.cancel), close, Modifier.fillMaxWidth())
}
}
val configuration = LocalConfiguration.current
// Screens of at least 700 by 600 dp get a rounded dialog. Smaller screens get a fully expanded
// sheet, because skipPartiallyExpanded prevents a half-open state.
if (configuration.screenWidthDp >= 700 && configuration.screenHeightDp >= 600) Dialog(onDismissRequest = close) { Surface(shape = RoundedCornerShape(22.dp), color = Paper) { content() } } else ModalBottomSheet(onDismissRequest = close, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true), containerColor = Paper) { content() }
}
/**
 * Card for a library entry. Entries with a count above one are groups. The subtitle joins kind or
 * group count, short file size and a locale-formatted month-day date with " · ". The date is
 * remembered per creation time and locale. A duration lookup is requested only for a single video
 * cover. In selection mode a tap or the checkbox toggles the entry by its sequence and long-press
 * is off. Otherwise a tap opens the entry and a long-press opens a menu. The menu offers Edit only
 * for single files. Below the row, a group gets an open button and a single file gets the share,
 * edit and save actions.
 */
@Composable
private fun LibraryEntryCard(model: MediaWorkspace?, entry: LibraryEntry, state: LibraryState, enabled: Boolean, rename: (LibraryEntry) -> Unit, info: (LibraryEntry) -> Unit, delete: (LibraryEntry) -> Unit) { var menu by remember { mutableStateOf(false) }; val group = entry.count > 1; val locale = LocalConfiguration.current.locales[0]; val date = remember(entry.created, locale) { DateFormat.getInstanceForSkeleton("MMMd", locale).format(Date(entry.created)) }; val size = Formatter.formatShortFileSize(LocalContext.current, entry.bytes); val subtitle = if (group) listOf(stringResource(R.string.group), pluralStringResource(R.plurals.item_count, entry.count, entry.count), size, date).joinToString(" · ") else listOf(stringResource(if (entry.cover.kind == MediaKind.VIDEO) R.string.video else R.string.photo), size, date).joinToString(" · "); val cover = entry.cover; val durationMillis = rememberLibraryMediaDetails(model?.store, if (group || cover.kind != MediaKind.VIDEO) null else cover)?.durationMillis; PagePanel(Modifier.fillMaxWidth().testTag("libraryEntry_${entry.sequence}")) { Row(Modifier.fillMaxWidth().combinedClickable(enabled = enabled, onLongClick = if (state.selecting) null else ({ menu = true }), onClick = { if (state.selecting) model?.toggle(entry) else model?.open(entry) }), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) { LibraryCardContent(model?.store, entry.cover, entryTitle(entry), subtitle, durationMillis); if (state.selecting) Checkbox(state.selection.contains(entry.sequence), { model?.toggle(entry) }, enabled = enabled) else Box { DropdownMenu(menu, { menu = false }) { DropdownMenuItem(text = { Text(stringResource(R.string.open)) }, onClick = { menu = false; model?.open(entry) }); DropdownMenuItem(text = { Text(stringResource(R.string.share)) }, onClick = { menu = false; model?.share(model.selection(entry)) }); if (entry.count == 1) DropdownMenuItem(text = { Text(stringResource(R.string.edit)) }, onClick = { menu = false; model?.edit(entry.cover) }); DropdownMenuItem(text = { Text(stringResource(R.string.nav_save)) }, onClick = { menu = false; model?.requestExport(model.selection(entry)) }); DropdownMenuItem(text = { Text(stringResource(R.string.rename)) }, onClick = { menu = false; rename(entry) }); DropdownMenuItem(text = { Text(stringResource(R.string.info)) }, onClick = { menu = false; info(entry) }); DropdownMenuItem(text = { Text(stringResource(R.string.delete)) }, onClick = { menu = false; delete(entry) }) } } }; if (!state.selecting) if (entry.count > 1) ActionButton(stringResource(R.string.open_group), { model?.open(entry) }, Modifier.fillMaxWidth().padding(top = 8.dp), enabled) else MediaActions({ model?.share(model.selection(entry)) }, { model?.edit(entry.cover) }, { model?.requestExport(model.selection(entry)) }, enabled) } }
/**
 * Card for one file inside a group. It is public and takes a fromSave flag that is passed through
 * to the preview. Saving is delegated to onSave, so each caller chooses how export is requested.
 */
@Composable
fun LibraryMemberCard(model: MediaWorkspace, file: LibraryFile, enabled: Boolean = true, fromSave: Boolean = false, onSave: (LibraryFile) -> Unit) {
// Stays null until the details load, so the subtitle and the duration badge can appear after the
// first frame.
val details = rememberLibraryMediaDetails(model.store, file)
val size = Formatter.formatShortFileSize(LocalContext.current, file.bytes)
// Shows "width × height and size" when the dimensions are known, and the bare size otherwise.
val subtitle = details?.dimensions?.let { stringResource(R.string.library_member_details, it.width, it.height, size) } ?: size
PagePanel(Modifier.fillMaxWidth()) {
Row(Modifier.fillMaxWidth().clickable(enabled = enabled) { model.previewFile(file, fromSave) }, horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
// Positions are zero-based, so the title numbers files from one: the file at position 0 is titled
// as item 1.
LibraryCardContent(model.store, file, mediaTitle(file.kind, file.position + 1), subtitle, details?.durationMillis)
Text(stringResource(R.string.preview), style = MaterialTheme.typography.labelMedium)
}
MediaActions({ model.share(file) }, { model.edit(file) }, { onSave(file) }, enabled)
}
}
/**
 * Thumbnail and text shared by both card types. It extends RowScope so its column can take the
 * remaining row width by weight. The badge is measured with its own small style. If it is no wider
 * than 50dp it is overlaid on the 64dp thumbnail, and otherwise it is printed below the subtitle.
 * The thumbnail decodes from the store's file path, and decode is never called when the store or
 * the path is null. Left-to-right direction keeps the duration digits in order under right-to-left
 * locales.
 */
@Composable
private fun RowScope.LibraryCardContent(store: LibraryStore?, file: LibraryFile, title: String, subtitle: String, durationMillis: Long?) { val duration = durationMillis?.let { formatLibraryDuration(it, LocalConfiguration.current.locales[0]) }; val badgeStyle = MaterialTheme.typography.labelMedium.copy(fontSize = 10.sp, textDirection = TextDirection.Ltr, lineHeight = 13.sp)
    // The duration sits on the thumbnail only when it fits within 50dp, otherwise it goes below the subtitle.
    val fitsOnThumbnail = duration != null && rememberTextMeasurer().measure(duration, badgeStyle).size.width <= with(LocalDensity.current) { 50.dp.roundToPx() }; Box(Modifier.size(64.dp)) { MediaThumbnail(file.id, file.kind, Modifier.matchParentSize()) { decode -> store?.filePath(file)?.let { decode(it) } }; if (fitsOnThumbnail) Text(duration, Modifier.align(Alignment.BottomEnd).padding(3.dp).background(Color.Black.copy(alpha = 0.72f), RoundedCornerShape(5.dp)).padding(horizontal = 4.dp, vertical = 1.dp), color = Color.White, maxLines = 1, style = badgeStyle) }; Column(Modifier.weight(1f)) { Text(title, overflow = TextOverflow.Ellipsis, maxLines = 3, style = MaterialTheme.typography.titleSmall); Text(subtitle, color = SecondaryInk, style = MaterialTheme.typography.bodyMedium); if (!fitsOnThumbnail && duration != null) Text(duration, color = SecondaryInk, style = MaterialTheme.typography.labelMedium.copy(textDirection = TextDirection.Ltr)) } }
/**
 * The trailing lambda becomes onBack, and the model stays null, so the preview shows the empty
 * library.
 */
@Preview
@Composable private fun LibraryPreview() { OVFEditorTheme { LibraryScreen{} } }
