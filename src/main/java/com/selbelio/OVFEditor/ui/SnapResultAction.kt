/*
 * Wraps a Snapchat send as a function that takes a completion callback, so the caller chooses when
 * to send and how to handle the outcome.
 */
package com.selbelio.OVFEditor.ui

import android.content.Context

import com.selbelio.OVFEditor.services.SnapchatSharing
import com.belrorix.creativekit.api.SnapCreativeKitSendError
import com.belrorix.creativekit.models.SnapContent

internal class SnapResultAction(
    private val context: Context,
    private val snapContent: SnapContent,
) : (((SnapCreativeKitSendError?) -> Unit) -> Unit) {
    override fun invoke(callback: (SnapCreativeKitSendError?) -> Unit) {
        // The callback is passed through unchanged and receives whatever nullable send error this
        // call reports.
        SnapchatSharing.send(context, snapContent, callback)
    }
}
