/*
 * Hands a codec's pictures to the controller's choosePicture and returns its result.
 */
package com.selbelio.OVFEditor.editor

import com.alnonix.opticengine.codecs.CodecPictures

internal class EditorControllerPictureChoice(private val controller: EditorController) :
    suspend (CodecPictures) -> Int {
    override suspend fun invoke(pictures: CodecPictures): Int = controller.choosePicture(pictures)
}
