/*
 * Draws the editor screen for an EditorSession. OpticEditor applies the theme and provides a saved
 * precision-entry state that the precise-value dialog reads. EditorContent collects the session's
 * state flow and keeps the screen's own state: the open tool, the crop ratio, the discard prompt,
 * the error shown, the preview retry count and the running export job. The top bar, preview area,
 * panel of the open tool and tool rail all act on the session, and undo, redo, export and panel
 * changes go back through it. EditorAlertDialog and ExportButton are the screen's own dialog and
 * export control.
 */
package com.alnonix.opticengine.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Surface
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.alnonix.opticengine.android.EditorSession
import com.alnonix.opticengine.android.MediaAsset
import com.alnonix.opticengine.core.EditorTool
import com.alnonix.opticengine.core.MediaKind
import com.alnonix.opticengine.core.OpticErrorCode
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The glyph of each tool on the editor's rail. */
internal val EditorTool.glyph: Glyph
    get() = when (this) {
        EditorTool.TRANSFORM -> Glyph.TRANSFORM
        EditorTool.FILTERS -> Glyph.FILTERS
        EditorTool.ADJUST -> Glyph.ADJUST
        EditorTool.FOCUS -> Glyph.FOCUS
        EditorTool.TRIM -> Glyph.TRIM
        EditorTool.AUDIO -> Glyph.AUDIO
    }

/**
 * The string resource id of each tool's name on the rail.
 */
internal val EditorTool.label: Int
    get() = when (this) {
        EditorTool.TRANSFORM -> R.string.optic_transform
        EditorTool.FILTERS -> R.string.optic_filters
        EditorTool.ADJUST -> R.string.optic_adjust
        EditorTool.FOCUS -> R.string.optic_focus
        EditorTool.TRIM -> R.string.optic_trim
        EditorTool.AUDIO -> R.string.optic_audio
    }

/** The longer edge of the video preview's frames. */
internal const val VideoPreviewEdge = 1_280

/** The tools the editor offers for [kind]: trim and audio only for videos. */
internal fun editorTools(enabled: Set<EditorTool>, kind: MediaKind): List<EditorTool> =
    EditorTool.entries.filter {
        // The order is that of EditorTool.entries, not of enabled; for an image with enabled
        // {TRIM, ADJUST} only ADJUST remains, while a video keeps both.
        it in enabled && (kind == MediaKind.VIDEO || (it != EditorTool.TRIM && it != EditorTool.AUDIO))
    }

/**
 * The editor screen for [session]: the preview, the open tool's panel and the tool rail, with
 * close, undo, redo and export. With [onShare] the export button hands the edit to the host;
 * otherwise the editor exports it and hands the asset to [onReleaseAutomaticThumbnail], which
 * owns and releases it. Closing an edited session asks before discarding the edits.
 */
@Composable
public fun OpticEditor(
    session: EditorSession,
    onClose: () -> Unit,
    onReleaseAutomaticThumbnail: (MediaAsset) -> Unit,
    colors: OpticEditorStyle = OpticEditorStyle(),
    onShare: (() -> Unit)? = null,
    onLocked: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    OpticTheme(colors) {
        // The entry survives recreation through its Saver and reaches the panels through
        // LocalPrecisionEntry.
        val entry = rememberSaveable(saver = PrecisionEntryState.Saver) { PrecisionEntryState() }
        CompositionLocalProvider(
            LocalPrecisionEntry provides entry,
            LocalContentColor provides MaterialTheme.colorScheme.onBackground,
        ) {
            // onReleaseAutomaticThumbnail becomes EditorContent's onExport, so it receives the
            // asset of every export the editor runs itself.
            EditorContent(session, onClose, onReleaseAutomaticThumbnail, colors, onShare, onLocked, modifier)
            // The dialog is composed while a control is open, but PreciseValueDialog itself draws
            // nothing until the entry also holds an effect.
            if (entry.control != null) PreciseValueDialog(entry)
        }
    }
}

@Composable
private fun EditorContent(
    session: EditorSession,
    onClose: () -> Unit,
    onExport: (MediaAsset) -> Unit,
    style: OpticEditorStyle,
    onShare: (() -> Unit)?,
    onLocked: (() -> Unit)?,
    modifier: Modifier,
) {
    val config = session.configuration
    val media = session.media
    val state by session.state.collectAsState()
    val snapshot = state.snapshot
    val edits = snapshot.visible
    // The tool list is rebuilt only when the configuration or the media changes.
    val tools = remember(config, media) { editorTools(config.enabledTools, media.asset.kind) }
    // initialTool is used only if it survived the filter, otherwise the first tool; with no tools
    // this is null and no panel is drawn.
    var tool by rememberSaveable { mutableStateOf(config.initialTool?.takeIf { it in tools } ?: tools.firstOrNull()) }
    val choices = ratioChoices(config, edits.transform.canvasSize(media.asset.size))
    var ratio by rememberSaveable { mutableStateOf(FreeRatio) }
    // The numeric width/height of the selected choice; null for the free choice, and also when the
    // saved id is no longer among the choices.
    val lockedRatio = choices.firstOrNull { it.id == ratio }?.ratio?.toDouble()
    var discarding by remember { mutableStateOf(false) }
    val failure = remember { mutableStateOf<OpticErrorCode?>(null) }
    var previewRevision by remember { mutableIntStateOf(0) }
    // The export coroutine reads this holder, so it calls the newest onExport even if the callback
    // changed after the export started.
    val latestOnExport = rememberUpdatedState(onExport)
    val scope = rememberCoroutineScope()
    var export by remember { mutableStateOf<Job?>(null) }
    val timeline by session.timelinePreview.state.collectAsState()
    val video = media.asset.kind == MediaKind.VIDEO
    var playing by remember { mutableStateOf(false) }
    var position by rememberSaveable { mutableLongStateOf(0L) }
    // One VideoSeek object is kept for the screen's lifetime and passed to every VideoPreview
    // call.
    val seek = remember { VideoSeek(0L, 0L) }

    // A tool is locked only for a non-premium configuration that lists it among premiumTools.
    fun locked(candidate: EditorTool) = !config.isPremium && candidate in config.premiumTools

    fun select(candidate: EditorTool) {
        // Reselecting the open tool does nothing, and a locked tool only reports the lock and
        // leaves the open tool unchanged.
        if (candidate == tool) return
        if (locked(candidate)) {
            onLocked?.invoke()
            return
        }
        // Leaving a tool keeps what was done in it.
        if (snapshot.isEditing) session.applyTool()
        tool = candidate
    }

    fun close() {
        // Only a session with changes asks first; an unchanged one closes at once.
        if (snapshot.hasChanges) discarding = true else onClose()
    }

    // Timeline thumbnails load only for a video that offers trim, and the effect restarts when the
    // session or configuration changes.
    if (media.asset.kind == MediaKind.VIDEO && EditorTool.TRIM in tools) {
        LaunchedEffect(session, config) { EditorContentLoadTimelineThumbnails(session, config)(this) }
    }

    Box(modifier.fillMaxSize()) {
        Column(
            Modifier.fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .then(if (style.immersive) Modifier.windowInsetsPadding(WindowInsets.safeDrawing) else Modifier)
                .testTag("optic.editor"),
        ) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                GlyphButton(Glyph.CLOSE, stringResource(R.string.optic_close), "optic.close") { close() }
                Box(Modifier.weight(1f))
                // Undo and redo are enabled from the snapshot's canUndo and canRedo.
                GlyphButton(Glyph.UNDO, stringResource(R.string.optic_undo), "optic.undo", snapshot.canUndo, EditorContentUndoClick(session))
                GlyphButton(Glyph.REDO, stringResource(R.string.optic_redo), "optic.redo", snapshot.canRedo, EditorContentRedoClick(session))
                if (video) {
                    GlyphButton(
                        if (playing) Glyph.PAUSE else Glyph.PLAY,
                        stringResource(if (playing) R.string.optic_pause else R.string.optic_play),
                        "optic.play",
                    ) { playing = !playing }
                }
                Box(Modifier.weight(1f))
                // The button is disabled while an export runs, so a second export cannot start on
                // top of it.
                ExportButton(style, enabled = !state.exporting) {
                    // A half-finished tool edit is applied first, so the share or export includes
                    // it.
                    if (snapshot.isEditing) session.applyTool()
                    if (onShare != null) {
                        onShare()
                    } else {
                        // The job is kept so the progress card can cancel it; the share path
                        // leaves it unchanged.
                        export = scope.launch {
                            EditorContentRunExport(session, config.exportOptions, latestOnExport, failure)(this)
                        }
                    }
                }
            }
            Box(Modifier.weight(1f).fillMaxWidth().testTag("optic.preview.area")) {
                val cropping = tool == EditorTool.TRANSFORM
                if (video) {
                    // The player shows the video; the preview above it draws the crop frame only.
                    VideoPreview(
                        media, edits.transform, VideoPreviewEdge, Modifier.fillMaxSize(), position, playing, edits.trim, seek,
                        onPositionChanged = { position = it },
                        onError = { failure.value = OpticErrorCode.PREVIEW_FAILED },
                        cropEditing = cropping,
                        visual = edits,
                    )
                }
                // Images get an effect render keyed on previewRevision, and a retry bumps that
                // number to render again; videos reuse media.preview.
                val frame = if (video) media.preview else effectPreview(session, edits, previewRevision) { failure.value = OpticErrorCode.PREVIEW_FAILED }
                // While cropping, the raw media.preview is shown with the ratio lock; otherwise an
                // image shows the effect render and a video gets no drawn frame, since its player
                // shows the picture.
                TransformPreview(
                    media,
                    edits.transform,
                    editing = cropping,
                    lockedRatio = if (cropping) lockedRatio else null,
                    frame = if (cropping) media.preview else frame,
                    drawFrame = !video,
                    onChange = EditorContentPreviewTransformChange(session),
                )
                if (tool == EditorTool.FOCUS) {
                    FocusOverlay(media.asset.size, edits.transform, edits.focus, onChange = EditorContentPreviewFocusChange(session))
                }
            }
            val panel = Modifier.fillMaxWidth()
            when (tool) {
                // Picking a ratio always records its id, but the crop is reshaped only for a
                // numeric aspect, so choosing free keeps the current crop.
                EditorTool.TRANSFORM -> TransformPanel(
                    session, edits.transform, choices, ratio,
                    onAspect = { id, aspect ->
                        ratio = id
                        if (aspect != null) session.updateTransform(edits.transform.withAspect(media.asset.size, aspect.toDouble()))
                    },
                    modifier = panel, floating = false,
                )
                EditorTool.FILTERS -> FilterPanel(session, snapshot, config, panel, false, 0L, onLocked)
                EditorTool.ADJUST -> {
                    // This state lives inside the ADJUST branch, so it starts at the first
                    // AdjustTool entry again after another tool was opened.
                    var adjustTool by rememberSaveable { mutableStateOf(com.alnonix.opticengine.core.AdjustTool.entries.first()) }
                    AdjustPanel(session, edits.adjustments, config, panel, false, adjustTool, { adjustTool = it }, rememberLazyListState(), onLocked)
                }
                EditorTool.FOCUS -> FocusPanel(session, edits.focus, config, panel, false, onLocked)
                EditorTool.TRIM -> TrimPanel(
                    session, edits.trim, media.asset.durationMillis, timeline, panel, false,
                    onRetry = { session.timelinePreview.load(config.timelineThumbnailCount) },
                )
                EditorTool.AUDIO -> AudioPanel(session, edits.audio, panel, false)
                null -> Unit
            }
            LazyRow(
                Modifier.fillMaxWidth().padding(vertical = 6.dp).testTag("optic.tools"),
                horizontalArrangement = Arrangement.SpaceEvenly,
            ) {
                // Rail items are keyed by tool name, and a click goes through select, so the lock
                // and pending-edit rules apply.
                items(tools, key = { it.name }) { candidate ->
                    InspectorChoice(
                        stringResource(candidate.label),
                        candidate.glyph,
                        selected = candidate == tool,
                        locked = locked(candidate),
                        edited = false,
                        compact = true,
                        modifier = Modifier.width(64.dp).testTag("optic.tool.${candidate.name.lowercase()}"),
                    ) { select(candidate) }
                }
            }
        }

        // Confirming hides the prompt and calls onClose; keep editing only hides it.
        if (discarding) {
            EditorAlertDialog(
                title = stringResource(R.string.optic_discard_title),
                onDismissRequest = { discarding = false },
                confirmButton = {
                    TextButton({ discarding = false; onClose() }, Modifier.testTag("optic.discard")) {
                        Text(stringResource(R.string.optic_discard))
                    }
                },
                dismissButton = {
                    TextButton({ discarding = false }, Modifier.testTag("optic.keep")) {
                        Text(stringResource(R.string.optic_keep_editing))
                    }
                },
            )
        }
    }
    // Cancel stops the editor's own export job; with no job it does nothing.
    ExportProgressCard(state.exporting, state.exportProgress) { export?.cancel() }

    failure.value?.let { code ->
        AlertDialog(
            onDismissRequest = { failure.value = null },
            confirmButton = {
                TextButton({
                    failure.value = null
                    // Only a preview failure triggers a new preview render; any other error is
                    // just cleared.
                    if (code == OpticErrorCode.PREVIEW_FAILED) previewRevision++
                }) { Text(stringResource(R.string.optic_retry)) }
            },
            text = { Text(opticErrorMessage(code), Modifier.testTag("optic.error")) },
        )
    }
}

/**
 * The editor's own dialog over its content: a tap outside dismisses it, taps on the card stay
 * there, and the confirm and dismiss actions sit side by side.
 */
@Composable
private fun EditorAlertDialog(
    title: String,
    onDismissRequest: () -> Unit,
    confirmButton: @Composable () -> Unit,
    dismissButton: @Composable () -> Unit,
) {
    // The pointer handler restarts whenever onDismissRequest changes, so a tap on the dimmed area
    // calls the current callback.
    Box(
        Modifier.fillMaxSize()
            .background(Color.Black.copy(alpha = 0.5f))
            .pointerInput(onDismissRequest) { with(EditorAlertDialogDismissOnTap(onDismissRequest)) { invoke() } },
        contentAlignment = Alignment.Center,
    ) {
        // The card has its own tap blocker, so taps on it do not reach the scrim and dismiss the
        // dialog.
        Surface(
            Modifier.widthIn(max = 320.dp)
                .padding(24.dp)
                .testTag("optic.dialog")
                .pointerInput(Unit) { with(EditorAlertDialogCardTapBlocker) { invoke() } },
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.surfaceContainerHigh,
        ) {
            Column(Modifier.padding(start = 24.dp, end = 12.dp, top = 20.dp, bottom = 8.dp)) {
                Text(title, Modifier.padding(end = 12.dp, bottom = 12.dp), style = editorText(17, FontWeight.SemiBold))
                // The measure policy is remembered once and then reused for every layout pass of
                // the two actions.
                Layout(
                    content = {
                        confirmButton()
                        dismissButton()
                    },
                    measurePolicy = remember { EditorAlertDialogActionsMeasurePolicy(false, 24f, true) },
                )
            }
        }
    }
}

@Composable
private fun ExportButton(style: OpticEditorStyle, enabled: Boolean, onClick: () -> Unit) {
    val colors = MaterialTheme.colorScheme
    // A custom title from the style replaces the default export string.
    val title = style.exportButtonTitle ?: stringResource(R.string.optic_export)
    Row(
        Modifier.heightIn(min = 36.dp)
            .padding(end = 4.dp)
            .background(if (enabled) colors.primary else colors.surfaceVariant, RoundedCornerShape(18.dp))
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .testTag("optic.export")
            .padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (style.showsExportIcon) {
            CompositionLocalProvider(LocalContentColor provides colors.onPrimary) {
                EditorGlyph(Glyph.EXPORT, Modifier.size(18.dp).padding(end = 2.dp))
            }
        }
        // With the icon and no custom title only the icon shows; a custom title shows beside the
        // icon; without the icon the text always shows.
        if (style.exportButtonTitle != null || !style.showsExportIcon) {
            // The disabled state shows gray text on the surface-variant background.
            Text(title, color = if (enabled) colors.onPrimary else Color.Gray, style = editorText(14, FontWeight.SemiBold))
        }
    }
}
