/*
 * Lays out the hour and the minute on two copies of a leaf image, each 478 pixels square. One leaf
 * sits at the left edge of a 1024-wide canvas and the other at the right edge, and the digits are
 * centered on each leaf. After that, the parent's am/pm marker is drawn. The parent's box
 * background is suppressed by the empty drawBackground.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import androidx.annotation.ColorInt
import ly.img.android.IMGLY
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.use
import ly.img.android.pesdk.backend.smart.SmartSticker
import ly.img.android.pesdk.utils.BitmapFactoryUtils
import kotlin.math.roundToInt

/**
 * Time sticker with leaves,
 * shows current time
 */
open class SmartTimeLeafSticker(context: Context, @ColorInt amPmMarkerColor: Int, @ColorInt textColor: Int, font: SmartSticker.Font = SmartSticker.Font.OpenSans)
    : SmartTimeSticker(context, amPmMarkerColor, textColor, font) {

    @Deprecated("one time calculation that is different on each screen size")
    override val cornerRadius = 30f

    /**
     * Height is one leaf plus the room the parent reserves below for the marker. Without a marker,
     * insetsBottom is 0 and the canvas is 1024 by 478.
     */
    override fun calculateSize() = ImageSize(1024, (boxLeafHeight + insetsBottom).roundToInt())

    override fun drawBackground(canvas: Canvas) {}

    /**
     * Measured on first use and reused for every later draw.
     */
    protected val hoursTextBounds by lazy {
        drawableFont.boundsOf(hours, fontSize)
    }

    protected val minutesTextBounds by lazy {
        drawableFont.boundsOf(minutes, fontSize)
    }

    override fun draw(canvas: Canvas) {
        val resources = context?.resources ?: IMGLY.getAppResource()

        val bitmap = BitmapFactoryUtils.drawResource(resources, R.drawable.imgly_smart_time_leafes)
        val paint = Paint().apply {
            isFilterBitmap = true
        }

        MultiRect.obtain(0, 0, boxLeafWidth, boxLeafHeight).use {
            canvas.drawBitmap(bitmap, null, it, paint)
            // Subtracting the text bounds' center from the leaf's center centers the digits
            // horizontally and vertically around the leaf's middle.
            canvas.drawText(hours,
                    it.centerX() - hoursTextBounds.centerX(),
                    it.centerY() - hoursTextBounds.centerY(),
                    textPaint)

            // Reuses the same rect at the right edge: x becomes 1024 - 478 = 546, and y stays 0.
            it.offsetTo(size.width - it.width, 0f)
            canvas.drawBitmap(bitmap, null, it, paint)

            canvas.drawText(minutes,
                    it.centerX() - minutesTextBounds.centerX(),
                    it.centerY() - minutesTextBounds.centerY(),
                    textPaint)
        }

        drawMarker(canvas)
    }

    protected companion object {
        const val boxLeafWidth = 478
        const val boxLeafHeight = 478
    }
}
