/*
 * Checks how the engine picks one picture from inputs that hold several, and how CodecPictures
 * handles such inputs when called directly. Helpers build the inputs in a TemporaryFolder: ICO
 * files made of PNG bitmaps, multi-page TIFFs written through ImageIO, and an MPO made of two
 * JPEGs with an MP index; one test writes a PDF with PDFBox. In the picking tests, OpticEngine
 * gets a lambda that receives the pictures, checks a thumbnail and returns the index to edit. The
 * size of the prepared asset then shows which picture was opened. The other tests call
 * CodecPictures.open and fromIcon directly to check page counts, rendering, export size and
 * refusal of a truncated icon.
 */
package com.alnonix.opticengine.codecs

import android.graphics.Bitmap
import android.net.Uri
import com.alnonix.opticengine.android.OpticEngine
import com.alnonix.opticengine.core.MediaKind
import com.alnonix.opticengine.core.OpticConfiguration
import com.alnonix.opticengine.core.OpticErrorCode
import com.alnonix.opticengine.core.OpticException
import com.alnonix.opticengine.core.PixelSize
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.imageio.IIOImage
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CodecPicturesTest {
    /**
     * Each test gets a fresh folder. newFile throws if the name already exists, so each
     * file-making helper can run only once per test.
     */
    @get:Rule val folder = TemporaryFolder()

    /**
     * Makes a PNG of one solid colour at the given size, drawn with Robolectric's native graphics.
     */
    private fun png(width: Int, height: Int): ByteArray = ByteArrayOutputStream().also { out ->
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3366CC.toInt()) }
            .compress(Bitmap.CompressFormat.PNG, 100, out)
    }.toByteArray()

    /** An icon holding PNG images of the given square sizes. */
    private fun icon(vararg sizes: Int): File {
        val images = sizes.map { png(it, it) }
        // The ICO layout is a 6-byte directory (reserved 0, type 1, image count) followed by one
        // 16-byte entry per image, all little-endian. For icon(16, 200) the header is 6 + 32 = 38
        // bytes.
        val header = ByteBuffer.allocate(6 + 16 * sizes.size).order(ByteOrder.LITTLE_ENDIAN)
        header.putShort(0).putShort(1).putShort(sizes.size.toShort())
        // Image data follows the header back to back. In that example the first PNG starts at 38,
        // and each later one starts right after the previous image's bytes.
        var offset = 6 + 16 * sizes.size
        // Each entry holds width and height bytes, no palette, reserved 0, 1 plane and 32 bits per
        // pixel, then the data size and offset. A size of 200 is stored as the byte -56, which
        // reads back as 200 unsigned; a size above 255 would not fit.
        sizes.forEachIndexed { index, size ->
            header.put(size.toByte()).put(size.toByte()).put(0).put(0).putShort(1).putShort(32)
                .putInt(images[index].size).putInt(offset)
            offset += images[index].size
        }
        // The file is the header followed by every PNG in the same order as the entries.
        return folder.newFile("icon.ico").apply { writeBytes(header.array() + images.reduce { a, b -> a + b }) }
    }

    private fun tiff(vararg widths: Int): File {
        val file = folder.newFile("pages.tif")
        // next() throws if the JVM's ImageIO has no TIFF writer.
        val writer = ImageIO.getImageWritersByFormatName("tiff").next()
        ImageIO.createImageOutputStream(file).use { output ->
            writer.output = output
            writer.prepareWriteSequence(null)
            // Writes one page per width, each 30 pixels high and all black, so tiff(40, 20, 10)
            // gives pages of 40x30, 20x30 and 10x30.
            widths.forEach { writer.writeToSequence(IIOImage(BufferedImage(it, 30, BufferedImage.TYPE_INT_RGB), null, null), null) }
            writer.endWriteSequence()
        }
        // The writer is disposed only after its output stream has been closed by use.
        writer.dispose()
        return file
    }

    @Test
    fun picksOnePictureOfAnIconOrATiffForEditing() = runBlocking {
        // The lambda runs on each prepare, so offered holds the count from the most recent input.
        var offered = 0
        val engine = OpticEngine(RuntimeEnvironment.getApplication(), null) { pictures ->
            offered = pictures.count
            // The thumbnail of the last picture must have its longer side at most 160.
            val thumbnail = pictures.thumbnail(pictures.count - 1)
            assertTrue(maxOf(thumbnail.width, thumbnail.height) <= 160)
            // Always chooses the last picture, which is the largest in the icon and the narrowest
            // in the TIFF.
            pictures.count - 1
        }
        engine.prepare(Uri.fromFile(icon(16, 200))).use { media ->
            assertEquals(2, offered)
            assertEquals(MediaKind.PHOTO, media.asset.kind)
            // The 200x200 entry was opened, not the 16x16 one.
            assertEquals(PixelSize(200, 200), media.asset.size)
        }
        engine.prepare(Uri.fromFile(tiff(40, 20, 10))).use { media ->
            assertEquals(3, offered)
            // The third page is 10 wide and 30 high.
            assertEquals(PixelSize(10, 30), media.asset.size)
        }
    }

    /** Two JPEG pictures, 40x20 then 10x30, joined as an MPO with its MP index. */
    private fun mpo(): File {
        // Only the size matters here; the pixel content is never set.
        fun jpeg(width: Int, height: Int) = ByteArrayOutputStream().also {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }.toByteArray()
        val first = jpeg(40, 20)
        val second = jpeg(10, 30)
        // The 82 bytes are an 8-byte TIFF-like header, a 2-byte tag count, three 12-byte tags and
        // a 4-byte next-IFD offset of 0, which ends at byte 50. Two 16-byte MP entries follow, and
        // 50 + 32 = 82.
        val index = ByteBuffer.allocate(82).order(ByteOrder.LITTLE_ENDIAN)
        index.put(byteArrayOf(0x49, 0x49, 0x2A, 0)).putInt(8).putShort(3)
        index.putShort(0xB000.toShort()).putShort(7).putInt(4).put("0100".toByteArray())
        index.putShort(0xB001.toShort()).putShort(4).putInt(1).putInt(2)
        // Tag 0xB002 points to the entry list: 32 bytes, holding two entries, at offset 50 within
        // the MP header.
        index.putShort(0xB002.toShort()).putShort(7).putInt(32).putInt(50)
        index.putInt(0)
        // The segment length counts its own 2-byte field, the 4-byte identifier and the 82-byte
        // index, which gives 88.
        val segment = 2 + 4 + 82
        // Inserting the APP2 segment (a 2-byte marker plus those 88 bytes) makes the first picture
        // 90 bytes longer than the plain JPEG.
        val firstSize = first.size + 2 + segment
        index.putInt(0x20030000).putInt(firstSize).putInt(0).putInt(0)
        // The MP header starts 10 bytes into the file (SOI 2, marker 2, length 2, identifier 4).
        // Offsets count from that header, so firstSize - 10 lands on the second JPEG at file
        // offset firstSize.
        index.putInt(0).putInt(second.size).putInt(firstSize - 10).putInt(0)
        val app2 = byteArrayOf(-1, 0xE2.toByte(), (segment shr 8).toByte(), segment.toByte(), 0x4D, 0x50, 0x46, 0) + index.array()
        // APP2 goes right after the first JPEG's SOI marker, followed by the rest of the first
        // picture and then the second picture.
        return folder.newFile("pair.mpo").apply { writeBytes(first.copyOf(2) + app2 + first.copyOfRange(2, first.size) + second) }
    }

    @Test
    fun picksOnePictureOfAnMpo() = runBlocking {
        val engine = OpticEngine(RuntimeEnvironment.getApplication(), null) { pictures ->
            assertEquals(2, pictures.count)
            // Chooses the second picture, the 10x30 one.
            1
        }
        engine.prepare(Uri.fromFile(mpo())).use { media -> assertEquals(PixelSize(10, 30), media.asset.size) }
    }

    @Test
    fun countsAndRendersThePagesOfAPdf() = runBlocking {
        val file = folder.newFile("pages.pdf")
        // Page sizes are in points: 200x100, then 50x80.
        org.apache.pdfbox.pdmodel.PDDocument().use { document ->
            document.addPage(org.apache.pdfbox.pdmodel.PDPage(org.apache.pdfbox.pdmodel.common.PDRectangle(200f, 100f)))
            document.addPage(org.apache.pdfbox.pdmodel.PDPage(org.apache.pdfbox.pdmodel.common.PDRectangle(50f, 80f)))
            document.save(file)
        }
        // checkNotNull fails the test if open returns null for the PDF.
        val pictures = checkNotNull(CodecPictures.open(file, OpticConfiguration()))
        assertEquals(2, pictures.count)
        val thumbnail = pictures.thumbnail(0)
        // The 200x100 page is scaled so its longer side is 160.
        assertEquals(160, thumbnail.width)
        // -1 has every bit set, i.e. opaque white, so the middle of the blank page is drawn white
        // rather than left transparent.
        assertEquals(-1, thumbnail.getPixel(80, 40))
        // A chosen page is exported at twice its size in points.
        val page = android.graphics.BitmapFactory.decodeFile(pictures.export(1, folder.newFolder()).path)
        // The second page is 50x80 points, exported as 100x160 pixels.
        assertEquals(100, page.width)
        assertEquals(160, page.height)
    }

    @Test
    fun refusesAnIconWhoseEntriesLeaveTheFile() {
        // Drops the last 10 bytes, which cuts into the second PNG, so its entry's offset plus size
        // runs past the end of the file.
        val broken = icon(16, 32).apply { writeBytes(readBytes().copyOf(length().toInt() - 10)) }
        try {
            // fail() runs only if this returns. Its AssertionError is not an OpticException, so
            // the catch does not swallow it.
            CodecPictures.fromIcon(broken, OpticConfiguration())
            fail()
        } catch (error: OpticException) {
            assertEquals(OpticErrorCode.UNREADABLE_INPUT, error.code)
        }
    }
}
