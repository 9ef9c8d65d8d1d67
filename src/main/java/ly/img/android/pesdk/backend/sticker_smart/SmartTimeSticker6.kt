package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color

/**
 * Time sticker with filling color set
 */
class SmartTimeSticker6(context: Context) : SmartTimeSticker(context, Color.BLACK, Color.BLACK)
