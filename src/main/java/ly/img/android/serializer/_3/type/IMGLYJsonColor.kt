/*
 * Holds a packed ARGB color int and converts it to and from a JSON-style list of 0..1 fractions in
 * R, G, B and optional A order. parseRaw is lenient: bad input is logged, and it either keeps the
 * previous value or uses 255 for each bad part. writeRaw always emits four entries, with alpha
 * last.
 */
package ly.img.android.serializer._3.type

import android.graphics.Color
import android.util.Log
import kotlin.math.roundToInt

internal class IMGLYJsonColor(
  var value: Int = 0
) {
  fun parseRaw(any: Any?) {
    if(any !is List<*>) return
    value = try {
      when (any.size) {
        // Three parts mean opaque RGB, so [1.0, 0.5, 0] becomes alpha 255, red 255, green 128 and
        // blue 0.
        3 -> Color.argb(255, convertPart(any, any[0]), convertPart(any, any[1]), convertPart(any, any[2]))
        4 -> Color.argb(convertPart(any, any[3]), convertPart(any, any[0]), convertPart(any, any[1]), convertPart(any, any[2]))
        else -> {
          Log.e("ConfigLoader", "Color array must have 3 value for RGB or 4 values for RGBA, but the value is $any")
          value
        }
      }
    } catch (e: Exception) {
      Log.e("ConfigLoader", "can't parse color value ${any}")
      value
    }
  }

  private fun convertPart(parent: Any, value: Any?): Int {
    val l = when (value) {
      is Double -> value
      is Float -> value.toDouble()
      is Int -> value.toDouble()
      else -> null
    }
    // Each part that is missing, of a non-numeric type or outside 0..1 turns into 255, not into an
    // error.
    if (l == null || l !in 0.0..1.0) {
      Log.e("IMGLY", "can't read color, value parts must be in range 0.0 - 1.0 $parent")
      return 255
    }
    // Scales to 0..255 and rounds, so 0.5 gives 127.5, which becomes 128.
    return (l * 255).roundToInt()
  }

  fun writeRaw(): Any {
    return arrayListOf(
      Color.red(value).toFloat() / 255,
      Color.green(value).toFloat() / 255,
      Color.blue(value).toFloat() / 255,
      Color.alpha(value).toFloat() / 255,
    )
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    other as IMGLYJsonColor
    return value == other.value
  }

  override fun hashCode(): Int = value

  override fun toString(): String = "IMGLYJsonColor(value=$value)"
}
