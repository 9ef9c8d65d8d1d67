/*
 * Keeps one editing session's state in a single MutableStateFlow and changes it only through
 * update, so each change replaces an immutable State by compare-and-set. Update methods open a
 * tool and build a pending edit on top of the committed one; applyTool or switching tools commits
 * it onto the undo history, and cancelTool drops it. export claims the exporting flag, which
 * blocks edits, undo and redo until it ends, and renders only committed edits. close marks the
 * state closed and cancels the scope TimelinePreview loads in; during an export, releasing the
 * media is left to export's finally block.
 */
package com.alnonix.opticengine.android

import android.graphics.Bitmap
import com.alnonix.opticengine.core.AdjustTool
import com.alnonix.opticengine.core.AudioState
import com.alnonix.opticengine.core.EditorTool
import com.alnonix.opticengine.core.ExportOptions
import com.alnonix.opticengine.core.FilterDefinition
import com.alnonix.opticengine.core.FilterState
import com.alnonix.opticengine.core.FocusState
import com.alnonix.opticengine.core.MediaEditSnapshot
import com.alnonix.opticengine.core.MediaEdits
import com.alnonix.opticengine.core.MediaKind
import com.alnonix.opticengine.core.OpticConfiguration
import com.alnonix.opticengine.core.OpticErrorCode
import com.alnonix.opticengine.core.OpticException
import com.alnonix.opticengine.core.TransformState
import com.alnonix.opticengine.core.TrimState
import java.io.Closeable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Hears when the user opens a tool and leaves it, applied ([confirmed]) or cancelled. */
interface EditorSessionListener {
    /**
     * Called after the state change is stored, when a tool opens with no other tool open.
     */
    fun onToolEntered(tool: EditorTool)
    /**
     * confirmed is true for applyTool and for a tool left by opening another one, false for
     * cancelTool.
     */
    fun onToolExited(tool: EditorTool, confirmed: Boolean)
}

/**
 * One editing session of a [media]: the edit history ([state]), previews of the edits, timeline
 * thumbnails of a video and the export. An update opens its tool with a pending edit;
 * [applyTool] commits it (undoable), [cancelTool] drops it.
 */
class EditorSession(
    private val engine: OpticEngine,
    val media: PreparedMedia,
    configuration: OpticConfiguration = OpticConfiguration(),
    private val listener: EditorSessionListener? = null,
) : Closeable {
    /** The configuration as it was when the session began. */
    val configuration: OpticConfiguration = configuration.frozen()

    /**
     * The whole observable state, replaced as a unit, so readers see the snapshot and the export
     * flags together.
     */
    data class State(
        val snapshot: MediaEditSnapshot = MediaEditSnapshot(),
        val exporting: Boolean = false,
        /** Progress of the running export (0..1), null while unknown. */
        val exportProgress: Float? = null,
        val closed: Boolean = false,
    )

    /**
     * The only store of session state; every change goes through update, so concurrent callers
     * retry instead of overwriting each other.
     */
    private val mutable = MutableStateFlow(State())
    val state: StateFlow<State> = mutable.asStateFlow()

    /**
     * SupervisorJob keeps one failed child from cancelling the rest; close cancels the whole
     * scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Shares the session scope, so close also stops its loading.
     */
    val timelinePreview = TimelinePreview(engine, media, scope)

    /**
     * Applies change to the pending edit, or to the committed edits when nothing is pending, so
     * repeated updates of one tool build on each other. The return inside update leaves edit
     * without any change while the session is closed or exporting.
     */
    private fun edit(tool: EditorTool, change: (MediaEdits) -> MediaEdits) {
        // The flags are set inside update but read after it: the lambda may run more than once on
        // contention, so each run resets them, and the listener is called only once the state is
        // stored.
        var entered = false
        var exited: EditorTool? = null
        mutable.update { current ->
            if (current.closed || current.exporting) return
            var snapshot = current.snapshot
            entered = false
            exited = null
            // Switching to another tool first commits the open one, which the listener hears as
            // confirmed.
            if (snapshot.activeTool != null && snapshot.activeTool != tool) {
                exited = snapshot.activeTool
                snapshot = committed(snapshot)
            }
            // Entered is reported whenever no tool is open at this point, including right after
            // the commit above.
            if (snapshot.activeTool == null) entered = true
            val base = snapshot.pending ?: snapshot.committed
            current.copy(snapshot = snapshot.copy(pending = change(base), activeTool = tool))
        }
        exited?.let { listener?.onToolExited(it, true) }
        if (entered) listener?.onToolEntered(tool)
    }

    /**
     * Turns the pending edit into the committed one. An unchanged pending edit closes the tool
     * without a history entry; otherwise the old committed edits go onto undo, keeping only the
     * last 1,000, and redo is cleared.
     */
    private fun committed(snapshot: MediaEditSnapshot): MediaEditSnapshot {
        val pending = snapshot.pending ?: return snapshot
        if (pending == snapshot.committed) return snapshot.copy(pending = null, activeTool = null)
        return snapshot.copy(
            committed = pending,
            pending = null,
            activeTool = null,
            undo = (snapshot.undo + snapshot.committed).takeLast(1_000),
            redo = emptyList(),
        )
    }

    /**
     * Each update opens its own tool, e.g. updateFilter while ADJUST is open commits the
     * adjustments first.
     */
    fun updateTransform(transform: TransformState) = edit(EditorTool.TRANSFORM) { it.copy(transform = transform) }
    fun updateTrim(trim: TrimState) = edit(EditorTool.TRIM) { it.copy(trim = trim) }
    fun updateFilter(filter: FilterState) = edit(EditorTool.FILTERS) { it.copy(filter = filter) }
    /**
     * Changes one tool's value in the pending adjustments and keeps the others.
     */
    fun updateAdjustment(tool: AdjustTool, value: Float) =
        edit(EditorTool.ADJUST) { it.copy(adjustments = it.adjustments.with(tool, value)) }
    /**
     * Replaces all adjustments with defaults as a pending edit, which applyTool commits and
     * cancelTool discards.
     */
    fun resetAdjustments() = edit(EditorTool.ADJUST) { it.copy(adjustments = com.alnonix.opticengine.core.Adjustments()) }
    fun updateFocus(focus: FocusState) = edit(EditorTool.FOCUS) { it.copy(focus = focus) }
    fun updateAudio(audio: AudioState) {
        // Audio changes are ignored for anything but video.
        if (media.asset.kind != MediaKind.VIDEO) return
        edit(EditorTool.AUDIO) { it.copy(audio = audio) }
    }

    /** Commits the open tool's edit. */
    fun applyTool() = leaveTool(true)

    /** Drops the open tool's edit. */
    fun cancelTool() = leaveTool(false)

    /**
     * Closes whatever tool is open; the listener is told only if one was.
     */
    private fun leaveTool(confirmed: Boolean) {
        var tool: EditorTool? = null
        mutable.update { current ->
            tool = current.snapshot.activeTool
            val snapshot = current.snapshot
            // Cancelling discards pending and leaves committed and the history untouched.
            current.copy(snapshot = if (confirmed) committed(snapshot) else snapshot.copy(pending = null, activeTool = null))
        }
        tool?.let { listener?.onToolExited(it, confirmed) }
    }

    /**
     * The return inside update leaves the history unchanged when nothing can be undone or an
     * export is running.
     */
    fun undo() = mutable.update { current ->
        val snapshot = current.snapshot
        if (!snapshot.canUndo || current.exporting) return
        // The last undo entry becomes committed, and the current committed edits move onto redo.
        current.copy(snapshot = snapshot.copy(committed = snapshot.undo.last(), undo = snapshot.undo.dropLast(1), redo = snapshot.redo + snapshot.committed))
    }

    fun redo() = mutable.update { current ->
        val snapshot = current.snapshot
        if (!snapshot.canRedo || current.exporting) return
        // Mirror of undo: the last redo entry becomes committed, and the current one goes back
        // onto undo.
        current.copy(snapshot = snapshot.copy(committed = snapshot.redo.last(), redo = snapshot.redo.dropLast(1), undo = snapshot.undo + snapshot.committed))
    }

    /** Writes the committed edits with [options]; the caller owns the asset. */
    suspend fun export(options: ExportOptions): MediaAsset {
        // Edits and the exporting flag are claimed in one update, so two concurrent exports cannot
        // both pass the BUSY check; a throw inside the lambda leaves the state unchanged.
        var edits: MediaEdits? = null
        mutable.update { current ->
            if (current.closed) throw OpticException(OpticErrorCode.CLOSED)
            if (current.exporting) throw OpticException(OpticErrorCode.BUSY)
            // Only committed edits are exported; the pending edit of an open tool is left out.
            edits = current.snapshot.committed
            current.copy(exporting = true, exportProgress = null)
        }
        // Frame loading stops before the export starts.
        timelinePreview.cancelLoading()
        try {
            // update returns only after the lambda has set edits, so checkNotNull holds; progress
            // is written into state as it arrives.
            return engine.export(media, checkNotNull(edits), options) { progress ->
                mutable.update { it.copy(exportProgress = progress) }
            }
        } finally {
            // Runs on success, failure and cancellation: clears the flags and, if close came
            // during the export, releases the media that close left open.
            var release = false
            mutable.update { release = it.closed; it.copy(exporting = false, exportProgress = null) }
            if (release) media.close()
        }
    }

    /** The preview bitmap with the looks of [edits] (geometry is drawn by the view). */
    suspend fun renderPreview(edits: MediaEdits): Bitmap {
        // Fails at once on a closed session; the render itself runs on the Default dispatcher.
        if (state.value.closed) throw OpticException(OpticErrorCode.CLOSED)
        return withContext(Dispatchers.Default) {
            try {
                BitmapRenderer.render(media.preview, edits, true)
            } catch (error: OutOfMemoryError) {
                // Running out of memory on a large preview surfaces as MEDIA_TOO_LARGE.
                throw OpticException(OpticErrorCode.MEDIA_TOO_LARGE, error)
            }
        }
    }

    /** A small picture of each filter over [source] with the [base] edits, by shader id. */
    suspend fun filterThumbnails(source: Bitmap, base: MediaEdits, filters: List<FilterDefinition>): Map<Int, Bitmap> =
        withContext(Dispatchers.Default) {
            // Runs the shared thumbnail routine with this renderer and the current coroutine's
            // job.
            filterThumbnails(BitmapRenderer, source, base, filters, coroutineContext.job)
        }

    /**
     * Only the first call acts; during an export the media stays open for export's finally block
     * to release.
     */
    override fun close() {
        var wasOpen = false
        var busy = false
        // wasOpen and busy are read in the same update that sets closed, so they match the stored
        // state.
        mutable.update { wasOpen = !it.closed; busy = it.exporting; it.copy(closed = true) }
        if (!wasOpen) return
        scope.cancel()
        if (!busy) media.close()
    }
}

/** Timeline thumbnails of a video, loaded in the background into [state]. */
class TimelinePreview internal constructor(
    private val engine: OpticEngine,
    private val media: PreparedMedia,
    private val scope: CoroutineScope,
) {
    /**
     * Frames, loading flag and error, changed through update so frame callbacks and cancellation
     * do not lose each other's changes.
     */
    private val mutable = MutableStateFlow(TimelinePreviewState())
    val state: StateFlow<TimelinePreviewState> = mutable.asStateFlow()
    /**
     * The running load job; load refuses to start another while it is active.
     */
    private var loading: Job? = null

    /** Starts loading [count] evenly spaced frames; frames already loaded for that count are kept. */
    fun load(count: Int) {
        // Does nothing for non-video media or while a load is running.
        if (media.asset.kind != MediaKind.VIDEO || loading?.isActive == true) return
        val current = mutable.value
        // Keeps loaded frames only when count matches, and a new count starts from all nulls; e.g.
        // count 10 with frames 0..4 loaded decodes only 5..9.
        val frames = if (current.frames.size == count) current.frames else List(count) { null }
        val missing = frames.indices.filter { frames[it] == null }
        if (missing.isEmpty()) return
        // Publishes the list and the loading flag before launching.
        mutable.value = TimelinePreviewState(frames, loading = true)
        loading = scope.launch {
            try {
                // Each decoded frame goes into a fresh copy of the current list at its index, so
                // collectors get a new list for every frame.
                decodePreviewFrames(engine.context, media, count, 160, missing) { index, frame ->
                    mutable.update { state -> state.copy(frames = state.frames.toMutableList().also { it[index] = frame }) }
                }
                mutable.update { it.copy(loading = false, error = null) }
            } catch (error: OpticException) {
                // A decode failure ends loading with its error code; frames loaded so far stay.
                mutable.update { it.copy(loading = false, error = error.code) }
            } catch (error: kotlinx.coroutines.CancellationException) {
                // Cancellation clears the flag and is rethrown so the coroutine still ends as
                // cancelled.
                mutable.update { it.copy(loading = false) }
                throw error
            }
        }
    }

    /**
     * Cancels and clears the job at once rather than waiting for the coroutine's catch, so loading
     * is false when this returns.
     */
    fun cancelLoading() {
        loading?.cancel()
        loading = null
        mutable.update { it.copy(loading = false) }
    }
}
