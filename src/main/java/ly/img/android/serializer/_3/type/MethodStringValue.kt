/*
 * Calls a reflected getter with no arguments and returns the toString of its result, or null.
 */
package ly.img.android.serializer._3.type

import java.lang.reflect.Method

internal class MethodStringValue(override val method: Method): ValueWriterByGetElement {

  override fun invoke(p1: Any?): String? {
    val invoke = method.invoke(p1)
    return invoke?.toString()
  }
}
