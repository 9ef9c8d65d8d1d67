/*
 * Shows the current time as hours:minutes in a boxed text sticker, choosing 12- or 24-hour digits
 * from the device setting. In 12-hour mode, a lowercase am/pm marker is drawn with its own paint
 * at the bottom-right corner, and an extra bottom inset reserves room for it. All time strings
 * come from the single Date taken at construction.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Canvas
import android.text.TextPaint
import android.text.format.DateFormat
import androidx.annotation.ColorInt
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.smart.SmartSticker
import ly.img.android.pesdk.backend.smart.SmartTextBoxedSticker

/**
 * Time sticker with outline and background,
 * shows current time
 */
open class SmartTimeSticker(context: Context, @ColorInt amPmMarkerColor: Int, @ColorInt textColor: Int, font: SmartSticker.Font = SmartSticker.Font.OpenSans, @ColorInt outlineColor: Int = 0, @ColorInt boxColor: Int = 0) : SmartTextBoxedSticker(context, textColor, font, outlineColor, boxColor) {

    @Deprecated("one time calculation that is different on each screen size")
    override val fontSize = 330f

    /**
     * Controls all marker fields below. In 24-hour mode, the marker font and paint are null and
     * the marker text is empty.
     */
    protected val hasAmPmMarker = !DateFormat.is24HourFormat(context)
    protected val date = Date()

    private val local = Locale.getDefault()
    protected val hours = SimpleDateFormat(if (hasAmPmMarker) "hh" else "HH", local).format(date)
    protected val minutes = SimpleDateFormat("mm", local).format(date)
    protected val amPmMarkerFont = if (hasAmPmMarker) getDrawableFont(SmartSticker.Font.OpenSans) else null
    protected val amPmMarker = if (hasAmPmMarker) SimpleDateFormat("a", local).format(date).toLowerCase(local) else ""

    protected val amPmMarkerFontSize = 100f
    protected val amPmMarkerPaint by lazy {
        if (hasAmPmMarker) {
            TextPaint(sharedTextPaint).apply {
                textSize = amPmMarkerFontSize
                typeface = amPmMarkerFont!!.font
                color = amPmMarkerColor
            }
        } else null
    }
    protected val amPmMarkerBounds: MultiRect by lazy {
        amPmMarkerFont?.boundsOf(amPmMarker, amPmMarkerFontSize) ?: MultiRect.obtainEmpty()
    }
    /**
     * The inset is the marker's measured height plus 50 pixels of spacing. Reading
     * amPmMarkerBounds here triggers its lazy measurement during construction.
     */
    override val insetsBottom = if (hasAmPmMarker) amPmMarkerBounds.height + 50 else 0f

    override fun generateText() = "$hours:$minutes"

    fun drawMarker(canvas: Canvas) {
        if (hasAmPmMarker) {
            val rect = amPmMarkerBounds
            // Subtracting the bounds' right and bottom places the marker's right and bottom edges
            // on the canvas corner.
            canvas.drawText(amPmMarker,
                    size.width - rect.right,
                    size.height - rect.bottom,
                    amPmMarkerPaint!!)
        }
    }

    override fun draw(canvas: Canvas) {
        // The marker is drawn after the base box and text, so it sits on top of them.
        super.draw(canvas)
        drawMarker(canvas)
    }
}
