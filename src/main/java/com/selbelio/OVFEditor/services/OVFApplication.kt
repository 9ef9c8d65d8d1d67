/*
 * Process-wide startup sets up the notification channel and registration, then enables Firebase
 * Analytics, Crashlytics and Performance collection. It also connects OVFAnalytics to Firebase by
 * installing an emitter.
 */
package com.selbelio.OVFEditor.services

import android.app.Application
import android.os.Bundle
import androidx.work.Configuration
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.FirebasePerformance

class OVFApplication : Application(), Configuration.Provider {
    internal val storeUpdates = StoreUpdates()

    /**
     * Supplies a default WorkManager configuration through Configuration.Provider instead of a
     * custom one.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        Notifications.createChannel(this)
        Notifications.syncRegistration(this)
        val analytics = FirebaseAnalytics.getInstance(this).apply {
            setAnalyticsCollectionEnabled(true)
        }

        // Every OVFAnalytics event becomes a Firebase event whose parameters are all stored as
        // strings in a Bundle.
        OVFAnalytics.setEmit { name, params ->
            val bundle = Bundle()
            params.forEach { (key, value) -> bundle.putString(key, value) }
            analytics.logEvent(name, bundle)
        }

        FirebaseCrashlytics.getInstance().let {
            // The setting is written only when collection is currently disabled.
            if (!it.isCrashlyticsCollectionEnabled) it.setCrashlyticsCollectionEnabled(true)
            it.setCustomKey("environment", "production")
        }
        FirebasePerformance.getInstance().let {
            if (!it.isPerformanceCollectionEnabled) it.isPerformanceCollectionEnabled = true
        }
    }
}
