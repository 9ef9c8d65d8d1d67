package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color

/**
 * Time sticker with only outline and filling color set
 */
class SmartTimeSticker0(context: Context) : SmartTimeLeafSticker(context, Color.WHITE, Color.WHITE)
