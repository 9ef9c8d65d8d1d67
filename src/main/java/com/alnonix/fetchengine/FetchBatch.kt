/*
 * Downloads a fixed list of selections into one session that is opened on the first run and
 * reused, so a later run only fetches what earlier runs left pending. Each run launches one
 * coroutine per pending item, limited by a semaphore sized to the engine's concurrency setting,
 * and collects files and per-item failures. The completed map is the shared state: its monitor
 * guards every read and write of it and also guards selection updates. Outcomes list items in the
 * caller's original order. After close, run throws.
 */
package com.alnonix.fetchengine

import java.io.Closeable
import java.io.IOException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * A resumable download of selected items into one session. Each [run] downloads the items not
 * yet completed; completed files stay until [close].
 */
class FetchBatch internal constructor(
    private val engine: FetchEngine,
    selections: List<FetchSelection>,
) : Closeable {
    /**
     * Keeps the caller's item order, which also fixes each item's file index, so a retried item
     * reuses the same file names in the session.
     */
    private val order = selections.map { it.itemId }
    private val selections = selections.associateByTo(LinkedHashMap()) { it.itemId }
    private val completed = HashMap<String, FetchedMedia>()
    private var session: FetchSession? = null
    private var closed = false

    suspend fun run(onProgress: suspend (BatchProgress) -> Unit): BatchOutcome {
        check(!closed) { "FetchBatch is closed" }
        // The session is opened lazily and kept, so files from earlier runs stay in the same
        // folder.
        val session = session ?: engine.openSession().also { session = it }
        val failures = mutableListOf<FetchItemFailure>()
        val permits = Semaphore(engine.configuration.maximumConcurrentDownloads)
        coroutineScope {
            for ((index, itemId) in order.withIndex()) {
                // Completed items are skipped, but the index still counts them, so indexes stay
                // the same from run to run.
                if (synchronized(completed) { itemId in completed }) continue
                val selection = selections.getValue(itemId)
                launch {
                    permits.withPermit {
                        try {
                            // An IOException becomes a STORAGE failure for that item only; a
                            // throwable that is neither this nor a FetchException escapes launch
                            // and cancels the whole coroutineScope.
                            val (file, media) = try {
                                engine.fetchInto(session, selection, index) { onProgress(BatchProgress(itemId, it)) }
                            } catch (_: IOException) {
                                fail(FetchErrorCode.STORAGE)
                            }
                            synchronized(completed) { completed[itemId] = FetchedMedia(itemId, file, media) }
                        } catch (error: FetchException) {
                            synchronized(failures) { failures += FetchItemFailure(itemId, error) }
                        }
                    }
                }
            }
        }
        return synchronized(completed) {
            BatchOutcome(
                completed = order.mapNotNull { completed[it] },
                failures = failures.sortedBy { order.indexOf(it.itemId) },
                pendingItemIds = order.filter { it !in completed },
            )
        }
    }

    fun completedItemIds(): List<String> = synchronized(completed) { order.filter { it in completed } }

    /** Replaces the selections of pending items, for example with fresh links after a refresh. */
    fun updatePendingSelections(selections: List<FetchSelection>) {
        synchronized(completed) {
            for (selection in selections) {
                // Every entry is checked before any is stored, so one unknown or already completed
                // item leaves all selections unchanged.
                if (selection.itemId !in this.selections || selection.itemId in completed) fail(FetchErrorCode.INVALID_SELECTION)
            }
            for (selection in selections) this.selections[selection.itemId] = selection
        }
    }

    override fun close() {
        closed = true
        session?.close()
    }
}
