package com.selbelio.OVFEditor.services

import android.content.Context
import android.preference.PreferenceManager

/**
 * What the user's consent allows, read from the IAB TCF values that the consent form stores:
 * storage (purpose 1), ad user data (purposes 1 and 7), ad personalization (purposes 3 and 4) and
 * analytics storage (purpose 1). Where the TCF does not apply, all are allowed.
 */
data class ConsentPolicy(
    val adStorage: Boolean,
    val adUserData: Boolean,
    val adPersonalization: Boolean,
    val analyticsStorage: Boolean,
) {
    companion object {
        fun from(context: Context): ConsentPolicy {
            @Suppress("DEPRECATION")
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val applies = try {
                prefs.getInt("IABTCF_gdprApplies", 0) == 1
            } catch (_: ClassCastException) {
                prefs.getString("IABTCF_gdprApplies", null) == "1"
            }
            if (!applies) return ConsentPolicy(true, true, true, true)
            val purposes = prefs.getString("IABTCF_PurposeConsents", null).orEmpty()
            fun purpose(number: Int) = purposes.getOrNull(number - 1) == '1'
            return ConsentPolicy(
                adStorage = purpose(1),
                adUserData = purpose(1) && purpose(7),
                adPersonalization = purpose(3) && purpose(4),
                analyticsStorage = purpose(1),
            )
        }
    }
}
