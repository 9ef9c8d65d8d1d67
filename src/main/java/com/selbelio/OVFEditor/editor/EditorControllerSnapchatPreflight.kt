/*
 * Turns SnapchatSharing.preflight into a function value taking a context and a destination. It
 * returns whatever failure the preflight reports, or its null.
 */
package com.selbelio.OVFEditor.editor

import android.content.Context
import com.selbelio.OVFEditor.services.ShareDestination
import com.selbelio.OVFEditor.services.ShareFailure
import com.selbelio.OVFEditor.services.SnapchatSharing

internal class EditorControllerSnapchatPreflight(private val sharing: SnapchatSharing) :
    (Context, ShareDestination) -> ShareFailure? {
    override fun invoke(context: Context, destination: ShareDestination): ShareFailure? =
        sharing.preflight(context, destination)
}
