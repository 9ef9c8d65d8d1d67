/*
 * Renders the thumbnail of one CodecPictures image, as a job that is run with a coroutine scope.
 */
package com.alnonix.opticengine.codecs

import android.graphics.Bitmap
import com.alnonix.opticengine.core.OpticErrorCode
import com.alnonix.opticengine.core.OpticException
import kotlinx.coroutines.CoroutineScope

internal class CodecPicturesThumbnailRender(
    private val index: Int,
    private val pictures: CodecPictures,
) : suspend (CoroutineScope) -> Bitmap {

    override suspend operator fun invoke(scope: CoroutineScope): Bitmap {
        // An index outside 0 until count fails as unreadable input before any decoding, and when
        // count is 0 every index fails.
        if (index !in 0 until pictures.count) {
            throw OpticException(OpticErrorCode.UNREADABLE_INPUT)
        }
        return pictures.image(index, true)
    }
}
