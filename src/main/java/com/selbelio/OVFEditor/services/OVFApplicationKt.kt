/*
 * Helpers that connect app-level consent and failure reporting to Firebase Analytics and
 * Crashlytics.
 */
package com.selbelio.OVFEditor.services

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.CustomKeysAndValues
import com.google.firebase.crashlytics.FirebaseCrashlytics

private fun consentStatus(granted: Boolean): FirebaseAnalytics.ConsentStatus = if (
    granted
) FirebaseAnalytics.ConsentStatus.GRANTED else FirebaseAnalytics.ConsentStatus.DENIED

internal fun Context.applyAnalyticsConsent(consent: ConsentPolicy, tracking: Boolean) {
    FirebaseAnalytics.getInstance(this).setConsent(
        mapOf(
            FirebaseAnalytics.ConsentType.AD_STORAGE to consentStatus(consent.adStorage && tracking),
            FirebaseAnalytics.ConsentType.AD_USER_DATA to consentStatus(consent.adUserData && tracking),
            FirebaseAnalytics.ConsentType.AD_PERSONALIZATION to consentStatus(consent.adPersonalization && tracking),
            FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE to consentStatus(consent.analyticsStorage)
        )
    )
}

/**
 * Records a non-fatal exception whose message joins the operation and code. For example, operation
 * "export" with code 3 gives "OVF.export (3)".
 */
internal fun reportFailure(operation: String, code: Int, media3Code: Int? = null) {
    val values = CustomKeysAndValues.Builder()
        .putString("failure_operation", operation)
        .putInt("failure_code", code)
    // The Media3 key is attached only when a code is supplied.
    if (media3Code != null) values.putInt("media3_export_code", media3Code)
    FirebaseCrashlytics.getInstance()
        .recordException(IllegalStateException("OVF.$operation ($code)"), values.build())
}

/**
 * Logs the analytics event first, then records an EditorOpenException that carries the failure's
 * parameters as string custom keys.
 */
internal fun reportEditorOpenErrorShown(failure: EditorOpenFailure) {
    OVFAnalytics.editorOpenError(failure)
    FirebaseCrashlytics.getInstance().recordException(
        EditorOpenException(),
        CustomKeysAndValues.Builder().apply {
            failure.parameters.forEach { (key, value) -> putString(key, value) }
        }.build()
    )
}
