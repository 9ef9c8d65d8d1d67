package com.selbelio.OVFEditor.ui.components

import android.graphics.Bitmap
import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * A suspending block taking a CoroutineScope that decodes source through MediaImages.decode, at
 * most 2560 pixels a side, or returns null.
 */
internal class PreviewPageBitmapDecode(
    private val source: File,
) : suspend (CoroutineScope) -> Bitmap? {
    override suspend fun invoke(scope: CoroutineScope): Bitmap? = MediaImages.decode(
        source,
        2560,
    )
}
