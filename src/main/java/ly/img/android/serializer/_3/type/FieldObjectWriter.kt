/*
 * Reads a reflected field from an object and serializes any non-null value through FileMapper's
 * reader for its runtime class.
 */
package ly.img.android.serializer._3.type

import java.lang.reflect.Field

internal class FieldObjectWriter(override val field: Field): ValueWriterByField {

  override fun invoke(p1: Any?): Any? {
    val invoke = field.get(p1)
    return if(invoke != null) {
      FileMapper.getReader(invoke.javaClass).writeObject(invoke)
    } else {
      null
    }
  }
}
