/*
 * Holds the library page's state in an AndroidViewModel and runs the operations started from it.
 * Library, operation, preview, interruption and pending-export state sit in private
 * MutableStateFlows that are exposed read-only and changed with copy, so observers always get
 * whole snapshots. Page reads go through the paging mutex so a full reload and an appended page
 * never interleave. Long operations go through start, which admits one at a time and keeps its Job
 * so cancelOperation and selectSharePicture can stop it. Picture and video-part choices suspend on
 * CompletableDeferreds that the UI callbacks complete. A save to the device is parked in
 * requestedExport until exportPermissionResult reports the permission.
 */
package com.selbelio.OVFEditor.media

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.alnonix.fetchengine.FetchConfiguration
import com.alnonix.fetchengine.FetchEngine
import com.alnonix.fetchengine.FetchSelection
import com.alnonix.fetchengine.android.AndroidFetchEngine
import com.alnonix.opticengine.codecs.CodecPictures
import com.alnonix.opticengine.core.EditorTool
import com.selbelio.OVFEditor.editor.EditorController
import com.selbelio.OVFEditor.editor.EditorVideoExportService
import com.selbelio.OVFEditor.library.AppStorage
import com.selbelio.OVFEditor.library.LibraryEntry
import com.selbelio.OVFEditor.library.LibraryException
import com.selbelio.OVFEditor.library.LibraryFailure
import com.selbelio.OVFEditor.library.LibraryFile
import com.selbelio.OVFEditor.library.LibrarySelection
import com.selbelio.OVFEditor.library.LibraryStore
import com.selbelio.OVFEditor.library.LibraryTransfers
import com.selbelio.OVFEditor.library.SharedMedia
import com.selbelio.OVFEditor.save.SaveController
import com.selbelio.OVFEditor.services.OVFAnalytics
import com.selbelio.OVFEditor.services.PreparedShare
import com.selbelio.OVFEditor.services.ShareDestination
import com.selbelio.OVFEditor.services.SnapchatSharing
import com.selbelio.OVFEditor.services.SnapchatVideoParts
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Passed to AndroidFetchEngine by engine(), which builds the single fetch engine of this model
 * with it.
 */
internal val saveFetchConfiguration = FetchConfiguration(
    100,
    1,
)

/**
 * The app's model: the library and its page, the viewer, the library's operations (import,
 * share, save to the device, delete, rename), and the save and editor controllers.
 */
class MediaWorkspace(application: Application) : AndroidViewModel(application) {
    // Declared before transfers and save because property initializers run in order and both of
    // them take the store.
    val store = LibraryStore(application)
    val transfers = LibraryTransfers(application, store, MediaWorkspaceSharePictureChoice(this))
    val editor = EditorController(application, viewModelScope)
    // The editor and save controllers get viewModelScope, so their coroutines end when the model
    // is cleared.
    val save = SaveController(viewModelScope, MediaWorkspaceEngineProvider(this), store)

    // Changed only through update with copy, so concurrent coroutines keep each other's fields.
    internal val mutableLibrary = MutableStateFlow(LibraryState())
    val library: StateFlow<LibraryState> = mutableLibrary.asStateFlow()
    internal val mutableOperation = MutableStateFlow(OperationState())
    val operation: StateFlow<OperationState> = mutableOperation.asStateFlow()
    private val mutablePreview = MutableStateFlow<MediaPreview?>(null)
    val preview: StateFlow<MediaPreview?> = mutablePreview.asStateFlow()
    private val mutableInterrupted = MutableStateFlow(false)
    val interrupted: StateFlow<Boolean> = mutableInterrupted.asStateFlow()
    private val mutableRequestedExport = MutableStateFlow<LibrarySelection?>(null)
    /** A save to the device waiting for the storage permission. */
    val requestedExport: StateFlow<LibrarySelection?> = mutableRequestedExport.asStateFlow()

    /** The files of the last save to the device that are not written yet. */
    internal var galleryPending: List<String> = emptyList()
    // Set by export before the operation starts and read only by retryExport and canRetryExport.
    private var lastExport: LibrarySelection? = null

    /** Present while an operation, a save or editor work is busy; found at start, it was interrupted. */
    internal val interruption = File(application.filesDir, "interrupted")
    // Held while a shared video is being processed; the setter of shareForeground forwards the
    // foreground state to it, and onCleared closes it.
    internal var shareVideoLease: EditorVideoExportService.Lease? = null
    internal var visible = true

    /** Whether the app is in the foreground, for the share's video lease. */
    var shareForeground: Boolean
        get() = visible
        set(value) {
            // The value is stored even when no lease exists, so a lease made later can read the
            // current state through visible.
            visible = value
            shareVideoLease?.setForeground(value)
        }

    /** The page that library operations are started from, for analytics. */
    var contentOrigin = OVFAnalytics.Source.LIBRARY

    // Both parts are needed: pending files alone are not enough, because retryExport needs the
    // selection they came from.
    val canRetryExport: Boolean
        get() = galleryPending.isNotEmpty() && lastExport != null

    // The Job of the running operation from start; it stays set after finishing, which is why
    // start also checks isActive.
    private var work: Job? = null
    // Serializes refreshNow and nextPage so a page is never appended to a list that is being
    // reloaded.
    private val paging = Mutex()
    // Makes the check and creation in engine() atomic, so concurrent callers share one engine.
    private val engineLock = Mutex()
    private var fetchEngine: FetchEngine? = null
    // Present only while choosePictureForShare waits; cancelOperation and selectSharePicture
    // complete it.
    private var pictureChoice: CompletableDeferred<Int?>? = null
    private var partChoice: CompletableDeferred<Int?>? = null

    /** Thrown from a video part choice when the user trims the video by hand instead. */
    class ManualShareTrim(val file: LibraryFile) : Exception()

    // Startup work: set up the host cache on the IO dispatcher, read the marker, start watching
    // busy state and store changes, then load the first page.
    init {
        viewModelScope.launch(Dispatchers.IO, block = MediaWorkspaceHostCacheSetup(application))
        viewModelScope.launch {
            // The marker left by the previous run is read before the busy-state collector starts
            // in the same coroutine, so the collector cannot change the file before it is read.
            mutableInterrupted.value = withContext(Dispatchers.IO) { interruption.exists() }
            combine(save.state, operation, editor.state, MediaWorkspaceBusyCheck())
                .distinctUntilChanged()
                .collect(MediaWorkspaceInterruptionMarkerWrite(this@MediaWorkspace))
        }
        /**
         * The first emission of store.changes is dropped; the initial load comes from refresh() on
         * the next line.
         */
        viewModelScope.launch { store.changes.drop(1).collect(MediaWorkspaceStoreChangeRefresh(this@MediaWorkspace)) }
        refresh()
    }

    /** The fetch engine, made on first use. */
    suspend fun engine(): FetchEngine = engineLock.withLock {
        // Runs under engineLock, so only the first caller builds the engine and the rest get the
        // stored one.
        fetchEngine ?: AndroidFetchEngine(getApplication(), saveFetchConfiguration).also { fetchEngine = it }
    }

    fun refresh() {
        // Fire and forget; callers that must wait for the result use refreshNow.
        viewModelScope.launch { refreshNow() }
    }

    /** Reads again as many entries as are loaded, the open group and the selection's size. */
    suspend fun refreshNow() = paging.withLock {
        mutableLibrary.update { it.copy(loading = true, error = null) }
        try {
            // Reloads at least as many entries as were shown so the list does not shrink under the
            // user; at least 1 so an empty list still reads the first page. If pages held 20 and
            // 45 entries were loaded, the loop reads 20, 40 and 60 entries, then stops.
            val wanted = max(1, library.value.entries.size)
            var page = store.entries()
            val entries = page.entries.toMutableList()
            while (page.hasMore && entries.size < wanted) {
                // The last loaded entry is the cursor for the following page.
                page = store.entries(entries.last())
                entries += page.entries
            }
            // The open group is read again by id; when its entry is gone it becomes null and
            // members becomes empty, which closes the group page.
            val group = library.value.group?.let { store.entry(it.id) }
            val members = group?.let { store.files(it.id) }.orEmpty()
            val counts = store.counts()
            val current = library.value
            // The selected file count is recomputed only in select mode; otherwise it is reset to
            // 0.
            val selected = if (current.selecting) store.selectedCount(current.selection) else 0L
            mutableLibrary.update {
                it.copy(
                    loading = false,
                    entries = entries,
                    hasMore = page.hasMore,
                    counts = counts,
                    group = group,
                    members = members,
                    selectedFiles = selected,
                )
            }
        } catch (e: CancellationException) {
            // Clears the loading flag and rethrows so cancellation still reaches the coroutine.
            mutableLibrary.update { it.copy(loading = false) }
            throw e
        } catch (e: Exception) {
            // Any other failure leaves the entries as they were and is shown through error.
            mutableLibrary.update { it.copy(loading = false, error = SaveController.safeError(e)) }
        }
    }

    fun nextPage() {
        val current = library.value
        // A cheap check before launching; it is repeated inside the lock because the state may
        // change before the lock is taken.
        if (current.loading || !current.hasMore || current.error != null) return
        viewModelScope.launch {
            paging.withLock {
                val last = library.value.entries.lastOrNull() ?: return@withLock
                if (!library.value.hasMore) return@withLock
                mutableLibrary.update { it.copy(loading = true) }
                try {
                    val page = store.entries(last)
                    mutableLibrary.update {
                        // Appends to the entries in the state, not to a copy taken before the
                        // read.
                        it.copy(loading = false, entries = it.entries + page.entries, hasMore = page.hasMore)
                    }
                } catch (e: CancellationException) {
                    mutableLibrary.update { it.copy(loading = false) }
                    throw e
                } catch (e: Exception) {
                    mutableLibrary.update { it.copy(loading = false, error = SaveController.safeError(e)) }
                }
            }
        }
    }

    /** Closes the open group, else ends select mode; false when there was neither. */
    fun back(): Boolean {
        val current = library.value
        return when {
            // A group page is closed before select mode is left, so one back press undoes one
            // level.
            current.group != null -> {
                mutableLibrary.update { it.copy(group = null, members = emptyList()) }
                true
            }
            current.selecting -> {
                toggleSelecting()
                true
            }
            else -> false
        }
    }

    /** Opens a group's page, or a single file in the viewer. */
    fun open(entry: LibraryEntry) {
        // Entries with one file skip the group page and open straight in the viewer.
        if (entry.count == 1) {
            previewFile(entry.cover)
            return
        }
        viewModelScope.launch {
            try {
                val members = store.files(entry.id)
                // Opening a group leaves select mode and clears the selection and its count.
                mutableLibrary.update { it.copy(group = entry, members = members, selecting = false, selection = LibrarySelection(), selectedFiles = 0L) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                showError(e)
            }
        }
    }

    // Selects the whole entry through its sequence number.
    fun selection(entry: LibraryEntry) = LibrarySelection(setOf(entry.sequence))

    /** The selection of one file of an entry. */
    private suspend fun selection(file: LibraryFile): LibrarySelection {
        // Throws MISSING_FILE when the file's entry no longer exists, so callers show an error
        // instead of acting on nothing.
        val entry = store.entry(file.entryId) ?: throw LibraryException(LibraryFailure.MISSING_FILE)
        return LibrarySelection(setOf(entry.sequence), memberIds = listOf(file.id))
    }

    fun toggleSelecting() {
        mutableLibrary.update { it.copy(selecting = !it.selecting, selection = LibrarySelection(), selectedFiles = 0L) }
    }

    fun toggle(entry: LibraryEntry) {
        mutableLibrary.update { state ->
            val selection = state.selection
            // With through set, the selection is a range minus excluded, so a contained entry is
            // excluded and any other one is taken out of excluded; otherwise the sequence is
            // toggled in ids.
            val changed = when {
                selection.through != null && selection.contains(entry.sequence) -> selection.copy(excluded = selection.excluded + entry.sequence)
                selection.through != null -> selection.copy(excluded = selection.excluded - entry.sequence)
                entry.sequence in selection.ids -> selection.copy(ids = selection.ids - entry.sequence)
                else -> selection.copy(ids = selection.ids + entry.sequence)
            }
            // Toggling any entry also turns select mode on.
            state.copy(selecting = true, selection = changed)
        }
        countSelection()
    }

    /** Selects every entry, or none when all are selected. */
    fun selectAll() {
        mutableLibrary.update { state ->
            val all = state.selection.through != null && state.selection.excluded.isEmpty()
            // Otherwise the range reaches the highest sequence among the loaded entries, or 0 when
            // none are loaded.
            state.copy(selection = if (all) LibrarySelection() else LibrarySelection(through = state.entries.maxOfOrNull { it.sequence } ?: 0L))
        }
        countSelection()
    }

    private fun countSelection() {
        // The selection is captured here so the count can be matched against it later.
        val selection = library.value.selection
        viewModelScope.launch {
            try {
                val count = store.selectedCount(selection)
                // The count is applied only if the selection has not changed meanwhile, so a slow
                // count for an older selection cannot overwrite a newer one.
                mutableLibrary.update { if (it.selection == selection) it.copy(selectedFiles = count) else it }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                showError(e)
            }
        }
    }

    /** Copies the picked files into the library as one entry. */
    fun import(uris: List<Uri>) {
        // An empty pick returns before start, so no busy state is shown.
        if (uris.isEmpty()) return
        start(MediaOperation.IMPORT, null) {
            val imports = withContext(Dispatchers.IO, MediaWorkspaceImportSources(uris, this))
            val added = store.add(imports, UUID.randomUUID().toString(), "", MediaWorkspaceImportProgress(this), MediaWorkspaceImportCommitting(this))
            // The number of files added is published through imported in the library state.
            mutableLibrary.update { it.copy(imported = added.count) }
        }
    }

    /** Runs a library operation; one runs at a time. */
    private fun start(kind: MediaOperation, action: OVFAnalytics.Action?, destination: ShareDestination? = null, block: suspend () -> Unit) {
        // A request made while busy is dropped, not queued.
        if (operation.value.busy || work?.isActive == true) return
        // Busy is set before the launch so a second call in the same frame is already refused.
        mutableOperation.value = OperationState(busy = true, kind = kind, destination = destination)
        work = viewModelScope.launch(block = MediaWorkspaceOperationRun(block, kind, this, action))
    }

    /** Reports an operation that stopped before it finished. */
    internal fun startStopped(action: OVFAnalytics.Action?, cancelled: Boolean) {
        // Operations started without an analytics action are not logged.
        action ?: return
        OVFAnalytics.log(
            OVFAnalytics.Event.LIBRARY_OPERATION,
            if (cancelled) OVFAnalytics.Outcome.CANCELLED else OVFAnalytics.Outcome.FAILED,
            action = action,
        )
    }

    fun cancelOperation() {
        // Completing the pending choices with null makes the waiting coroutines throw
        // CancellationException.
        pictureChoice?.complete(null)
        partChoice?.complete(null)
        // While busy, the operation is cancelled; otherwise the shown state, such as an error, is
        // cleared.
        if (operation.value.busy) work?.cancel() else clearOperation()
    }

    fun clearOperation() {
        // Does nothing while busy, so a running operation's state is never wiped.
        if (operation.value.busy) return
        mutableOperation.value = OperationState()
    }

    fun showError(error: Throwable) {
        // Errors raised while an operation runs are dropped so its progress state stays shown.
        if (operation.value.busy) return
        mutableOperation.value = OperationState(error = if (error is Exception) SaveController.safeError(error) else error)
    }

    /** Asks where to share the selection. */
    fun share(selection: LibrarySelection) {
        if (operation.value.busy) return
        mutableOperation.value = OperationState(choosingShare = selection)
    }

    fun share(file: LibraryFile) {
        viewModelScope.launch {
            try {
                share(selection(file))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                showError(e)
            }
        }
    }

    /** The share destination was chosen (null: the choice was dismissed). */
    fun chooseShare(destination: ShareDestination?) {
        // Acts only when a share choice is pending.
        val selection = operation.value.choosingShare ?: return
        if (destination == null) {
            clearOperation()
            return
        }
        // The Snapchat checks run before any work starts; a failure is shown in place of the
        // operation.
        val failure = MediaWorkspaceSnapchatPreflight(SnapchatSharing)(getApplication(), destination)
        if (failure != null) {
            mutableOperation.value = OperationState(shareFailure = failure)
            return
        }
        mutableOperation.value = OperationState()
        // The origin is read now, because contentOrigin may change before the share finishes.
        val source = contentOrigin
        start(MediaOperation.SHARE, null, destination) {
            val media = prepareShareMedia(selection, destination)
            mutableOperation.update { state ->
                state.copy(shared = PreparedShare(media, destination).also { it.analyticsSource = source })
            }
        }
    }

    /** Copies the selection into a share folder; videos keep the export service running meanwhile. */
    private suspend fun prepareShareMedia(selection: LibrarySelection, destination: ShareDestination): SharedMedia {
        // The Job of the running share, handed to the lease update.
        val job = currentCoroutineContext().job
        val processing: suspend (Boolean) -> Unit = { coroutineScope(MediaWorkspaceShareVideoLeaseUpdate(it, this, job)) }
        try {
            return transfers.share(selection, destination, MediaWorkspaceShareVideoPartChoice(this), processing) { fraction ->
                mutableOperation.update { it.copy(videoEncodingFraction = fraction) }
            }
        } finally {
            // processing(false) runs under NonCancellable so it still happens after a cancelled or
            // failed share.
            withContext(NonCancellable) { processing(false) }
        }
    }

    /** Asks which picture of a file with several to share. */
    internal suspend fun choosePictureForShare(pictures: CodecPictures): Int {
        // Published before the UI is told to ask, so a callback made straight away finds the
        // deferred.
        val choice = CompletableDeferred<Int?>()
        pictureChoice = choice
        mutableOperation.update { it.copy(pictures = pictures) }
        try {
            // A null choice ends the share as cancelled.
            return choice.await() ?: throw CancellationException("No picture chosen")
        } finally {
            // Cleared on every exit so later callbacks cannot complete a stale choice.
            pictureChoice = null
            mutableOperation.update { it.copy(pictures = null) }
        }
    }

    fun selectSharePicture(index: Int?) {
        pictureChoice?.complete(index)
        // Dismissing the picture choice also cancels the whole share.
        if (index == null) work?.cancel()
    }

    /** Asks which part of a video too long for Snapchat to share; throws [ManualShareTrim] to trim by hand. */
    internal suspend fun chooseVideoPart(file: LibraryFile, parts: SnapchatVideoParts): Int {
        val choice = CompletableDeferred<Int?>()
        partChoice = choice
        mutableOperation.update { it.copy(videoParts = parts) }
        try {
            return when (val index = choice.await()) {
                null -> throw CancellationException("No part chosen")
                // The sentinel sent by trimShareManually, apart from any real part index.
                MANUAL_TRIM -> throw ManualShareTrim(file)
                else -> index
            }
        } finally {
            // Cleared on every exit, as for the picture choice.
            partChoice = null
            mutableOperation.update { it.copy(videoParts = null) }
        }
    }

    fun selectSharePart(index: Int) {
        partChoice?.complete(index)
    }

    fun trimShareManually() {
        partChoice?.complete(MANUAL_TRIM)
    }

    /** The share was handed on, or given up. */
    fun sharedHandled() {
        clearOperation()
    }

    /** Opens a library file in the editor, at [tool] when given. */
    fun edit(file: LibraryFile, tool: EditorTool? = null) {
        // The copy is made lazily by the editor, through previewCopy.
        editor.editSaved({ previewCopy(file) }, tool)
    }

    /** Saves the selection to the device, once the storage permission is settled. */
    fun requestExport(selection: LibrarySelection) {
        if (operation.value.busy) return
        mutableRequestedExport.value = selection
    }

    fun exportFileWithPermissionRequest(file: LibraryFile) {
        viewModelScope.launch {
            try {
                requestExport(selection(file))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                showError(e)
            }
        }
    }

    fun exportPermissionResult(granted: Boolean) {
        val selection = mutableRequestedExport.value ?: return
        // Cleared first so a repeated result is ignored.
        mutableRequestedExport.value = null
        if (granted) {
            export(selection, false)
        } else {
            // A refused permission is shown as an export error without starting work.
            mutableOperation.value = OperationState(kind = MediaOperation.EXPORT, error = LibraryException(LibraryFailure.PERMISSION))
        }
    }

    /** Saves again the files that the last save to the device did not write. */
    fun retryExport() {
        val selection = lastExport ?: return
        // Nothing is retried when every file was written or an operation is running.
        if (galleryPending.isEmpty() || operation.value.busy) return
        export(selection, true)
    }

    private fun export(selection: LibrarySelection, retry: Boolean) {
        lastExport = selection
        start(MediaOperation.EXPORT, OVFAnalytics.Action.DEVICE_SAVE, block = MediaWorkspaceGalleryExport(retry, this, selection))
    }

    fun delete(selection: LibrarySelection) {
        start(MediaOperation.DELETE, OVFAnalytics.Action.DELETE) {
            // Deleted files may be open in the viewer, so it is closed.
            store.delete(selection)
            mutablePreview.value = null
            // The selection is cleared because the selected entries are gone.
            mutableLibrary.update { it.copy(selecting = false, selection = LibrarySelection(), selectedFiles = 0L) }
        }
    }

    /** Renames the entry; throws when it could not. */
    suspend fun rename(entry: LibraryEntry, title: String) {
        try {
            store.rename(entry, title)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // The failure is logged, then rethrown to the caller.
            startStopped(OVFAnalytics.Action.RENAME, cancelled = false)
            throw e
        }
        OVFAnalytics.log(OVFAnalytics.Event.LIBRARY_OPERATION, OVFAnalytics.Outcome.SUCCEEDED, action = OVFAnalytics.Action.RENAME)
        // Publishes that a rename happened.
        mutableLibrary.update { it.copy(lastChange = MediaOperation.RENAME) }
    }

    // Wraps rename as a Result; cancellation is still thrown.
    suspend fun renameEntry(entry: LibraryEntry, title: String): Result<Unit> = try {
        rename(entry, title)
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(SaveController.safeError(e))
    }

    /** Shows the files of [file]'s entry in the viewer, at [file]. */
    fun previewFile(file: LibraryFile, fromSave: Boolean = false) {
        viewModelScope.launch {
            try {
                val files = store.files(file.entryId)
                if (files.isEmpty()) throw LibraryException(LibraryFailure.MISSING_FILE)
                // indexOfFirst gives -1 when the file is not among the entry's files, so the
                // viewer then starts at the first one.
                mutablePreview.value = MediaPreview(max(0, files.indexOfFirst { it.id == file.id }), files, null, fromSave)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                showError(e)
            }
        }
    }

    /** Shows one item of the link being saved in the viewer. */
    fun previewRemote(selection: FetchSelection) {
        // A remote item is shown without library files, for a link being saved.
        mutablePreview.value = MediaPreview(remote = selection, fromSave = true)
    }

    /** A copy of [file] for the viewer or the editor; give it back with [AppStorage.releasePreview]. */
    suspend fun previewCopy(file: LibraryFile): File {
        // The copy file is requested before the copy so it can be released on any failure.
        val result = AppStorage.previewFile(getApplication(), file.extension)
        try {
            store.forSelected(selection(file), MediaWorkspacePreviewFileCopy(result))
            // MISSING_FILE when nothing was written to the copy.
            if (!result.isFile) throw LibraryException(LibraryFailure.MISSING_FILE)
            return result
        } catch (e: Throwable) {
            // Catches Throwable so the copy is released on cancellation too, then rethrows.
            AppStorage.releasePreview(result)
            throw e
        }
    }

    fun viewed(index: Int) {
        // Does nothing when no preview is open.
        mutablePreview.update { it?.copy(index = index) }
    }

    fun closePreview() {
        mutablePreview.value = null
    }

    fun dismissInterrupted() {
        mutableInterrupted.value = false
    }

    override fun onCleared() {
        // Closes the share's video lease when the model is cleared.
        shareVideoLease?.close()
        shareVideoLease = null
    }

    private companion object {
        /**
         * Part choices are indices from 0 upward, so -1 cannot clash with one.
         */
        const val MANUAL_TRIM = -1
    }
}
