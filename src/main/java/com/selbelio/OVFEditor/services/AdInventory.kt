/*
 * Keeps at most one loaded ad and decides when to load the next. update() is the only scheduler:
 * it drops an ad past MAX_AGE, works out when a refresh is due, then either launches load at once
 * or arms a single wake job that calls update again later. Each load carries the generation it
 * started in, so a result arriving after invalidate is released instead of stored. stored is
 * Compose state, so readers of fresh() recompose when it changes.
 */
package com.selbelio.OVFEditor.services

import android.os.SystemClock
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class AdInventory<T : Any>(
    private val scope: CoroutineScope,
    private val refreshAfter: Long,
    private val release: (T) -> Unit,
    private val load: suspend () -> T,
    private val now: () -> Long = SystemClock::elapsedRealtime,
    private val retry: AdRetry = AdRetry(now),
) {
    private var stored: T? by mutableStateOf<T?>(null)
    private var loadedAt = 0L
    private var loading = false
    private var active = false
    private var preloadOnce = false
    private var attemptedPreload = false
    private var firstImpressionAt: Long? = null
    private var nativeReplacementAt: Long? = null
    private var generation = 0L
    private var request: Job? = null
    private var wake: Job? = null

    val hasRecordedImpression: Boolean
        get() = firstImpressionAt != null

    fun fresh(): T? = stored?.takeIf {
        val age = now() - loadedAt
        // A future loadedAt gives a negative age and counts as stale as well.
        age in 0L.until(MAX_AGE)
    }

    fun recordImpression(ad: T) {
        if (stored === ad && firstImpressionAt == null) {
            firstImpressionAt = now()
        }
    }

    fun beginNativeVisit() {
        val impressionAt = firstImpressionAt ?: return
        // Once a native visit begins, the ad is due for replacement one interval after its first
        // impression.
        nativeReplacementAt = impressionAt + NAVIGATION_INTERVAL
        update()
    }

    private fun clearStored() {
        val previous = stored
        stored = null
        firstImpressionAt = null
        nativeReplacementAt = null
        // Released only after the fields are reset.
        previous?.let(release)
    }

    fun take(): T? {
        val ad = fresh() ?: return null
        // Ownership passes to the caller, so release is not called here.
        stored = null
        firstImpressionAt = null
        nativeReplacementAt = null
        update()
        return ad
    }

    fun setActive(active: Boolean, preloadOnce: Boolean = false) {
        if (this.active == active && this.preloadOnce == preloadOnce) return
        this.active = active
        this.preloadOnce = preloadOnce
        update()
    }

    fun networkRestored() {
        retry.networkRestored()
        update()
    }

    fun invalidate() {
        active = false
        preloadOnce = false
        attemptedPreload = false
        // A load still in flight sees a changed generation and releases its result.
        generation += 1
        wake?.cancel()
        request?.cancel()
        loading = false
        clearStored()
        retry.reset()
    }

    private fun update() {
        wake?.cancel()
        wake = null
        val age = now() - loadedAt
        if (stored != null && (age !in 0L.until(MAX_AGE))) {
            clearStored()
        }
        // The time left before the stored ad expires; none when nothing is stored.
        val cacheDelay = if (stored == null) Long.MAX_VALUE else MAX_AGE - age
        val schedulerDelay = nativeReplacementAt ?: (loadedAt + refreshAfter)
        // With nothing stored a load is due at once, subject to the retry wait. Example: loaded 10
        // minutes ago with refreshAfter of 30 minutes, the refresh is due in 20 minutes and the ad
        // expires in 50, so the wake comes in 20.
        val refreshDelay = if (stored == null) 0L else {
            (schedulerDelay - now()).coerceAtLeast(0L)
        }
        // Loads run while active, or once for a preload when nothing is stored; never while
        // another load runs.
        val allowed = (active || (preloadOnce && !attemptedPreload && stored == null)) && !loading
        val requestDelay = if (allowed) maxOf(refreshDelay, retry.remaining) else Long.MAX_VALUE
        if (requestDelay == 0L) {
            loading = true
            attemptedPreload = true
            val currentGeneration = generation
            request = scope.launch {
                try {
                    val loaded = load()
                    // A stale result is released and the current state is left alone.
                    if (currentGeneration != generation) {
                        release(loaded)
                        return@launch
                    }
                    clearStored()
                    loadedAt = now()
                    stored = loaded
                    retry.reset()
                } catch (e: CancellationException) {
                    throw e
                } catch (failure: AdLoadFailure) {
                    if (currentGeneration == generation) retry.failed(failure.reason)
                } finally {
                    // Only the current generation reschedules; invalidate already reset loading.
                    if (currentGeneration == generation) {
                        loading = false
                        update()
                    }
                }
            }
        }
        // A request started right now does not shorten the wake-up; its completion calls update() itself.
        val nextWake = if (requestDelay == 0L) cacheDelay else minOf(cacheDelay, requestDelay)
        if (nextWake != Long.MAX_VALUE && wake == null) {
            wake = scope.launch {
                delay(nextWake)
                wake = null
                update()
            }
        }
    }

    companion object {
        const val MAX_AGE = 60 * 60_000L
        const val NAVIGATION_INTERVAL = 60_000L
    }
}
