/*
 * Weather preset with the thermostat icon left of the text and a padded rounded box.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context

class SmartWeatherThermostatSticker0(context: Context) :
    SmartWeatherSticker(context, -1, R.drawable.imgly_smart_weather_thermostat_white, Integer.MAX_VALUE, IconAlignment.Left)
