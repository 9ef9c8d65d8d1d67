/*
 * Runs OpticEngine and EditorSession end to end on files made in a temporary folder. prepare turns
 * a Uri into media with an asset description and a preview bitmap. EditorSession edits that media
 * with applyTool, undo and redo, and export writes a new asset. Media, sessions and exported
 * assets are closed with use, and an exported asset's file is reached only through retain, which
 * is closed after reading. Failures are compared by OpticErrorCode through the local code helper.
 */
package com.alnonix.opticengine.android

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.ExifInterface
import android.net.Uri
import org.robolectric.RuntimeEnvironment
import com.alnonix.opticengine.core.ExportOptions
import com.alnonix.opticengine.core.MediaKind
import com.alnonix.opticengine.core.OpticConfiguration
import com.alnonix.opticengine.core.OpticErrorCode
import com.alnonix.opticengine.core.OpticException
import com.alnonix.opticengine.core.PhotoFormat
import com.alnonix.opticengine.core.PixelSize
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OpticEngineTest {
    @get:Rule val folder = TemporaryFolder()

    private val engine = OpticEngine(RuntimeEnvironment.getApplication())

    /** A 40x20 picture: red left half, blue right half. */
    private fun picture(format: Bitmap.CompressFormat, name: String, orientation: Int? = null): File {
        // Quality 100 keeps JPEG colours close enough for isRed and isBlue. A given orientation is
        // written into the EXIF afterwards without touching the pixels.
        val bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)
        for (x in 0 until 40) for (y in 0 until 20) bitmap.setPixel(x, y, if (x < 20) Color.RED else Color.BLUE)
        val file = folder.newFile(name)
        file.outputStream().use { bitmap.compress(format, 100, it) }
        orientation?.let { ExifInterface(file).apply { setAttribute(ExifInterface.TAG_ORIENTATION, it.toString()); saveAttributes() } }
        return file
    }

    /**
     * The loose thresholds let pixels from lossy encoding still count as red or blue.
     */
    private fun isRed(pixel: Int) = Color.red(pixel) > 200 && Color.blue(pixel) < 60
    private fun isBlue(pixel: Int) = Color.blue(pixel) > 200 && Color.red(pixel) < 60

    /**
     * Runs the suspending block to the end and returns null on success, or the code of an
     * OpticException. Any other exception is not caught.
     */
    private fun code(block: suspend () -> Unit): OpticErrorCode? = try {
        runBlocking { block() }
        null
    } catch (error: OpticException) {
        error.code
    }

    @Test
    fun importsAJpegUprightFromItsExifOrientation() = runBlocking {
        val file = picture(Bitmap.CompressFormat.JPEG, "turned.jpg", ExifInterface.ORIENTATION_ROTATE_90)
        // The progress callback overwrites copied, so only the last report is checked, and it must
        // equal the file size.
        var copied = 0L
        engine.prepare(Uri.fromFile(file), OpticConfiguration()) { bytes, _ -> copied = bytes }.use { media ->
            assertEquals(file.length(), copied)
            assertEquals(MediaKind.PHOTO, media.asset.kind)
            assertEquals("image/jpeg", media.asset.mimeType)
            // Orientation 90 turns the stored 40x20 pixels into an upright 20x40.
            assertEquals(PixelSize(20, 40), media.asset.size)
            // Turned a quarter clockwise, the red left half is now on top.
            assertEquals(20, media.preview.width)
            assertTrue(isRed(media.preview.getPixel(10, 5)))
            assertTrue(isBlue(media.preview.getPixel(10, 35)))
        }
    }

    @Test
    fun normalisesOtherStillsToJpegOrPng() = runBlocking {
        val webp = picture(Bitmap.CompressFormat.WEBP_LOSSLESS, "still.webp")
        engine.prepare(Uri.fromFile(webp)).use { media ->
            assertTrue(media.asset.mimeType in setOf("image/jpeg", "image/png"))
            assertEquals(PixelSize(40, 20), media.asset.size)
        }
        // A plain-text PPM: 2x1, one red and one blue pixel.
        val ppm = folder.newFile("still.ppm").apply { writeText("P3\n2 1\n255\n255 0 0  0 0 255\n") }
        // P3 is the text form of PPM: width 2, height 1, maximum 255, then one rgb triple per
        // pixel.
        engine.prepare(Uri.fromFile(ppm)).use { media ->
            assertEquals("image/jpeg", media.asset.mimeType)
            assertEquals(PixelSize(2, 1), media.asset.size)
        }
    }

    /**
     * The inputs are built by hand. The Targa file has an 18-byte header, then 2x2 pixels of 3
     * bytes each, 12 bytes. The wireless bitmap has 4 header bytes, then one byte for each 8-pixel
     * row.
     */
    @Test
    fun readsTargaWirelessBitmapAndBmp() = runBlocking {
        // Targa, uncompressed true colour, 2x2, rows from the bottom: blue-green bottom, red top.
        val tga = ByteArray(18).also { it[2] = 2; it[12] = 2; it[14] = 2; it[16] = 24 } +
            byteArrayOf(-1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, -1)
        // Wireless bitmap, 8x2: a white row over a black one.
        val wbmp = byteArrayOf(0, 0, 8, 2, -1, 0)
        // BMP, 24 bits, 1x1 red, rows padded to four bytes.
        val bmp = java.nio.ByteBuffer.allocate(58).order(java.nio.ByteOrder.LITTLE_ENDIAN).apply {
            // 58 bytes in all: 14 of file header and 40 of info header, then one 3-byte pixel
            // padded to 4. 54 is the offset where pixel data starts.
            put('B'.code.toByte()).put('M'.code.toByte()).putInt(58).putInt(0).putInt(54)
            putInt(40).putInt(1).putInt(1).putShort(1).putShort(24).putInt(0).putInt(4).putInt(2835).putInt(2835).putInt(0).putInt(0)
            put(0).put(0).put(-1).put(0)
        }.array()
        // Each of these formats comes out as JPEG at its own size.
        for ((name, bytes, size) in listOf(Triple("a.tga", tga, PixelSize(2, 2)), Triple("b.wbmp", wbmp, PixelSize(8, 2)), Triple("c.bmp", bmp, PixelSize(1, 1)))) {
            val file = folder.newFile(name).apply { writeBytes(bytes) }
            engine.prepare(Uri.fromFile(file)).use { media ->
                assertEquals(name, "image/jpeg", media.asset.mimeType)
                assertEquals(name, size, media.asset.size)
            }
        }
    }

    @Test
    fun refusesInputsItCannotTake() {
        val jpeg = picture(Bitmap.CompressFormat.JPEG, "big.jpg")
        // A remote https Uri is refused as unreadable input rather than fetched.
        assertEquals(OpticErrorCode.UNREADABLE_INPUT, code { engine.prepare(Uri.parse("https://example.org/a.jpg")) })
        // The picture is 40x20, 800 pixels, so a 100-pixel limit refuses it, as does a 16-byte
        // input limit.
        assertEquals(OpticErrorCode.MEDIA_TOO_LARGE, code { engine.prepare(Uri.fromFile(jpeg), OpticConfiguration(maxInputBytes = 16)) })
        assertEquals(OpticErrorCode.MEDIA_TOO_LARGE, code { engine.prepare(Uri.fromFile(jpeg), OpticConfiguration(maxPhotoPixels = 100)) })
        val empty = folder.newFile("empty.jpg")
        assertEquals(OpticErrorCode.UNREADABLE_INPUT, code { engine.prepare(Uri.fromFile(empty)) })
        // 64 patterned bytes that match no image format.
        val noise = folder.newFile("noise.bin").apply { writeBytes(ByteArray(64) { (it * 7 + 3).toByte() }) }
        assertEquals(OpticErrorCode.UNREADABLE_INPUT, code { engine.prepare(Uri.fromFile(noise)) })
    }

    @Test
    fun rotatesWithUndoAndRedoAndExportsThePhoto() = runBlocking {
        val file = picture(Bitmap.CompressFormat.PNG, "plain.png")
        val session = EditorSession(engine, engine.prepare(Uri.fromFile(file)))
        session.use {
            // Rotating changes only the visible transform, so isEditing is true until applyTool
            // commits it. After that, undo returns the committed state to identity and redo
            // restores one quarter turn.
            session.updateTransform(session.state.value.snapshot.visible.transform.rotateClockwise())
            assertTrue(session.state.value.snapshot.isEditing)
            session.applyTool()
            session.undo()
            assertTrue(session.state.value.snapshot.committed.isIdentity)
            session.redo()
            assertEquals(1, session.state.value.snapshot.committed.transform.quarterTurns)
            // With hdr off, the PNG keeps the turned 20x40 size, and decoding the written file
            // confirms red on top.
            session.export(ExportOptions(photoFormat = PhotoFormat.PNG, hdr = false)).use { asset ->
                assertEquals("image/png", asset.mimeType)
                assertEquals(PixelSize(20, 40), asset.size)
                val written = asset.retain().use { BitmapFactory.decodeFile(it.file.path) }
                assertTrue(isRed(written.getPixel(10, 5)))
                assertTrue(isBlue(written.getPixel(10, 35)))
            }
        }
    }

    @Test
    fun copiesAnUneditedPhotoUnlessAskedOtherwise() = runBlocking {
        val file = picture(Bitmap.CompressFormat.JPEG, "kept.jpg")
        // Default options copy an unedited photo byte for byte. preserveUnchanged = false forces a
        // re-encode, so the bytes differ.
        EditorSession(engine, engine.prepare(Uri.fromFile(file))).use { session ->
            session.export(ExportOptions()).use { asset ->
                assertArrayEquals(file.readBytes(), asset.retain().use { it.file.readBytes() })
            }
            session.export(ExportOptions(preserveUnchanged = false)).use { asset ->
                assertFalse(file.readBytes().contentEquals(asset.retain().use { it.file.readBytes() }))
            }
            // PNG with high dynamic range asked for is written with 16 bits per channel.
            session.export(ExportOptions(photoFormat = PhotoFormat.PNG, preserveUnchanged = false)).use { asset ->
                val header = asset.retain().use { it.file.readBytes().copyOf(26) }
                // The PNG signature (8), IHDR length (4), chunk type (4), width and height (8) put
                // bit depth at byte 24 and colour type at 25. 16 and 6 mean 16 bits per channel
                // with alpha.
                assertEquals(16, header[24].toInt())
                assertEquals(6, header[25].toInt())
            }
        }
    }

    @Test
    fun aClosedSessionRefusesToExport() = runBlocking {
        val session = EditorSession(engine, engine.prepare(Uri.fromFile(picture(Bitmap.CompressFormat.PNG, "closed.png"))))
        session.close()
        try {
            session.export(ExportOptions())
            // fail throws an AssertionError, which the OpticException catch does not take, so an
            // export that returns fails the test.
            fail()
        } catch (error: OpticException) {
            assertEquals(OpticErrorCode.CLOSED, error.code)
        }
    }
}
