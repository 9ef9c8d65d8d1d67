/*
 * Forwards the pictures of a multi-picture file to the workspace's choosePictureForShare and
 * returns the chosen index unchanged.
 */
package com.selbelio.OVFEditor.media

import com.alnonix.opticengine.codecs.CodecPictures

/** Bound reference to [MediaWorkspace.choosePictureForShare]. */
internal class MediaWorkspaceSharePictureChoice(private val owner: MediaWorkspace) :
    suspend (CodecPictures) -> Int {
    override suspend fun invoke(pictures: CodecPictures): Int = owner.choosePictureForShare(pictures)
}
