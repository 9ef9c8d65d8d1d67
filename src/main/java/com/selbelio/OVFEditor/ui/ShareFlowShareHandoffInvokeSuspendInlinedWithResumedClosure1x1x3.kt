package com.selbelio.OVFEditor.ui

import android.content.Context

import com.selbelio.OVFEditor.library.SharedMedia
import com.selbelio.OVFEditor.services.PreparedShare

class ShareFlowShareHandoffInvokeSuspendInlinedWithResumedClosure1x1x3(
    private val share: PreparedShare,
    private val context: Context,
    private val payload: SharedMedia,
) : () -> Unit {
    override fun invoke() {
        share.sendMoreOnce(ShareChooserAction(context, payload, share))
    }
}
