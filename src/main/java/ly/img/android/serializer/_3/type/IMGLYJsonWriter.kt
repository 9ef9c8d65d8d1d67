/*
 * Serializes nested maps, lists and arrays to JSON by rebuilding them as JSONObject and JSONArray
 * trees, then writes the text to a stream, writer, file or byte array. Every output goes through
 * writerJsonAsString, so all of them produce the same compact text.
 */
package ly.img.android.serializer._3.type

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.io.Writer
import org.json.JSONArray
import org.json.JSONObject

internal object IMGLYJsonWriter {
  fun writerJson(data: Map<String, Any>, output: OutputStream) {
    // toByteArray encodes as UTF-8. The stream stays open, and only the File overload closes what
    // it opens.
    output.write(writerJsonAsString(data).toByteArray())
  }

  fun writerJsonAsByteArray(data: Map<String, Any>): ByteArray = writerJsonAsString(data).toByteArray()

  fun writerJson(data: Map<String, Any>, output: Writer) {
    output.write(writerJsonAsString(data))
  }

  fun writerJson(data: Map<String, Any>, output: File) {
    FileOutputStream(output).use {
      writerJson(data, it)
    }
  }

  fun writerJsonAsString(data: Map<String, Any>): String {
    return dataToJson(data).toString()
  }

  fun dataToJson(data: Any?): Any? {
    return when (data) {
      is Map<*, *> -> {
        val jsonObject = JSONObject()
        // Keys are stringified, so a map key 1 is written as "1".
        data.forEach { (key, value) ->
          jsonObject.put(key.toString(), dataToJson(value))
        }
        jsonObject
      }
      is List<*> -> {
        val jsonArray = JSONArray()
        data.forEach { value ->
          jsonArray.put(dataToJson(value))
        }
        jsonArray
      }
      is Array<*> -> {
        val jsonArray = JSONArray()
        data.forEach { value ->
          jsonArray.put(dataToJson(value))
        }
        jsonArray
      }
      else -> data
    }
  }
}
