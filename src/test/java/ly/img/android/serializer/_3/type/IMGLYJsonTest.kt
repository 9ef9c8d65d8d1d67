/*
 * Writes a nested map with IMGLYJsonWriter and reads the bytes back with IMGLYJsonReader. It then
 * checks that IMGLYJsonColor parses three- and four-part channel lists into an ARGB int and writes
 * four parts back.
 */
package ly.img.android.serializer._3.type

import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test

class IMGLYJsonTest {

    @Test
    fun writtenJsonReadsBackAsNestedMapsAndLists() {
        val data = mapOf<String, Any>(
            "version" to "3.10.0",
            "meta" to mapOf("platform" to "android", "size" to listOf(640, 480)),
            "operations" to arrayOf(mapOf("type" to "orientation")),
        )

        val read = IMGLYJsonReader.readJson(IMGLYJsonWriter.writerJsonAsByteArray(data))

        assertEquals("3.10.0", read["version"])
        assertEquals(mapOf("platform" to "android", "size" to listOf(640, 480)), read["meta"])
        // The array written under operations reads back as a list.
        assertEquals(listOf(mapOf("type" to "orientation")), read["operations"])
    }

    @Test
    fun colorReadsRgbaPartsAndWritesFourParts() {
        val color = IMGLYJsonColor()

        color.parseRaw(listOf(1.0, 0.0, 0.0, 0.5))

        // Alpha 0.5 times 255 is 127.5, which is expected as 128; the written alpha is then
        // 128/255, not 0.5.
        assertEquals(Color.argb(128, 255, 0, 0), color.value)
        assertEquals(listOf(1f, 0f, 0f, 128f / 255), color.writeRaw())
    }

    @Test
    fun threePartColorIsOpaque() {
        val color = IMGLYJsonColor()

        color.parseRaw(listOf(0, 1, 0))

        assertEquals(Color.argb(255, 0, 255, 0), color.value)
    }
}
