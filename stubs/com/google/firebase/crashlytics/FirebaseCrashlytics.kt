// Stand-in for com.google.firebase.crashlytics (FirebaseCrashlytics, CustomKeysAndValues) of the
// Firebase Crashlytics SDK. There is no crash-report backend: recorded exceptions, with their keys,
// are kept in `reports` (and written to the log), which a test may read.
package com.google.firebase.crashlytics

import android.util.Log

class CustomKeysAndValues private constructor(val keysAndValues: Map<String, String>) {
    class Builder {
        private val values = LinkedHashMap<String, String>()
        fun putString(key: String, value: String): Builder = apply { values[key] = value }
        fun putInt(key: String, value: Int): Builder = apply { values[key] = value.toString() }
        fun putLong(key: String, value: Long): Builder = apply { values[key] = value.toString() }
        fun putBoolean(key: String, value: Boolean): Builder = apply { values[key] = value.toString() }
        fun build(): CustomKeysAndValues = CustomKeysAndValues(LinkedHashMap(values))
    }
}

class FirebaseCrashlytics private constructor() {
    private val keys = LinkedHashMap<String, String>()

    /** The recorded exceptions with the custom keys that stood with each, oldest first. */
    val reports: MutableList<Pair<Throwable, Map<String, String>>> = ArrayList()

    var isCrashlyticsCollectionEnabled: Boolean = false
        private set

    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        isCrashlyticsCollectionEnabled = enabled
    }

    fun setCustomKey(key: String, value: String) {
        keys[key] = value
    }

    fun recordException(throwable: Throwable) = recordException(throwable, CustomKeysAndValues.Builder().build())

    fun recordException(throwable: Throwable, keysAndValues: CustomKeysAndValues) {
        if (!isCrashlyticsCollectionEnabled) return
        val values = LinkedHashMap(keys).apply { putAll(keysAndValues.keysAndValues) }
        synchronized(reports) { reports.add(throwable to values) }
        Log.w("FirebaseCrashlytics", "$values", throwable)
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
