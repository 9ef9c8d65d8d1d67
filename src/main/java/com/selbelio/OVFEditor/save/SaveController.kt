/*
 * Drives a save flow in which a pasted link is resolved into a post, the user picks items and
 * variants, the picks are fetched as a resumable batch, and the downloaded files are committed to
 * the library store. All UI-visible state is one immutable SaveState held in a StateFlow and
 * replaced by copy, while the batch, its selections, the running job and the operation id are
 * private fields kept beside it. Work runs as one coroutine per resolve or save, launched in the
 * given scope. A failed or cancelled download keeps its batch so that a later save resumes it. Any
 * selection change or reset discards the batch.
 */
package com.selbelio.OVFEditor.save

import com.alnonix.fetchengine.BatchOutcome
import com.alnonix.fetchengine.BatchProgress
import com.alnonix.fetchengine.FetchBatch
import com.alnonix.fetchengine.FetchBatchFailure
import com.alnonix.fetchengine.FetchEngine
import com.alnonix.fetchengine.FetchErrorCode
import com.alnonix.fetchengine.FetchException
import com.alnonix.fetchengine.FetchLocalizedError
import com.alnonix.fetchengine.FetchMediaItem
import com.alnonix.fetchengine.FetchSelection
import com.selbelio.OVFEditor.library.LibraryException
import com.selbelio.OVFEditor.library.LibraryFailure
import com.selbelio.OVFEditor.library.LibraryImport
import com.selbelio.OVFEditor.library.LibraryStore
import com.selbelio.OVFEditor.services.OVFAnalytics

import java.util.UUID
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The engine provider is called at the start of every resolve and save job, so each job obtains
 * its engine inside the coroutine.
 */
class SaveController(
    private val scope: CoroutineScope,
    private val engine: suspend () -> FetchEngine,
    private val store: LibraryStore,
) {
    val thumbnailSession: String = UUID.randomUUID().toString()

    /**
     * The only writer of the state. Callers see it through the read-only state below.
     */
    private val mutable = MutableStateFlow(SaveState())
    val state: StateFlow<SaveState> = mutable.asStateFlow()

    /** The stable manifest snapshot retained for retry after partial progress. */
    private var selections: List<FetchSelection> = emptyList()

    /** The resumable Fetch batch that owns the stable selections and completed files. */
    private var batch: FetchBatch? = null

    /**
     * The latest launched job. reset refuses to run while it is active, and close joins it.
     */
    private var work: Job? = null
    /**
     * Passed to the store on every commit and renewed only by reset, so a commit repeated after a
     * storage failure reuses the same id.
     */
    private var operationId = UUID.randomUUID().toString()

    /**
     * Edits are ignored while busy or once a post is loaded; an accepted edit also clears the
     * previous error.
     */
    fun input(value: String) {
        mutable.update {
            if (it.busy || it.post != null) {
                it
            } else {
                it.copy(input = value, error = null)
            }
        }
    }

    /**
     * Reads the input from the state inside the job, not at call time. On success the selection
     * and default variants are rebuilt and generation is bumped.
     */
    fun resolve() {
        if (state.value.busy) {
            return
        }
        OVFAnalytics.log(OVFAnalytics.Event.LINK_RESOLVE, OVFAnalytics.Outcome.STARTED)
        mutable.update { it.copy(stage = SaveStage.RESOLVING, error = null, notice = null) }
        work = scope.launch {
            try {
                val sdk = engine()
                val current = state.value
                val post = sdk.resolve(current.input)
                // Stops a job cancelled during resolve from publishing READY; the thrown
                // CancellationException goes to the handler below.
                ensureActive()
                OVFAnalytics.log(
                    OVFAnalytics.Event.LINK_RESOLVE,
                    OVFAnalytics.Outcome.SUCCEEDED,
                    itemCount = post.items.size,
                )
                // An unverified requested id selects nothing, a verified one selects just that
                // item, and otherwise every item is selected; a post of items a and b with no
                // requested id gives {a, b}.
                val requested =
                    if (post.unverifiedRequestedItemId != null) {
                        emptySet()
                    } else {
                        post.requestedItemId?.let { setOf(it) }
                            ?: post.items.map(FetchMediaItem::id).toSet()
                    }
                // Each item defaults to its first variant; an item with no variants makes first()
                // throw, which lands in the generic handler.
                mutable.update {
                    it.copy(
                        stage = SaveStage.READY,
                        post = post,
                        selected = requested,
                        variants = post.items
                            .associate { item -> item.id to item.variants.first().id },
                        generation = it.generation + 1,
                    )
                }
            } catch (exception: CancellationException) {
                OVFAnalytics.log(OVFAnalytics.Event.LINK_RESOLVE, OVFAnalytics.Outcome.CANCELLED)
                // Returns to INPUT and rethrows so that the coroutine still completes as
                // cancelled.
                mutable.update { it.copy(stage = SaveStage.INPUT) }
                throw exception
            } catch (exception: Exception) {
                OVFAnalytics.log(
                    OVFAnalytics.Event.LINK_RESOLVE,
                    OVFAnalytics.Outcome.FAILED, stage = OVFAnalytics.Stage.RESOLVE,
                    reason = reason(exception),
                )
                // The error goes through safeError, so only library or localized fetch errors
                // reach the state.
                mutable.update {
                    it.copy(
                        stage = SaveStage.INPUT,
                        error = safeError(exception),
                    )
                }
            }
        }
    }

    /**
     * Shared path for select, selectAll and variant. The action is computed from the updated
     * state, and a change that yields an equal state is dropped before logging. Any real change
     * closes the retained batch and clears progress, completion and failures, because that batch
     * was built from the old picks.
     */
    private fun changeSelection(
        action: (SaveState) -> OVFAnalytics.Action,
        change: (SaveState) -> SaveState,
    ) {
        val current = state.value
        if (!current.canSelect) {
            return
        }
        val updated = change(current)
        if (updated == current) {
            return
        }
        OVFAnalytics.log(
            OVFAnalytics.Event.DOWNLOAD_OPTION,
            OVFAnalytics.Outcome.SELECTED,
            action = action(updated),
        )
        batch?.close()
        batch = null
        selections = emptyList()
        mutable.value = updated.copy(
            stage = SaveStage.READY,
            progress = emptyMap(),
            completed = emptySet(),
            failed = emptySet(),
            error = null,
            notice = null,
        )
    }

    fun select(id: String) {
        changeSelection({
            // Runs on the updated state, so an id that is now selected logs SELECT_ITEM.
            if (id in it.selected) OVFAnalytics.Action.SELECT_ITEM
            else OVFAnalytics.Action.DESELECT_ITEM
        }) {
            // Ids absent from variants are not items of the loaded post, so they leave the state
            // unchanged.
            if (id !in it.variants) {
                it
            } else {
                it.copy(
                    selected = if (id in it.selected) it.selected - id
                    else it.selected + id,
                )
            }
        }
    }

    /**
     * Toggles: if every item is already selected it clears the selection, otherwise it selects
     * all. The action is computed after the change, so an empty result logs CLEAR_ALL.
     */
    fun selectAll() {
        changeSelection({
            if (it.selected.isEmpty()) OVFAnalytics.Action.CLEAR_ALL
            else OVFAnalytics.Action.SELECT_ALL
        }) {
            val all = it.variants.keys.toSet()
            it.copy(selected = if (it.selected == all) emptySet() else all)
        }
    }

    /**
     * Accepted only if the post has an item with this id offering this variant; otherwise the
     * state is unchanged and changeSelection returns early.
     */
    fun variant(id: String, variant: String) {
        changeSelection({ OVFAnalytics.Action.QUALITY }) {
            val post = it.post
            if (post?.items?.firstOrNull { item -> item.id == id }
                    ?.variants?.any { option -> option.id == variant } != true) {
                it
            } else {
                it.copy(variants = it.variants + (id to variant))
            }
        }
    }

    /**
     * A retained batch marks this call as a retry, which also allows the expired-file refresh in
     * downloadPending. Completed ids survive the state reset below, and progress and failures are
     * cleared.
     */
    fun save() {
        val current = state.value
        if (current.busy || current.selected.isEmpty() || current.stage == SaveStage.SAVED) {
            return
        }
        val isRetry = batch != null
        OVFAnalytics.log(
            OVFAnalytics.Event.DOWNLOAD,
            OVFAnalytics.Outcome.STARTED,
            action = if (isRetry) OVFAnalytics.Action.RETRY else OVFAnalytics.Action.SAVE,
            itemCount = current.selected.size,
        )
        mutable.update {
            it.copy(
                stage = SaveStage.DOWNLOADING,
                progress = emptyMap(),
                failed = emptySet(),
                error = null,
                notice = null,
            )
        }
        work = scope.launch {
            val activeBatch: FetchBatch
            try {
                val sdk = engine()

                // The batch and its selections are built only on the first attempt. A retry reuses
                // them, so files already completed are not fetched again.
                if (batch == null) {
                    val post = current.post!!
                    // Hold only stable manifest selections.
                    selections = post.items
                        .filter { it.id in current.selected }
                        .map { item -> item.select(current.variants.getValue(item.id)) }
                    batch = sdk.batch(selections)
                }
                activeBatch = batch!!
                // Progress updates reach the state through the callback inside downloadPending.
                val outcome = downloadPending(activeBatch, sdk, current.input, isRetry)
                // use closes the outcome when this block ends, including the early return@use.
                outcome.use {
                    // Read from the batch rather than the outcome, so items completed by earlier
                    // runs are counted too.
                    val completed = activeBatch.completedItemIds().toSet()
                    val failed = outcome.failures.map { failure -> failure.itemId }.toSet()
                    mutable.update {
                        it.copy(
                            completed = completed,
                            failed = failed,
                        )
                    }
                    // Incomplete run: the batch stays retained, the stage becomes RETRY and the
                    // failures and pending ids are reported against the full selection count.
                    if (!outcome.isComplete) {
                        OVFAnalytics.log(
                            OVFAnalytics.Event.DOWNLOAD,
                            OVFAnalytics.Outcome.FAILED, stage = OVFAnalytics.Stage.TRANSFER,
                            reason = reason(outcome.failures.firstOrNull()?.error),
                        )
                        mutable.update {
                            it.copy(
                                stage = SaveStage.RETRY,
                                error = FetchBatchFailure(
                                    failures = outcome.failures,
                                    pendingItemIds = outcome.pendingItemIds,
                                    totalItems = selections.size,
                                ),
                            )
                        }
                        return@use
                    }
                    // COMMITTING is set before store.add, so the generic handler can tell a
                    // storage failure apart and cancel will not interrupt the commit.
                    mutable.update { it.copy(stage = SaveStage.COMMITTING) }
                    // Each import opens its file only when the store calls the lambda.
                    val imports = outcome.completed.map { media ->
                        LibraryImport(kind = media.media.kind) { media.file.inputStream() }
                    }
                    val result = store.add(imports, operationId, current.post?.title.orEmpty())
                    OVFAnalytics.log(
                        OVFAnalytics.Event.DOWNLOAD,
                        OVFAnalytics.Outcome.SUCCEEDED,
                        itemCount = result.count,
                    )
                    // The batch is released only after the store accepted the imports. If add
                    // throws, the batch stays and a later save commits again.
                    activeBatch.close()
                    batch = null
                    mutable.update {
                        it.copy(
                            stage = SaveStage.SAVED,
                            error = null,
                            saved = result,
                        )
                    }
                }
            } catch (exception: CancellationException) {
                OVFAnalytics.log(OVFAnalytics.Event.DOWNLOAD, OVFAnalytics.Outcome.CANCELLED)
                // With no batch yet, the user goes back to READY; otherwise RETRY shows what the
                // batch already completed.
                mutable.update {
                    it.copy(
                        stage = if (batch == null) SaveStage.READY else SaveStage.RETRY,
                        completed = batch?.completedItemIds()?.toSet() ?: emptySet(),
                    )
                }
                throw exception
            } catch (exception: Exception) {
                // A stage still at COMMITTING means the failure came from store.add, not from the
                // transfer.
                val storage = state.value.stage == SaveStage.COMMITTING
                OVFAnalytics.log(
                    OVFAnalytics.Event.DOWNLOAD,
                    OVFAnalytics.Outcome.FAILED,
                    stage = if (storage) OVFAnalytics.Stage.STORAGE else OVFAnalytics.Stage.TRANSFER,
                    reason = if (storage) OVFAnalytics.Reason.STORAGE else reason(exception),
                )
                // RETRY is set even when no batch exists (for example, the engine provider threw);
                // the next save then builds a fresh batch.
                mutable.update {
                    it.copy(
                        stage = SaveStage.RETRY,
                        completed = batch?.completedItemIds()?.toSet() ?: emptySet(),
                        error = safeError(exception),
                    )
                }
            }
        }
    }

    /**
     * Runs the pending part of the batch. When [allowRefresh] is set and every failure carries an
     * expired-file status, the post is resolved again and the failed items are retried with
     * fresh selections of the same variants.
     */
    private suspend fun downloadPending(
        batch: FetchBatch,
        engine: FetchEngine,
        input: String,
        allowRefresh: Boolean,
    ): BatchOutcome {
        // Progress is keyed by item id, so each new report replaces that item's previous transfer
        // value.
        suspend fun onProgress(progress: BatchProgress) {
            mutable.update {
                it.copy(progress = it.progress + (progress.itemId to progress.transfer))
            }
        }

        val first = batch.run(::onProgress)
        // A refresh happens only on a retry where every failure carries an expired status.
        // Failures with 403 and 410 qualify; 403 together with 500 returns the first outcome as
        // is.
        if (!allowRefresh || first.failures.isEmpty() || !first.failures.all {
                it.error.status in expiredFileStatuses
            }
        ) {
            return first
        }

        // The first outcome is closed here because only the second run's outcome is returned.
        val expired = first.use { outcome -> outcome.failures.map { it.itemId }.toSet() }
        val post = engine.resolve(input)
        // Each expired selection is matched by item id in the newly resolved post and re-selected
        // with the same variant id. An item that is missing or matched more than once throws
        // ITEM_UNAVAILABLE, which reaches save's generic handler.
        val refreshed = selections
            .filter { it.itemId in expired }
            .map { selection ->
                post.items.singleOrNull { it.id == selection.itemId }
                    ?.select(selection.variant.id)
                    ?: throw FetchException(FetchErrorCode.ITEM_UNAVAILABLE)
            }
        batch.updatePendingSelections(refreshed)
        // The second run's outcome is returned whatever it holds; no further refresh is tried.
        return batch.run(::onProgress)
    }

    fun dismissSavedResult() {
        if (state.value.stage == SaveStage.SAVED) {
            reset()
        }
    }

    /**
     * READY keeps the typed link and SAVED clears it. Every other stage returns false and changes
     * nothing.
     */
    fun goBackToInput(): Boolean =
        when (state.value.stage) {
            SaveStage.READY -> {
                reset(state.value.input)
                true
            }

            SaveStage.SAVED -> {
                reset()
                true
            }

            else -> false
        }

    /**
     * Refuses while busy or while the last job is active, so a batch in use is never closed here.
     * It starts a new operation id and bumps generation, so a state with generation 4 becomes a
     * fresh state with generation 5.
     */
    fun reset(input: String = "") {
        if (state.value.busy) {
            return
        }
        if (work?.isActive == true) {
            // No reset while the previous job is still running.
            return
        }
        batch?.close()
        batch = null
        selections = emptyList()
        operationId = UUID.randomUUID().toString()
        mutable.value = SaveState(input = input, generation = state.value.generation + 1)
    }

    /** Waits for the running job to finish, then closes the retained batch. */
    suspend fun close() {
        // Joining first lets the job's handlers finish with the batch before it is closed.
        work?.join()
        batch?.close()
        batch = null
    }

    /**
     * Requests cancellation of the running job. The batch stays open after this returns;
     * [close] waits for the job and releases it.
     */
    fun cancel(background: Boolean = false) {
        // Ignored during COMMITTING, so a store write is never cut off. The notice is set before
        // cancelling, and the handlers keep it because they only copy other fields.
        if (state.value.busy && state.value.stage != SaveStage.COMMITTING) {
            mutable.update {
                it.copy(
                    notice = if (background) {
                        SaveNotice.BACKGROUND
                    } else {
                        SaveNotice.STOPPED
                    },
                )
            }
            work?.cancel()
        }
    }

    companion object {
        /**
         * HTTP statuses treated as an expired file link, which makes a retry eligible for a
         * re-resolve.
         */
        private val expiredFileStatuses = setOf(401, 403, 404, 410)

        /**
         * Anything that is not a FetchException has a null code and maps to OTHER. HTTP errors are
         * split by status, so 429 gives RATE_LIMITED and 500 gives NETWORK.
         */
        private fun reason(error: Throwable?): OVFAnalytics.Reason = when ((error as? FetchException)?.code) {
            FetchErrorCode.INVALID_URL, FetchErrorCode.INVALID_INPUT,
            FetchErrorCode.INVALID_USERNAME, FetchErrorCode.INVALID_IDENTIFIER,
            FetchErrorCode.INVALID_SELECTION, FetchErrorCode.INSECURE_URL,
            FetchErrorCode.DISALLOWED_URL, FetchErrorCode.PLATFORM_MISMATCH,
                -> OVFAnalytics.Reason.INVALID_INPUT

            FetchErrorCode.UNSUPPORTED, FetchErrorCode.UNSUPPORTED_MEDIA,
            FetchErrorCode.ROUTE_NOT_CONFIGURED,
                -> OVFAnalytics.Reason.UNSUPPORTED

            FetchErrorCode.UNAVAILABLE, FetchErrorCode.ITEM_UNAVAILABLE,
            FetchErrorCode.NO_MEDIA, FetchErrorCode.NO_STORY,
                -> OVFAnalytics.Reason.UNAVAILABLE

            FetchErrorCode.ACCESS_RESTRICTED -> OVFAnalytics.Reason.RESTRICTED
            FetchErrorCode.RATE_LIMITED -> OVFAnalytics.Reason.RATE_LIMITED
            FetchErrorCode.NETWORK, FetchErrorCode.TLS, FetchErrorCode.REDIRECT_LIMIT,
            FetchErrorCode.INCOMPLETE_FILE -> OVFAnalytics.Reason.NETWORK
            FetchErrorCode.STORAGE -> OVFAnalytics.Reason.STORAGE
            FetchErrorCode.FILE_TOO_LARGE, FetchErrorCode.TOO_MANY_ITEMS,
            FetchErrorCode.METADATA_TOO_LARGE -> OVFAnalytics.Reason.LIMIT
            FetchErrorCode.HTTP -> when ((error as FetchException).status) {
                401, 403 -> OVFAnalytics.Reason.RESTRICTED
                404, 410 -> OVFAnalytics.Reason.UNAVAILABLE
                429 -> OVFAnalytics.Reason.RATE_LIMITED
                else -> OVFAnalytics.Reason.NETWORK
            }

            else -> OVFAnalytics.Reason.OTHER
        }

        /**
         * Library and localized fetch errors pass through unchanged; any other exception,
         * including a non-fetch network error, is shown as a generic storage failure.
         */
        fun safeError(error: Exception): Throwable =
            if (error is LibraryException || error is FetchLocalizedError) {
                error
            } else {
                LibraryException(LibraryFailure.STORAGE)
            }
    }
}
