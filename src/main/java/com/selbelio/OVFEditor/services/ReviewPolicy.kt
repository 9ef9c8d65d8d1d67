package com.selbelio.OVFEditor.services

import android.content.Context

/**
 * When to ask for a store review: after a completed share, at most once per app version and
 * no sooner than [INTERVAL_MILLIS] after the last request.
 */
class ReviewPolicy(context: Context) {
    private val preferences = context.applicationContext
        .getSharedPreferences("ovf_review", Context.MODE_PRIVATE)

    /** Records a completed share. */
    fun handoff() {
        preferences.edit().putInt(HANDOFFS, preferences.getInt(HANDOFFS, 0) + 1).apply()
    }

    fun due(version: String, now: Long): Boolean =
        preferences.getInt(HANDOFFS, 0) > 0 &&
            preferences.getString(VERSION, null) != version &&
            now - preferences.getLong(ATTEMPTED, 0L) >= INTERVAL_MILLIS

    /** Records a review request; false when it could not be stored (then none is shown). */
    fun attempted(version: String, now: Long): Boolean =
        preferences.edit()
            .putString(VERSION, version)
            .putLong(ATTEMPTED, now)
            .putInt(HANDOFFS, 0)
            .commit()

    private companion object {
        const val HANDOFFS = "handoffs"
        const val VERSION = "version"
        const val ATTEMPTED = "attempted"
        const val INTERVAL_MILLIS = 90L * 24 * 60 * 60 * 1000
    }
}
