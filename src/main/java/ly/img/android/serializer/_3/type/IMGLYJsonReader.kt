/*
 * Parses JSON text from a stream, bytes, reader, file or string into plain maps and lists. It
 * recursively turns each nested JSONObject into a HashMap and each JSONArray into an ArrayList, so
 * callers never handle the two org.json container types.
 */
package ly.img.android.serializer._3.type

import java.io.File
import java.io.InputStream
import java.io.Reader
import java.nio.charset.Charset
import org.json.JSONArray
import org.json.JSONObject

internal object IMGLYJsonReader {
  @JvmOverloads
  fun readJson(input: InputStream, readInputImage: Boolean = false): Map<String, Any?> {
    // use closes the stream once its text has been read, even when parsing throws.
    return input.use {
      val readText = it.bufferedReader().readText()
      return@use readRawData(readText)
    }
  }

  @JvmOverloads
  fun readJson(input: ByteArray, readInputImage: Boolean = false): Map<String, Any?> {
    // Bytes are decoded with the platform default charset, not explicitly as UTF-8.
    val readText = String(input, Charset.defaultCharset())
    return readRawData(readText)
  }

  @JvmOverloads
  fun readJson(input: Reader, readInputImage: Boolean = false): Map<String, Any?> {
    return readRawData(input.readText())
  }

  @JvmOverloads
  fun readJson(input: File, readInputImage: Boolean = false): Map<String, Any?> {
    return readRawData(input.readText())
  }

  @JvmOverloads
  fun readJson(input: String, readInputImage: Boolean = false): Map<String, Any?> {
    return readRawData(input)
  }

  private fun readRawData(data: String): Map<String, Any?> {
    return data.let { JSONObject(it) }.let { jsonToMap(it) }
  }


  fun jsonToMap(json: JSONObject): Map<String, Any?> {
    var retMap: Map<String, Any?> = HashMap()

    if (json !== JSONObject.NULL) {
      retMap = toMap(json)
    }
    return retMap
  }

  fun toMap(jsonObject: JSONObject): Map<String, Any?> {
    val map: MutableMap<String, Any?> = HashMap()
    val keysItr = jsonObject.keys()
    while (keysItr.hasNext()) {
      val key = keysItr.next()
      // Scalars such as strings, numbers, booleans and JSONObject.NULL are stored just as org.json
      // returns them, so a JSON null appears as that sentinel rather than as Kotlin null.
      var value = jsonObject[key]

      if (value is JSONArray) {
        value = toList(value)
      } else if (value is JSONObject) {
        value = toMap(value)
      }
      map[key] = value
    }
    return map
  }

  /**
   * Mirrors toMap for arrays and keeps element order, so [[1,2],{"a":3}] becomes a list holding a
   * list and a map.
   */
  fun toList(array: JSONArray): List<Any> {
    val list: MutableList<Any> = ArrayList()
    val size = array.length()
    (0 until size).forEach { i ->
      var value = array[i]
      if (value is JSONArray) {
        value = toList(value)
      } else if (value is JSONObject) {
        value = toMap(value)
      }
      list.add(value)
    }
    return list
  }
}
