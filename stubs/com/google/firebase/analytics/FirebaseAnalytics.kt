// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics SDK). There is no
// analytics backend: the events that collection and the consent allow are kept in `events` (and
// written to the log), which a test may read.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {
    enum class ConsentType { AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }
    enum class ConsentStatus { GRANTED, DENIED }

    private var collectionEnabled = true
    private val consent = HashMap<ConsentType, ConsentStatus>()

    /** The logged events, by name with their parameters, oldest first. */
    val events: MutableList<Pair<String, Bundle>> = ArrayList()

    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    fun setConsent(consentSettings: Map<ConsentType, ConsentStatus>) {
        consent.putAll(consentSettings)
    }

    fun logEvent(name: String, params: Bundle?) {
        if (!collectionEnabled || consent[ConsentType.ANALYTICS_STORAGE] == ConsentStatus.DENIED) return
        val copy = Bundle(params ?: Bundle())
        synchronized(events) { events.add(name to copy) }
        Log.d("FirebaseAnalytics", "$name $copy")
    }

    companion object {
        private var instance: FirebaseAnalytics? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): FirebaseAnalytics = instance ?: FirebaseAnalytics().also { instance = it }
    }
}
