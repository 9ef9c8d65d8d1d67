/*
 * Renders today's date as the text of a boxed text sticker, in the default locale's long date
 * style. A fixed font size and padding are passed to the base class.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import androidx.annotation.ColorInt
import java.text.SimpleDateFormat
import java.util.Date
import ly.img.android.pesdk.backend.smart.SmartSticker
import ly.img.android.pesdk.backend.smart.SmartTextBoxedSticker

/**
 * Date sticker with outline and background,
 * shows current date
 */
open class SmartDateSticker(context: Context, @ColorInt textColor: Int, font: SmartSticker.Font = SmartSticker.Font.OpenSans, @ColorInt outlineColor: Int = 0, @ColorInt boxColor: Int = 0) : SmartTextBoxedSticker(context, textColor, font, outlineColor, boxColor) {

    @Deprecated("one time calculation that is different on each screen size")
    override val fontSize = 152f

    @Deprecated("one time calculation that is different on each screen size")
    override val padding = 38f

    /**
     * Reads the clock on every call, so the date shown is the one at the moment the text is
     * generated.
     */
    override fun generateText(): String = SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG).format(Date())
}
