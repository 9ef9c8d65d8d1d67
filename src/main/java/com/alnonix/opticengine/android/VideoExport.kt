/*
 * Supports Media3 video export by scaling a size to an even output resolution, building a trimmed
 * MediaItem and reading Media3 error codes from wrapped exceptions.
 */
package com.alnonix.opticengine.android

import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.transformer.ExportException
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
    // Never upscales; for example, 3840x2160 with maxEdge 1920 gives a scale of 0.5, or 1920x1080.
    var scale = minOf(1.0, maxEdge / longEdge)
    if (preset == VideoExportPreset.SOCIAL) {
        // SOCIAL also fits within 1920x1080 in either orientation; a 1080x1920 source gives 1.0
        // for both limits, so the scale is unchanged.
        scale = minOf(scale, minOf(1920.0 / longEdge, 1080.0 / shortEdge))
    }
    // Round dimensions down to even values, at least 2.
    return PixelSize(
        width = maxOf(2, (size.width * scale).toInt() and 1.inv()),
        height = maxOf(2, (size.height * scale).toInt() and 1.inv()),
    )
}

/**
 * Null unless the cause is a Media3 ExportException.
 */
fun OpticException.media3ExportErrorCode(): Int? =
    (cause as? ExportException)?.errorCode

/**
 * Clips from the trim start; a null end leaves the clip running to the end of the source.
 */
fun clippedVideoItem(uri: Uri, trim: TrimState): MediaItem =
    MediaItem.Builder()
        .setUri(uri)
        .setClippingConfiguration(
            MediaItem.ClippingConfiguration.Builder()
                .setStartPositionMs(trim.startMillis)
                .apply { trim.endMillis?.let { setEndPositionMs(it) } }
                .build(),
        )
        .build()
