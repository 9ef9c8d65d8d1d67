/*
 * Weekday preset passing -1 and boxColor Integer.MAX_VALUE, with other parameters defaulted.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context

class SmartWeekdaySticker0(context: Context) :
    SmartWeekdaySticker(context, -1, boxColor = Integer.MAX_VALUE)
