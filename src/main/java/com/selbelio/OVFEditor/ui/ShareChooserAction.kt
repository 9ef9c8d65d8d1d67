/*
 * Packages a share-sheet launch as a no-argument function, so the chooser activity starts only
 * when a caller invokes it.
 */
package com.selbelio.OVFEditor.ui

import android.content.Context

import com.selbelio.OVFEditor.library.SharedMedia
import com.selbelio.OVFEditor.services.MediaHandoffs
import com.selbelio.OVFEditor.services.PreparedShare

internal class ShareChooserAction(
    private val context: Context,
    private val payload: SharedMedia,
    private val share: PreparedShare,
) : () -> Unit {
    override fun invoke() {
        // The intent comes from the shared media, while the prepared share contributes only its
        // analytics source to the chooser.
        context.startActivity(MediaHandoffs.chooser(context, payload.intent(), share.analyticsSource))
    }
}
