package com.selbelio.OVFEditor.ui

import android.content.Context

import com.selbelio.OVFEditor.services.PreparedShare
import com.belrorix.creativekit.models.SnapContent

/**
 * When invoked, calls share.sendSnapOnce with a SnapResultAction built from the context and the
 * Snap content, and returns its result.
 */
class ShareHandoffSendSnap(
    private val share: PreparedShare,
    private val context: Context,
    private val snapContent: SnapContent,
) : () -> Any? {
    override fun invoke(): Any? =
        share.sendSnapOnce(SnapResultAction(context, snapContent))
}
