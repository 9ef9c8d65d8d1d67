package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color

/**
 * Weather sticker with only outline and filling color set
 */
class SmartWeatherCloudSticker0(context: Context) : SmartWeatherSticker(context, Color.WHITE, R.drawable.imgly_smart_weather_cloud_white, Int.MAX_VALUE, SmartWeatherSticker.IconAlignment.Top)
