package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color

/**
 * Time sticker with box and filling color set
 */
class SmartTimeSticker3(context: Context) : SmartTimeSticker(context, 0xFF0057FF.toInt(), Color.WHITE, boxColor = 0xFF0057FF.toInt())
