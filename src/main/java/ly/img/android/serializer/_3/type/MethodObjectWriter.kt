/*
 * Calls a reflected getter with no arguments on an object, and serializes any non-null result with
 * FileMapper's reader for its runtime class.
 */
package ly.img.android.serializer._3.type

import java.lang.reflect.Method

internal class MethodObjectWriter(override val method: Method): ValueWriterByGetElement {

  override fun invoke(p1: Any?): Any? {
    val invoke = method.invoke(p1)
    return if(invoke != null) {
      FileMapper.getReader(invoke.javaClass).writeObject(invoke)
    } else {
      null
    }
  }
}
