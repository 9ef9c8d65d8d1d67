package com.selbelio.OVFEditor.ui

import android.content.Context

import com.selbelio.OVFEditor.library.SharedMedia
import com.selbelio.OVFEditor.services.PreparedShare

/**
 * A no-argument callback that hands share.sendMoreOnce a ShareChooserAction built from the
 * context, the shared media and this same share.
 */
class ShareHandoffSendMore(
    private val share: PreparedShare,
    private val context: Context,
    private val payload: SharedMedia,
) : () -> Unit {
    override fun invoke() {
        share.sendMoreOnce(ShareChooserAction(context, payload, share))
    }
}
