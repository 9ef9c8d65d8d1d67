package com.alnonix.opticengine.android

import android.net.Uri
import androidx.media3.common.c
import androidx.media3.transformer.q
import com.alnonix.opticengine.core.OpticException
import com.alnonix.opticengine.core.PixelSize
import com.alnonix.opticengine.core.TrimState
import com.alnonix.opticengine.core.VideoExportPreset

internal fun videoOutputSize(
    size: PixelSize,
    maxEdge: Int,
    preset: VideoExportPreset,
): PixelSize {
    val longEdge = maxOf(size.width, size.height).toDouble()
    val shortEdge = minOf(size.width, size.height).toDouble()
    var scale = minOf(1.0, maxEdge / longEdge)
    if (preset == VideoExportPreset.SOCIAL) {
        scale = minOf(scale, minOf(1920.0 / longEdge, 1080.0 / shortEdge))
    }
    // Round dimensions down to even values, at least 2.
    return PixelSize(
        width = maxOf(2, (size.width * scale).toInt() and 1.inv()),
        height = maxOf(2, (size.height * scale).toInt() and 1.inv()),
    )
}

fun OpticException.media3ExportErrorCode(): Int? =
    (cause as? q)?.v

fun clippedVideoItem(uri: Uri, trim: TrimState): androidx.media3.common.c =
    androidx.media3.common.c.a()
        .c(uri)
        .b(
            androidx.media3.common.c.b.a()
                .c(trim.startMillis)
                .apply { trim.endMillis?.let { b(it) } }
                .a(),
        )
        .a()
