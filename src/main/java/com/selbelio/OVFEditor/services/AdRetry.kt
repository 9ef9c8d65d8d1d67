package com.selbelio.OVFEditor.services

/**
 * The back-off after failed ad requests: the wait doubles with each failure up to an hour; a
 * configuration error waits the hour at once, and a network failure waits for the network too.
 */
internal class AdRetry(private val now: () -> Long) {
    private var failures = 0
    private var retryAt = 0L
    private var waitingForNetwork = false

    /** Milliseconds until a request may be made again; Long.MAX_VALUE while the network is down. */
    val remaining: Long
        get() = if (waitingForNetwork) Long.MAX_VALUE else (retryAt - now()).coerceAtLeast(0L)

    fun failed(reason: AdFailure) {
        failures += 1
        val wait = if (reason == AdFailure.CONFIGURATION) MAX_WAIT
        else minOf(MAX_WAIT, FIRST_WAIT shl minOf(failures - 1, 16))
        retryAt = now() + wait
        waitingForNetwork = reason == AdFailure.NETWORK
    }

    fun networkRestored() {
        waitingForNetwork = false
    }

    fun reset() {
        failures = 0
        retryAt = 0L
        waitingForNetwork = false
    }

    companion object {
        const val FIRST_WAIT = 30_000L
        const val MAX_WAIT = 60 * 60_000L
    }
}
