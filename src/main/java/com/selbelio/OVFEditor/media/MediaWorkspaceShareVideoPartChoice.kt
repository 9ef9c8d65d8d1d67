/*
 * Casts the stored receiver to MediaWorkspace and passes the file and its Snapchat video parts to
 * chooseVideoPart, returning its index; another receiver throws ClassCastException.
 */
package com.selbelio.OVFEditor.media

import com.selbelio.OVFEditor.library.LibraryFile
import com.selbelio.OVFEditor.services.SnapchatVideoParts

// Bound reference to MediaWorkspace.chooseVideoPart.
internal class MediaWorkspaceShareVideoPartChoice(
    private val receiver: Any?,
) : suspend (LibraryFile, SnapchatVideoParts) -> Int {
    override suspend operator fun invoke(file: LibraryFile, parts: SnapchatVideoParts): Int =
        (receiver as MediaWorkspace).chooseVideoPart(file, parts)
}
