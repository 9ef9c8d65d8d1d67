package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color

/**
 * Time sticker with only font set
 */
class SmartTimeSticker1(context: Context) : SmartTimeSticker(context, Color.WHITE, Color.WHITE, boxColor = Int.MAX_VALUE)
