/*
 * Passes context and destination to the held SnapchatSharing instance's preflight and returns its
 * answer as is, either null or a ShareFailure, catching nothing it throws.
 */
package com.selbelio.OVFEditor.media

import android.content.Context
import com.selbelio.OVFEditor.services.ShareDestination
import com.selbelio.OVFEditor.services.ShareFailure
import com.selbelio.OVFEditor.services.SnapchatSharing

/** Bound reference to [SnapchatSharing.preflight] on the given receiver. */
internal class MediaWorkspaceSnapchatPreflight(
    private val receiver: SnapchatSharing,
) : (Context, ShareDestination) -> ShareFailure? {
    override fun invoke(context: Context, destination: ShareDestination): ShareFailure? =
        receiver.preflight(context, destination)
}
