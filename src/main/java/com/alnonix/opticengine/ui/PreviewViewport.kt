package com.alnonix.opticengine.ui

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.IntSize
import com.alnonix.opticengine.core.CropRect
import com.alnonix.opticengine.core.PixelSize
import com.alnonix.opticengine.core.TransformGeometry
import com.alnonix.opticengine.core.TransformState
import kotlin.math.max
import kotlin.math.min

/**
 * Where the preview draws the media inside [available] pixels. While [cropEditing], the whole
 * rotated picture is drawn with the crop frame on it and [camera] (a rectangle of the picture in
 * 0..1 units, the crop when null) is fitted into the view; otherwise the cropped output fills it.
 * [scale] maps picture pixels to view pixels, placed at [ox], [oy]; [left]..[bottom] are the crop
 * frame in view pixels.
 */
internal class PreviewViewport(
    available: IntSize,
    mediaSize: PixelSize,
    transform: TransformState,
    cropEditing: Boolean,
    camera: Rect?,
) {
    val size: IntSize = available
    val source: PixelSize = mediaSize
    val state: TransformState = transform
    val geometry: TransformGeometry = TransformGeometry(mediaSize, transform, cropPreview = cropEditing)
    val crop: CropRect = if (cropEditing) transform.outputCrop() else CropRect.full
    val camera: Rect? = camera
    val width: Double = geometry.output.width.toDouble()
    val height: Double = geometry.output.height.toDouble()
    val scale: Double
    val ox: Double
    val oy: Double

    init {
        val view = camera ?: crop.framing()
        val viewWidth = max(view.width.toDouble(), 1e-6) * width
        val viewHeight = max(view.height.toDouble(), 1e-6) * height
        // Leave room around the frame for its corner handles while cropping.
        val margin = if (cropEditing) 0.88 else 1.0
        scale = if (available.width <= 0 || available.height <= 0) {
            0.0
        } else {
            min(available.width / viewWidth, available.height / viewHeight) * margin
        }
        ox = (available.width - viewWidth * scale) / 2.0 - view.left * width * scale
        oy = (available.height - viewHeight * scale) / 2.0 - view.top * height * scale
    }

    val left: Float = (ox + crop.x * width * scale).toFloat()
    val top: Float = (oy + crop.y * height * scale).toFloat()
    val right: Float = (ox + (crop.x + crop.width) * width * scale).toFloat()
    val bottom: Float = (oy + (crop.y + crop.height) * height * scale).toFloat()
}
