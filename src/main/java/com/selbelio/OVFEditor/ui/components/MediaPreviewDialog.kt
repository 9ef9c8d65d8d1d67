/*
 * Shows a full-page, black preview that pages through `preview.library`, or shows a single page
 * when that list is empty, which hosts the remote item of a save. `MediaPreviewDialog` owns the
 * pager, the header menu and the pending dialog action. It composes `PreviewPage` only for the
 * settled page. `PreviewPage` gets a file, either a copy of a library member or a download of the
 * remote item, and converts animated GIFs or WebM files without a duration through `OpticEngine`.
 * It holds the file and its resources until the page leaves composition, then releases them, and
 * meanwhile shows a `VideoPreview` or a zoomable bitmap. Lifecycle stop and start events drive a
 * shared `foreground` flag that gates loading and pauses video, and `onIdle` reports whether the
 * viewer is idle.
 */
package com.selbelio.OVFEditor.ui.components

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.text.format.Formatter
import android.widget.MediaController
import android.widget.VideoView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.DialogWindowProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.alnonix.fetchengine.FetchedMedia
import com.alnonix.fetchengine.MediaKind
import com.alnonix.opticengine.android.OpticEngine
import com.alnonix.opticengine.android.PreparedMedia
import com.alnonix.opticengine.codecs.OpticMediaCodecs
import com.selbelio.OVFEditor.R
import com.selbelio.OVFEditor.library.AppStorage
import com.selbelio.OVFEditor.library.LibraryEntry
import com.selbelio.OVFEditor.library.LibraryException
import com.selbelio.OVFEditor.library.LibraryFailure
import com.selbelio.OVFEditor.media.MediaPreview
import com.selbelio.OVFEditor.media.MediaWorkspace
import com.selbelio.OVFEditor.services.OVFAnalytics
import com.selbelio.OVFEditor.ui.FullPage
import java.io.File
import kotlin.math.max
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.withContext

@Composable
fun MediaPreviewDialog(
    model: MediaWorkspace,
    preview: MediaPreview,
    onIdle: (Boolean) -> Unit = {},
) {
    // The page count is at least 1, so an empty library still gives one page for the remote item:
    // a library of size 0 gives 1 page, and a library of size 3 gives 3 pages.
    val pages = rememberPagerState(initialPage = preview.index) { max(1, preview.library.size) }
    // `current` is null when the library is empty or the page is past its end, and most of the
    // header and bottom bar branch on that null.
    val current = preview.library.getOrNull(pages.currentPage)
    val save by model.save.state.collectAsStateWithLifecycle()
    val remote = preview.remote
    // The remote selection is matched by item id against the save state's post, so `item` is null
    // when there is no remote, no post, no items or no match.
    val item = remote?.let { selection -> save.post?.items?.firstOrNull { it.id == selection.itemId } }
    // `revision` changes whenever the store changes and is a key of the producer below, so the
    // entry reloads after edits as well as after a page change.
    val revision by model.store.changes.collectAsStateWithLifecycle()
    // The state made by `produceState` is not reset when its keys change, so after a failed load
    // the last loaded entry stays shown while the error is reported.
    val entry by produceState<LibraryEntry?>(null, current?.entryId, revision) {
        try {
            value = current?.let { model.store.entry(it.entryId) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            model.showError(e)
        }
    }
    // Runs once for each settled page change, and reports nothing when no library member backs the
    // page.
    LaunchedEffect(pages.currentPage) {
        if (current != null) {
            model.viewed(pages.currentPage)
        }
    }
    // `action` is saveable, so an open rename, info or delete dialog survives a configuration
    // change, while the dropdown state is only remembered.
    var action by rememberSaveable { mutableStateOf<String?>(null) }
    var menu by remember { mutableStateOf(false) }
    FullPage(model::closePreview) {
        // The dialog counts as idle only while focused, showing a library file and no menu or dialog is open.
        val idle = LocalWindowInfo.current.isWindowFocused && current != null && !menu && action == null
        // When `idle` changes, the old effect's `onDispose` runs first. A change from false to
        // true therefore reports false and then true, and leaving composition always ends with
        // false.
        DisposableEffect(idle) {
            onIdle(idle)
            onDispose { onIdle(false) }
        }
        Column(Modifier.fillMaxSize().background(Color.Black)) {
            // The header's buttons and texts draw in white over the black page.
            val onBlack = ButtonDefaults.textButtonColors(contentColor = Color.White)
            // Dragging the header closes the preview only while no menu or dialog is open, so a
            // drag can't dismiss the page underneath them.
            Row(
                Modifier.fillMaxWidth()
                    .backDrag(!menu && action == null, model::closePreview)
                    .testTag("previewHeader")
                    .padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // With no library member there is nothing to rename, delete or export, so the
                // header is only a tagged back button.
                if (current == null) {
                    TextButton(model::closePreview, Modifier.testTag("savePreviewBack"), colors = onBlack) {
                        Text(stringResource(R.string.back))
                    }
                } else {
                    TextButton(model::closePreview, colors = onBlack) {
                        Text(stringResource(R.string.back))
                    }
                    Spacer(Modifier.weight(1f))
                    // The More menu is offered only for previews not opened from a save.
                    if (!preview.fromSave) {
                        Box {
                            TextButton(
                                {
                                    // Idle is cleared at once on tap, before the recomposition
                                    // that would recompute `idle` from `menu`.
                                    onIdle(false)
                                    menu = true
                                },
                                Modifier.testTag("viewerMore"),
                                colors = onBlack,
                            ) {
                                Text(stringResource(R.string.more))
                            }
                            DropdownMenu(menu, { menu = false }) {
                                DropdownMenuItem(
                                    text = { Text(stringResource(R.string.rename)) },
                                    onClick = {
                                        menu = false
                                        action = "rename"
                                    },
                                )
                                DropdownMenuItem(
                                    text = { Text(stringResource(R.string.info)) },
                                    onClick = {
                                        menu = false
                                        action = "info"
                                    },
                                )
                                // Saving the whole group is offered only for multi-member entries.
                                // Its click does nothing beyond closing the menu while `entry` is
                                // still null.
                                if (preview.library.size > 1) {
                                    DropdownMenuItem(
                                        text = { Text(stringResource(R.string.save_group, preview.library.size)) },
                                        onClick = {
                                            menu = false
                                            entry?.let { model.requestExport(model.selection(it)) }
                                        },
                                    )
                                }
                                DropdownMenuItem(
                                    text = {
                                        Text(
                                            stringResource(
                                                if (preview.library.size > 1) R.string.delete_post else R.string.delete_library
                                            )
                                        )
                                    },
                                    onClick = {
                                        menu = false
                                        action = "delete"
                                    },
                                )
                            }
                        }
                    }
                }
            }
            // Precedence is the remote item's own title, then a title built from its kind and
            // position, then the entry's title, then the member's kind and 1-based position, then
            // a generic label. For example, position 2 in an entry of count 5 gives
            // `group_member_title` with member number 3.
            val title = when {
                item != null -> item.title ?: mediaTitle(item.kind, item.position)
                // `entry` is a delegated property and can't be smart-cast, hence the `!!` after
                // the null check.
                entry != null && current != null -> if (entry!!.count == 1) {
                    entryTitle(entry!!)
                } else {
                    stringResource(R.string.group_member_title, entryTitle(entry!!), current.position + 1)
                }
                current != null -> mediaTitle(current.kind, current.position + 1)
                else -> stringResource(R.string.preview)
            }
            // A remote item shows its title centred, without a page counter.
            if (item != null) {
                Text(title, Modifier.align(Alignment.CenterHorizontally), color = Color.White, style = MaterialTheme.typography.titleMedium)
            }
            if (current != null) {
                Column(Modifier.padding(horizontal = 16.dp)) {
                    Text(title, color = Color.White, style = MaterialTheme.typography.titleMedium)
                    // The counter is 1-based: page 0 of a 3-member library reads as 1 of 3.
                    Text(stringResource(R.string.progress_pages, pages.currentPage + 1, preview.library.size), color = Color.White)
                }
            }
            HorizontalPager(pages, Modifier.weight(1f)) { page ->
                // Only the settled page loads its media.
                if (page == pages.currentPage) {
                    PreviewPage(model, preview, page, title)
                }
            }
            if (current != null) {
                // Share, edit and export act on the member shown on the current page, not on the
                // whole entry.
                MediaActions(
                    { model.share(current) },
                    { model.edit(current) },
                    { model.exportFileWithPermissionRequest(current) },
                )
            } else if (item != null) {
                // The select button's label and checked state both come from `save.selected`, and
                // it is enabled by `save.canSelect`.
                ActionButton(
                    stringResource(if (item.id in save.selected) R.string.media_selected else R.string.select_item),
                    { model.save.select(item.id) },
                    Modifier.fillMaxWidth().padding(16.dp),
                    save.canSelect,
                    item.id in save.selected,
                    "savePreviewSelect",
                )
            }
        }
        // The rename, info and delete dialogs appear only once the entry has loaded, because each
        // needs the `LibraryEntry`.
        entry?.let { entry ->
            when (action) {
                "rename" -> EntryRenameDialog(model, entry) { action = null }
                "info" -> EntryInfoDialog(model, entry, current) { action = null }
                "delete" -> AlertDialog(
                    onDismissRequest = { action = null },
                    confirmButton = {
                        TextButton({
                            // The action is cleared before deleting, so the dialog is gone before
                            // the store change recomposes the preview.
                            action = null
                            model.delete(model.selection(entry))
                        }) {
                            Text(stringResource(R.string.delete))
                        }
                    },
                    dismissButton = {
                        TextButton({ action = null }) {
                            Text(stringResource(R.string.cancel))
                        }
                    },
                    title = { Text(stringResource(R.string.delete_title)) },
                    text = { Text(pluralStringResource(R.plurals.delete_detail, entry.count, entry.count)) },
                )
            }
        }
    }
}

@Composable
private fun PreviewPage(
    model: MediaWorkspace,
    preview: MediaPreview,
    page: Int,
    title: String,
) {
    // A remote preview's kind takes precedence over the library member's kind.
    val kind = preview.remote?.kind ?: preview.library[page].kind
    val context = LocalContext.current.applicationContext
    var retry by remember { mutableIntStateOf(0) }
    var file by remember { mutableStateOf<File?>(null) }
    var receivedBytes by remember { mutableLongStateOf(0L) }
    var error by remember { mutableStateOf<Throwable?>(null) }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Starts from the lifecycle's current state, so a page composed while the host is stopped
    // doesn't begin loading.
    var foreground by remember {
        mutableStateOf(lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
    }
    var interrupted by remember { mutableStateOf(false) }
    var viewport by remember { mutableStateOf(IntSize.Zero) }
    // On stop, `foreground` turns false, and a load without a file yet is marked interrupted.
    // Because `interrupted` is a loader key, that cancels the load and runs its cleanup. On start
    // only `foreground` returns, so an interrupted load waits for Retry.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) {
                foreground = false
                // A load stopped before it produced a file has to be retried by hand.
                if (file == null) {
                    interrupted = true
                }
            }
            if (event == Lifecycle.Event.ON_START) {
                foreground = true
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // `foreground` is not a key, so coming back to the foreground doesn't restart a load by
    // itself. Only Retry, which bumps `retry` and clears `interrupted`, or a change of page or
    // preview does.
    LaunchedEffect(preview.remote, preview.library, page, retry, interrupted) {
        if (!foreground || interrupted) return@LaunchedEffect
        var copy: File? = null
        // State is reset before loading so the spinner shows and byte progress restarts at 0.
        file = null
        error = null
        receivedBytes = 0L
        var lease: FetchedMedia? = null
        var clip: PreparedMedia? = null
        try {
            val member = preview.library.getOrNull(page)
            val remote = preview.remote
            val source = if (remote == null) {
                requireNotNull(member)
                // The copy is remembered so the finally block can hand it back through
                // `AppStorage.releasePreview`.
                model.previewCopy(member).also { copy = it }
            } else {
                // A cancelled download is logged as `CANCELLED` with no stage, and any other
                // failure as `FAILED` at the transfer stage. Either way the exception is rethrown.
                val kind = if (remote.kind == MediaKind.VIDEO) OVFAnalytics.Kind.VIDEO else OVFAnalytics.Kind.PHOTO
                OVFAnalytics.log(OVFAnalytics.Event.PREVIEW_LOAD, OVFAnalytics.Outcome.STARTED, kind = kind)
                try {
                    // Each progress callback updates `receivedBytes`, which the spinner text shows
                    // once it is above 0.
                    val fetched = model.engine().download(remote) { receivedBytes = it.bytesReceived }
                    // The lease is stored as soon as the download returns, so it is closed even if
                    // a later step fails.
                    lease = fetched
                    OVFAnalytics.log(OVFAnalytics.Event.PREVIEW_LOAD, OVFAnalytics.Outcome.SUCCEEDED, kind = kind)
                    fetched.file
                } catch (e: Exception) {
                    OVFAnalytics.log(
                        OVFAnalytics.Event.PREVIEW_LOAD,
                        if (e is CancellationException) OVFAnalytics.Outcome.CANCELLED else OVFAnalytics.Outcome.FAILED,
                        kind = kind,
                        stage = if (e is CancellationException) null else OVFAnalytics.Stage.TRANSFER,
                    )
                    throw e
                }
            }
            // The MIME type of the fetched media wins, and the library member's MIME type is used
            // otherwise.
            val mime = lease?.media?.mimeType ?: member?.mime
            // Animated GIFs and WebM files without a duration are converted before playback.
            file = if (member?.isAnimatedGif == true || (mime == "video/webm" && lacksPlaybackDuration(source))) {
                // The prepared clip is stored for closing. A playback URI with no path makes
                // `requireNotNull` throw, and that lands in the error branch.
                val prepared = OpticEngine(context, OpticMediaCodecs()).prepare(Uri.fromFile(source))
                clip = prepared
                File(requireNotNull(prepared.playbackUri.path))
            } else {
                source
            }
            // Keep the file, lease and clip alive until this page leaves the composition.
            awaitCancellation()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any other failure, including one from conversion or the duration check, switches the
            // page to the error panel with Retry.
            error = e
        } finally {
            // `file` is cleared before the clip, the lease and the copy are released, so the UI
            // stops pointing at a file that is about to go away.
            file = null
            clip?.close()
            lease?.close()
            copy?.let { AppStorage.releasePreview(it) }
        }
    }
    Box(
        Modifier.fillMaxSize()
            .background(Color(0xFF111315))
            .clipToBounds()
            .onSizeChanged { viewport = it },
        contentAlignment = Alignment.Center,
    ) {
        val source = file
        // An error or an interrupted load shows the message panel with Retry in place of the
        // media.
        if (error == null && !interrupted) {
            if (source == null) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator()
                    Text(
                        if (receivedBytes > 0L) {
                            stringResource(
                                R.string.loading_preview_bytes,
                                Formatter.formatShortFileSize(LocalContext.current, receivedBytes),
                            )
                        } else {
                            stringResource(R.string.loading_preview)
                        },
                        Modifier.padding(16.dp).testTag("previewLoading"),
                        color = Color.White,
                    )
                }
            } else if (kind == MediaKind.VIDEO) {
                VideoPreview(source, foreground)
            } else {
                // Decodes on the IO dispatcher and is keyed on the file. A decode that throws or
                // yields null sets an `INVALID_MEDIA` error, which swaps in the error panel.
                val bitmap by produceState<Bitmap?>(null, source) {
                    try {
                        value = withContext(Dispatchers.IO, PreviewPageBitmapDecode(source))
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        value = null
                    }
                    if (value == null) {
                        error = LibraryException(LibraryFailure.INVALID_MEDIA)
                    }
                }
                // Zoom and pan are keyed on the file, so a new file starts unzoomed.
                var scale by remember(source) { mutableFloatStateOf(1f) }
                var offset by remember(source) { mutableStateOf(Offset.Zero) }
                // Rotation is ignored and scale is clamped to between 1 and 4.
                val transform = rememberTransformableState { centroid, zoom, pan, _ ->
                    val previous = scale
                    scale = (scale * zoom).coerceIn(1f, 4f)
                    // Zoom around the gesture centroid, measured from the centre of the viewport.
                    val anchor = if (centroid == Offset.Unspecified) {
                        Offset.Zero
                    } else {
                        // A centroid at the exact centre of a 1000×800 viewport, at (500, 400),
                        // gives an anchor of zero, so zoom then scales the offset about the
                        // middle.
                        centroid - Offset(viewport.width / 2f, viewport.height / 2f)
                    }
                    // Scaling the offset about the anchor by `scale` over `previous` keeps the
                    // point under the fingers fixed. For example, with the anchor at zero, an
                    // offset of (10, 0) and a zoom from 1 to 2, the result is (20, 0) plus the
                    // pan.
                    val moved = (offset - anchor) * (scale / previous) + anchor + pan
                    // Panning is limited to the overflow on each side: a 1000 px wide viewport at
                    // scale 2 allows an x offset from -500 to 500.
                    val limitX = viewport.width * (scale - 1f) / 2f
                    val limitY = viewport.height * (scale - 1f) / 2f
                    // At scale 1 the offset snaps back to zero, so the image is never left shifted
                    // while unzoomed.
                    offset = if (scale == 1f) {
                        Offset.Zero
                    } else {
                        Offset(moved.x.coerceIn(-limitX, limitX), moved.y.coerceIn(-limitY, limitY))
                    }
                }
                bitmap?.let { image ->
                    Image(
                        image.asImageBitmap(),
                        title,
                        Modifier.fillMaxSize()
                            .testTag("previewPhoto")
                            .backDrag(
                                onBack = model::closePreview,
                                fromHeader = false,
                                canStart = { scale <= 1.001f },
                            )
                            .pointerInput(source, preview.remote) {
                                // Double tap zooms only for library previews. It toggles between 1
                                // and 2, so a photo zoomed to 3 returns to 1, and it always
                                // recentres.
                                if (preview.remote == null) {
                                    detectTapGestures(onDoubleTap = {
                                        scale = if (scale == 1f) 2f else 1f
                                        offset = Offset.Zero
                                    })
                                }
                            }
                            .transformable(transform, canPan = { scale > 1f })
                            .graphicsLayer {
                                scaleX = scale
                                scaleY = scale
                                translationX = offset.x
                                translationY = offset.y
                            },
                    )
                }
            }
        } else {
            Column(Modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    stringResource(if (interrupted) R.string.preview_paused else R.string.preview_error),
                    color = Color.White,
                )
                // Clearing `interrupted` and bumping `retry` both change loader keys, so the load
                // restarts even when the previous stop left no error.
                ActionButton(stringResource(R.string.retry), {
                    interrupted = false
                    retry++
                })
            }
        }
    }
}

/**
 * Returns true when the duration metadata is missing, not a number, or not above 0. The retriever
 * is released in every case, and a failing `setDataSource` propagates to the caller's error
 * handling.
 */
private suspend fun lacksPlaybackDuration(file: File): Boolean = withContext(Dispatchers.IO) {
    MediaMetadataRetriever().run {
        try {
            setDataSource(file.path)
            (extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L) <= 0L
        } finally {
            release()
        }
    }
}

@Composable
private fun VideoPreview(
    file: File,
    foreground: Boolean,
) {
    // `window` is the dialog's window when the view is hosted in one, and null otherwise.
    val window = (LocalView.current.parent as? DialogWindowProvider)?.window
    var view by remember { mutableStateOf<VideoView?>(null) }
    // The playback position is kept per file path and survives a configuration change, which
    // recreates the `VideoView`.
    var position by rememberSaveable(file.path) { mutableIntStateOf(0) }
    var failed by remember { mutableStateOf(false) }
    // Playback stops when the file changes or the preview leaves composition.
    DisposableEffect(file) {
        onDispose { view?.stopPlayback() }
    }
    // Going to the background saves the current position and pauses. Returning to the foreground
    // doesn't resume playback here.
    LaunchedEffect(foreground) {
        if (!foreground) {
            position = view?.currentPosition ?: position
            view?.pause()
        }
    }
    if (failed) {
        Text(stringResource(R.string.preview_error), Modifier.padding(24.dp), color = Color.White)
    } else {
        AndroidView(
            factory = { context ->
                val video = VideoView(context)
                view = video
                // The controls are attached to the dialog window rather than the activity window.
                val controlsContext = if (window != null) {
                    // `MediaController` obtains its `WindowManager` from this context, so
                    // overriding `WINDOW_SERVICE` places its popup in the dialog's window.
                    object : ContextWrapper(context) {
                        override fun getSystemService(name: String): Any? =
                            if (name == Context.WINDOW_SERVICE) window.windowManager else super.getSystemService(name)
                    }
                } else {
                    context
                }
                val controller = MediaController(controlsContext)
                controller.setAnchorView(video)
                video.setMediaController(controller)
                video.setOnPreparedListener { player ->
                    video.seekTo(max(1, position))
                    // The seek goes to at least 1 ms, so a saved position of 0 becomes 1, and
                    // looping is turned off.
                    player.isLooping = false
                }
                video.setOnErrorListener { _, _, _ ->
                    failed = true
                    // Returning true tells `VideoView` the error was handled, after `failed` has
                    // switched the page to the error text.
                    true
                }
                video.setVideoPath(file.path)
                video
            },
            modifier = Modifier.fillMaxSize(),
        )
    }
}
