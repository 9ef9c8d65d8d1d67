/*
 * Handles a tap on a language option. When the tag differs from the current selection, it logs a
 * settings analytics event and then applies the tag through AppLanguage.select.
 */
package com.selbelio.OVFEditor.ui

import android.app.Activity
import com.selbelio.OVFEditor.services.AppLanguage
import com.selbelio.OVFEditor.services.OVFAnalytics

internal class LanguageOptionClick(
    private val activity: Activity?,
    private val selected: String?,
    private val tag: String?,
) : () -> Unit {
    override fun invoke() {
        // Tapping the option that is already selected does nothing, and so does any tap when there
        // is no activity.
        if (activity != null && selected != tag) {
            OVFAnalytics.log(
                OVFAnalytics.Event.SETTINGS_ACTION,
                outcome = OVFAnalytics.Outcome.SUCCEEDED,
                action = OVFAnalytics.Action.CHANGE_LANGUAGE,
            )
            AppLanguage.select(activity, tag)
        }
    }
}
