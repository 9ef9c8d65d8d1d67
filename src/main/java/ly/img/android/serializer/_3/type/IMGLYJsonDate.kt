/*
 * A Date that prints as ISO-8601 text with a numeric offset. When parsing, every literal Z is
 * rewritten as +00:00, and the old time is kept if parse yields null. Equality ignores differences
 * under one second.
 */
package ly.img.android.serializer._3.type

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs

@WriteAsString
internal class IMGLYJsonDate : Date() {
  fun parseRaw(value: String) {
    val parse = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.ROOT).parse(value.replace("Z", "+00:00"))
    time = parse?.time ?: time
  }

  override fun toString(): String {
    return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.ROOT).format(this)
  }

  // Dates less than one second apart are treated as equal
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    other as Date
    return abs(time - other.time) < 1000L
  }
}
