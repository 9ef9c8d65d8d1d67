/*
 * Draws an analog clock face on a fixed 1024 by 1024 canvas, showing the hour and minute captured
 * when the object is created. Three paints are prepared once: a filled disc, a stroked outline,
 * and a round-capped stroke for the hands. Both hands start as points straight above the center
 * and are rotated about it by their time angles. They are then joined into a single path through
 * the center.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import java.util.Calendar
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.chunk.use
import ly.img.android.pesdk.backend.smart.SmartSticker

/**
 * Time sticker with only outline and filling color set
 */
open class SmartTimeClockSticker(context: Context, lineColor: Int, circleColor: Int, circleOutlineColor: Int) : SmartSticker(context) {

    private val circleOutlinePaint = Paint().apply {
        isAntiAlias = true
        color = circleOutlineColor
        style = Paint.Style.STROKE
        strokeWidth = OUTLINE_WIDTH
    }

    private val circlePaint = Paint().apply {
        isAntiAlias = true
        color = circleColor
        style = Paint.Style.FILL
    }

    private val linePaint = Paint().apply {
        isAntiAlias = true
        color = lineColor
        style = Paint.Style.STROKE
        strokeWidth = LINE_WIDTH
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.BEVEL
    }

    /**
     * The time is captured once at construction, so later redraws keep showing the creation time.
     * Calendar.HOUR is the 12-hour field, 0 to 11, which matches the twelve steps of the dial.
     */
    private val date = Calendar.getInstance()
    private val hours = date.get(Calendar.HOUR)
    private val minutes = date.get(Calendar.MINUTE)

    override fun calculateSize() = ImageSize(1024, 1024)

    override fun draw(canvas: Canvas) {
        val handVectorHour = floatArrayOf(CENTER_X, CENTER_Y - HOUR_LINE_LENGTH)
        val handVectorMinute = floatArrayOf(CENTER_X, CENTER_Y - MINUTE_LINE_LENGTH)
        Transformation.obtain().use {
            // Each hour adds 30 degrees clockwise. For example, hour 3 gives 90 degrees and moves
            // the hour tip from (512, 247) to (777, 512).
            it.setRotate(hours * 360f / 12f, CENTER_X, CENTER_Y)
            it.mapPoints(handVectorHour)
        }
        Transformation.obtain().use {
            // Each minute adds 6 degrees. For example, minute 30 gives 180 degrees and puts the
            // minute tip at (512, 867).
            it.setRotate(minutes * 360f / 60f, CENTER_X, CENTER_Y)
            it.mapPoints(handVectorMinute)
        }

        val path = Path()
        // One open path runs from the hour tip through the center to the minute tip, so the bevel
        // join shapes the corner where the hands meet.
        path.moveTo(handVectorHour[0], handVectorHour[1])
        path.lineTo(CENTER_X, CENTER_Y)
        path.lineTo(handVectorMinute[0], handVectorMinute[1])

        // Fill, then outline, then hands: each layer paints over the one before it.
        canvas.drawCircle(CENTER_X, CENTER_Y, RADIUS, circlePaint)
        canvas.drawCircle(CENTER_X, CENTER_Y, RADIUS, circleOutlinePaint)
        canvas.drawPath(path, linePaint)
    }

    @Suppress("unused")
    private companion object {
        @Deprecated("one time calculation that is different for each size")
        const val LINE_WIDTH = 60f
        @Deprecated("one time calculation that is different for each size")
        const val OUTLINE_WIDTH = 40f

        @Deprecated("one time calculation that is different for each size")
        const val CENTER_X = 512f
        @Deprecated("one time calculation that is different for each size")
        const val CENTER_Y = 512f

        @Deprecated("one time calculation that is different for each size")
        const val HOUR_LINE_LENGTH = 265f
        @Deprecated("one time calculation that is different for each size")
        const val MINUTE_LINE_LENGTH = 355f

        @Deprecated("one time calculation that is different for each size")
        const val RADIUS = 492f
    }
}
