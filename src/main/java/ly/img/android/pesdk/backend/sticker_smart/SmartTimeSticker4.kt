package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color

/**
 * Time sticker with background and filling color set
 */
class SmartTimeSticker4(context: Context) : SmartTimeSticker(context, Color.WHITE, Color.TRANSPARENT, boxColor = Color.WHITE)
