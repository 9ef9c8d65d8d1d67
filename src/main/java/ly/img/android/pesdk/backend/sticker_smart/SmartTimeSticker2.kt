package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color

/**
 * Time sticker with box and filling color set
 */
class SmartTimeSticker2(context: Context) : SmartTimeSticker(context, Color.BLACK, Color.WHITE, boxColor = Color.BLACK)
