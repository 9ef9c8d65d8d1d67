/*
 * Builds filter preview thumbnails. The input is drawn once into a small ARGB bitmap, with the
 * base transform applied and its size limited by bounded(96). Every filter definition is then
 * rendered from that shared bitmap.
 */
package com.alnonix.opticengine.android

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.alnonix.opticengine.core.FilterDefinition
import com.alnonix.opticengine.core.FilterState
import com.alnonix.opticengine.core.MediaEdits
import com.alnonix.opticengine.core.PixelSize
import com.alnonix.opticengine.core.TransformGeometry
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive

internal fun filterThumbnails(
    renderer: BitmapRenderer,
    input: Bitmap,
    base: MediaEdits,
    definitions: List<FilterDefinition>,
    job: Job,
): Map<Int, Bitmap> {
    val geometry = TransformGeometry(PixelSize(input.width, input.height), base.transform)
    val target = geometry.output.bounded(96)
    val source =
        Bitmap.createBitmap(
            target.width,
            target.height,
            Bitmap.Config.ARGB_8888,
        )
    try {
        // photoMatrix maps the full input onto the reduced target so each preview shows the
        // transformed frame.
        Canvas(source).drawBitmap(
            input,
            photoMatrix(geometry, input.width, input.height, target),
            Paint(Paint.FILTER_BITMAP_FLAG),
        )
        // Keys are shader ids, so a repeated id keeps only the last rendered preview; cancellation
        // is checked before each render.
        return definitions.associate { filter ->
            job.ensureActive()
            val preview =
                base.copy(
                    filter =
                        FilterState(
                            filter.shaderId,
                            filter.defaultIntensity,
                        ),
                )
            filter.shaderId to renderer.render(source, preview, false)
        }
    } finally {
        // The shared source is recycled once all renders finish or one throws.
        source.recycle()
    }
}
