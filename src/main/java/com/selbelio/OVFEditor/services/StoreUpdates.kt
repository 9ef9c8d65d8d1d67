/*
 * Holds the offered store update as Compose state and allows one lookup per foreground session, at
 * most every 60 seconds, while a postponed optional version stays hidden until the session resets.
 */
package com.selbelio.OVFEditor.services

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class StoreUpdates {
    private var checked = false
    private var startedHosts = 0
    private var candidate by mutableStateOf<StoreUpdate?>(null)
    private var postponed by mutableStateOf<String?>(null)
    /**
     * Starts at -60 000 so that a first check at now = 0 passes the 60-second gate.
     */
    private var lastLookup = -60_000L

    fun check(now: Long, lookup: ((StoreUpdate?) -> Unit) -> Unit) {
        if (checked || now - lastLookup < 60_000L) return
        checked = true
        lastLookup = now
        // Ignore results of lookups that were superseded by a newer one.
        lookup { if (lastLookup == now) candidate = it }
    }

    val update: StoreUpdate?
        get() {
            val value = candidate ?: return null
            // Required updates always show, and an optional one is hidden only while its version
            // matches the postponed one.
            return if (value.required || value.version != postponed) value else null
        }

    fun later() {
        candidate?.takeUnless { it.required }?.let { postponed = it.version }
    }

    fun background() {
        checked = false
        postponed = null
    }

    fun hostStarted() {
        startedHosts += 1
    }

    fun hostStopped(temporary: Boolean) {
        startedHosts -= 1
        // Only the last host stopping for a non-temporary reason resets the session.
        if (startedHosts == 0 && !temporary) background()
    }
}
