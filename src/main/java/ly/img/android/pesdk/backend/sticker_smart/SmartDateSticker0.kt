package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color

/**
 * Date sticker with only outline and filling color set
 */
class SmartDateSticker0(context: Context) : SmartDateSticker(context, Color.WHITE, boxColor = Int.MAX_VALUE)
