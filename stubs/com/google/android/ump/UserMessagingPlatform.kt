// Stand-in for com.google.android.ump (Google User Messaging Platform SDK). There is no consent
// server: no consent form is required and ads may be requested; a test may set that privacy
// options are required, and the privacy options form then closes without a change.
package com.google.android.ump

import android.app.Activity
import android.content.Context

class FormError(val errorCode: Int, val message: String)

class ConsentRequestParameters private constructor() {
    class Builder {
        fun build(): ConsentRequestParameters = ConsentRequestParameters()
    }
}

class ConsentInformation internal constructor() {
    enum class PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    /** The answer of the stand-in consent server. */
    var requirement: PrivacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.NOT_REQUIRED
    private var updated = false

    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: () -> Unit,
        onFailure: (FormError) -> Unit,
    ) {
        updated = true
        onSuccess()
    }

    fun canRequestAds(): Boolean = updated

    val privacyOptionsRequirementStatus: PrivacyOptionsRequirementStatus
        get() = if (updated) requirement else PrivacyOptionsRequirementStatus.UNKNOWN
}

object UserMessagingPlatform {
    private val information = ConsentInformation()

    @JvmStatic
    fun getConsentInformation(context: Context): ConsentInformation = information

    @JvmStatic
    fun loadAndShowConsentFormIfRequired(activity: Activity, listener: (FormError?) -> Unit) {
        listener(null)
    }

    @JvmStatic
    fun showPrivacyOptionsForm(activity: Activity, listener: (FormError?) -> Unit) {
        listener(
            if (information.privacyOptionsRequirementStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) null
            else FormError(0, "Privacy options are not required"),
        )
    }
}
