package com.selbelio.OVFEditor.editor

import android.app.Application
import android.content.Context
import android.net.Uri
import com.alnonix.opticengine.android.EditorSession
import com.alnonix.opticengine.android.MediaAsset
import com.alnonix.opticengine.android.OpticEngine
import com.alnonix.opticengine.android.PreparedMedia
import com.alnonix.opticengine.codecs.CodecPictures
import com.alnonix.opticengine.codecs.OpticMediaCodecs
import com.alnonix.opticengine.core.EditorTool
import com.alnonix.opticengine.core.ExportOptions
import com.alnonix.opticengine.core.MediaKind
import com.alnonix.opticengine.core.OpticConfiguration
import com.alnonix.opticengine.core.OpticErrorCode
import com.alnonix.opticengine.core.OpticException
import com.alnonix.opticengine.core.TrimRange
import com.alnonix.opticengine.core.TrimState
import com.selbelio.OVFEditor.services.EditorOpenFailure
import com.selbelio.OVFEditor.services.OVFAnalytics
import com.selbelio.OVFEditor.services.ShareDestination
import com.selbelio.OVFEditor.services.ShareFailure
import com.selbelio.OVFEditor.services.SnapchatSharing
import com.selbelio.OVFEditor.services.SnapchatVideoParts
import com.selbelio.OVFEditor.services.reportEditorOpenErrorShown
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal val EditorTool.analyticsTool: OVFAnalytics.Tool
    get() = when (this) {
        EditorTool.TRANSFORM -> OVFAnalytics.Tool.TRANSFORM
        EditorTool.FILTERS -> OVFAnalytics.Tool.FILTERS
        EditorTool.ADJUST -> OVFAnalytics.Tool.ADJUST
        EditorTool.FOCUS -> OVFAnalytics.Tool.FOCUS
        EditorTool.TRIM -> OVFAnalytics.Tool.TRIM
        EditorTool.AUDIO -> OVFAnalytics.Tool.AUDIO
    }

/**
 * Runs the edit tab: prepares a picked file (or a saved library file) for the optic editor,
 * holds the editor session, and renders, stages and hands on a share from it.
 */
class EditorController(val app: Application, val scope: CoroutineScope) {
    internal val mutable = MutableStateFlow(EditorState())
    val state: StateFlow<EditorState> = mutable.asStateFlow()

    /** The optic engine; a file with several pictures asks [choosePicture] which one to open. */
    val engine: OpticEngine by lazy { OpticEngine(app, OpticMediaCodecs(), EditorControllerPictureChoice(this)) }

    /** The lease of the running video export, while one runs. */
    internal var videoExport: EditorVideoExportService.Lease? = null

    internal val sharePreflight: (Context, ShareDestination) -> ShareFailure? = EditorControllerSnapchatPreflight(SnapchatSharing)

    /** An open failure that is reported once its dialog has been shown. */
    internal class PendingOpenError(val failure: EditorOpenFailure, val uri: Uri?)

    /** The rendered file is larger or longer than Snapchat takes. */
    internal class ShareLimitExceeded : Exception()

    private var work: Job? = null
    private var pictureChoice: CompletableDeferred<Int?>? = null
    private var pendingOpenError: PendingOpenError? = null
    private var pickingFile = false
    private var visible = true

    /** The longer video edge of a smaller export asked for after UNSUPPORTED_EXPORT_SIZE. */
    private var smallerVideoEdge: Int? = null

    /** The destination chosen while a video part is being chosen. */
    private var partDestination: ShareDestination? = null

    /** Whether a picker may open now; [file] marks the document picker. */
    fun beginPick(file: Boolean = false): Boolean {
        if (state.value.active) return false
        pickingFile = file
        return true
    }

    fun picked(uri: Uri?) {
        // No uri: the picker was closed without a choice.
        if (uri == null || state.value.active) return
        open(uri, null) { configuration, progress -> engine.prepare(uri, configuration, progress) }
    }

    /** No picker could be opened. */
    fun pickerFailed() {
        if (state.value.active) return
        pendingOpenError = null
        mutable.value = EditorState(EditorStage.FAILED, inputError = OpticErrorCode.UNREADABLE_INPUT)
    }

    /** Opens a saved library file, whose snapshot [snapshot] writes, in the editor at [tool]. */
    fun editSaved(snapshot: suspend () -> File, tool: EditorTool? = null) {
        if (state.value.active) return
        open(null, tool, EditorControllerSavedSnapshotPrepare(snapshot, this))
    }

    private fun open(
        uri: Uri?,
        tool: EditorTool?,
        prepare: suspend (OpticConfiguration, (Long, Long?) -> Unit) -> PreparedMedia,
    ) {
        pendingOpenError = null
        smallerVideoEdge = null
        mutable.value = EditorState(EditorStage.PREPARING)
        work = scope.launch {
            try {
                val configuration = OVFEditorConfiguration.make(app)
                    .let { if (tool != null) it.copy(initialTool = tool) else it }
                val prepared = prepare(configuration) { read, total ->
                    if (total != null && total > 0L) {
                        val percent = (read.coerceIn(0L, total) * 100L / total).toInt()
                        mutable.update {
                            if (it.stage == EditorStage.PREPARING) it.copy(importPercent = percent) else it
                        }
                    }
                }
                val session = try {
                    EditorSession(engine, prepared, configuration, EditorControllerToolAnalytics())
                } catch (error: Throwable) {
                    prepared.close()
                    throw error
                }
                mutable.value = EditorState(EditorStage.EDITING, session = session)
            } catch (cancellation: CancellationException) {
                if (state.value.stage == EditorStage.PREPARING) mutable.value = EditorState()
                throw cancellation
            } catch (error: Exception) {
                val code = (error as? OpticException)?.code ?: OpticErrorCode.UNREADABLE_INPUT
                pendingOpenError = PendingOpenError(EditorOpenFailure(code), uri)
                mutable.value = EditorState(EditorStage.FAILED, inputError = code)
            } finally {
                pictureChoice = null
            }
        }
    }

    /** Asks which picture of a file with several to open; null cancels the preparation. */
    internal suspend fun choosePicture(pictures: CodecPictures): Int {
        val choice = CompletableDeferred<Int?>()
        pictureChoice = choice
        mutable.update { it.copy(pictures = pictures) }
        try {
            return choice.await() ?: throw CancellationException("No picture chosen")
        } finally {
            pictureChoice = null
            mutable.update { it.copy(pictures = null) }
        }
    }

    fun selectPicture(index: Int?) {
        pictureChoice?.complete(index)
    }

    fun cancelPreparation() {
        if (state.value.stage != EditorStage.PREPARING) return
        pictureChoice?.complete(null)
        work?.cancel()
        mutable.value = EditorState()
    }

    fun dismissInputError() {
        pendingOpenError = null
        if (state.value.stage == EditorStage.FAILED) mutable.value = EditorState()
    }

    /** Reports the open failure whose dialog is on screen, once. */
    fun inputErrorShown() {
        val pending = pendingOpenError ?: return
        pendingOpenError = null
        val uri = pending.uri
        if (uri == null) {
            reportEditorOpenErrorShown(pending.failure)
        } else {
            scope.launch(block = EditorControllerOpenErrorReport(pending, this, uri))
        }
    }

    fun foreground() {
        visible = true
        videoExport?.setForeground(true)
    }

    fun background() {
        visible = false
        videoExport?.setForeground(false)
    }

    fun closeEditor() {
        val current = state.value
        work?.cancel()
        current.session?.close()
        mutable.value = EditorState()
    }

    /** The editor's share button: asks where to share. */
    fun requestShare() {
        val current = state.value
        if (current.stage != EditorStage.EDITING || current.session == null || work?.isActive == true) return
        mutable.value = EditorState(EditorStage.CHOOSING_SHARE, session = current.session)
    }

    fun cancelDestination() {
        val session = state.value.session ?: return
        partDestination = null
        mutable.value = EditorState(EditorStage.EDITING, session = session)
    }

    fun shareTo(destination: ShareDestination) {
        val session = state.value.session ?: return
        if (state.value.stage != EditorStage.CHOOSING_SHARE) return
        val asset = session.media.asset
        if (destination == ShareDestination.SNAPCHAT && asset.kind == MediaKind.VIDEO) {
            // Snapchat takes at most five minutes: a longer video is shared in parts.
            val parts = try {
                SnapchatVideoParts.forRange(session.trimRange())
            } catch (_: OpticException) {
                mutable.value = EditorState(EditorStage.EDITING, session = session, shareFailure = ShareFailure.MEDIA_LIMITS)
                return
            }
            if (parts != null) {
                partDestination = destination
                mutable.value = EditorState(EditorStage.CHOOSING_PART, session = session, parts = parts)
                return
            }
        }
        render(session, destination, options(destination), null)
    }

    fun sharePart(index: Int) {
        val current = state.value
        val session = current.session ?: return
        val parts = current.parts ?: return
        val destination = partDestination ?: ShareDestination.SNAPCHAT
        partDestination = null
        render(session, destination, options(destination), parts.range(index))
    }

    /** Back to the editor, to cut the video down by hand with its trim tool. */
    fun trimManually() {
        val session = state.value.session ?: return
        partDestination = null
        mutable.value = EditorState(EditorStage.EDITING, session = session)
    }

    fun cancelStagingShare() {
        if (state.value.stage == EditorStage.STAGING_SHARE) work?.cancel()
    }

    /** The share was handed on (or given up): the editor closes. */
    fun dismissShare() {
        if (state.value.stage != EditorStage.SHARING) return
        mutable.value = EditorState()
    }

    fun clearSharingError() {
        mutable.update {
            it.copy(shareFailure = null, exportError = null, retryDestination = null, exportRange = null)
        }
    }

    fun dismissExportError() {
        mutable.update { it.copy(exportError = null, retryDestination = null, exportRange = null) }
    }

    /** Renders the failed share again. */
    fun retryRender() {
        val current = state.value
        val session = current.session ?: return
        val destination = current.retryDestination ?: return
        render(session, destination, options(destination), current.exportRange)
    }

    /** Renders the failed share again at a smaller size, for an output size the device cannot encode. */
    fun reviewForSmallerExport() {
        val current = state.value
        val session = current.session ?: return
        val destination = current.retryDestination ?: return
        val edge = options(destination).maxVideoEdge
        smallerVideoEdge = if (edge > SMALLER_VIDEO_EDGE) SMALLER_VIDEO_EDGE else edge * 2 / 3
        render(session, destination, options(destination), current.exportRange)
    }

    private fun options(destination: ShareDestination): ExportOptions =
        OVFEditorConfiguration.shareOptions(destination).let { options ->
            smallerVideoEdge?.let { options.copy(maxVideoEdge = it) } ?: options
        }

    private fun render(session: EditorSession, destination: ShareDestination, options: ExportOptions, range: TrimRange?) {
        if (work?.isActive == true) return
        mutable.value = EditorState(EditorStage.EDITING, session = session)
        work = scope.launch(block = EditorControllerShareExport(session, this, destination, options, range))
    }

    /** Renders the session for [destination]; a Snapchat render must fit Snapchat's limits. */
    internal suspend fun exportForShare(
        session: EditorSession,
        destination: ShareDestination,
        options: ExportOptions,
        range: TrimRange?,
    ): MediaAsset {
        // A part of a long video is exported as the session's trim.
        if (range != null) {
            session.updateTrim(TrimState(range.startMillis, range.endMillis))
            session.applyTool()
        }
        val output = session.export(options)
        if (destination == ShareDestination.SNAPCHAT &&
            !withContext(Dispatchers.IO, EditorControllerSnapchatSizeCheck(output))
        ) {
            output.close()
            throw ShareLimitExceeded()
        }
        return output
    }

    private companion object {
        const val SMALLER_VIDEO_EDGE = 1920
    }
}

/** The kept part of the session's video. */
private fun EditorSession.trimRange(): TrimRange =
    state.value.snapshot.committed.trim.range(media.asset.durationMillis)
