/*
 * Exercises TiffRenderer under Robolectric on TIFFs that tiff() writes with ImageIO, one
 * solid-colour page per argument. The first test checks the page count, the page sizes, and the
 * rendered pixels and sizes. The second uses reason(), which expects withDocument to throw
 * TiffIOException and returns its TiffError, for missing input, bad bytes and two resource limits.
 */
package io.github.renrovik.tiffrenderer

import java.awt.image.BufferedImage
import java.io.File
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

@RunWith(RobolectricTestRunner::class)
class TiffRendererTest {
    @get:Rule val folder = TemporaryFolder()

    /** Writes a TIFF with one page per colour; page i is (40 / (i + 1)) x 30. */
    private fun tiff(vararg colours: Int): File {
        // TemporaryFolder.newFile fails when the name already exists, so tiff() can be called only
        // once per test.
        val file = folder.newFile("pages.tif")
        val writer = ImageIO.getImageWritersByFormatName("tiff").next()
        ImageIO.createImageOutputStream(file).use { output ->
            writer.output = output
            writer.prepareWriteSequence(null)
            colours.forEachIndexed { index, colour ->
                val page = BufferedImage(40 / (index + 1), 30, BufferedImage.TYPE_INT_RGB)
                for (x in 0 until page.width) for (y in 0 until page.height) page.setRGB(x, y, colour)
                writer.writeToSequence(IIOImage(page, null, null), null)
            }
            writer.endWriteSequence()
        }
        writer.dispose()
        return file
    }

    @Test
    fun countsMeasuresAndRendersEachPage() = runBlocking {
        val file = tiff(0xFF0000, 0x0000FF)
        TiffRenderer.withDocument(TiffSource.fromFile(file)) { renderer ->
            assertEquals(2, renderer.pageCount())
            assertEquals(TiffCorePageSize(40, 30), renderer.pageInfo(0))
            assertEquals(TiffCorePageSize(20, 30), renderer.pageInfo(1))
            val original = renderer.renderPage(0, RenderSize.Original)
            val bitmap = original.image.asAndroidBitmap()
            assertEquals(40, bitmap.width)
            assertEquals(0xFFFF0000.toInt(), bitmap.getPixel(39, 29))
            assertTrue(original.warnings.isEmpty())
            // Fit keeps the aspect ratio and never enlarges.
            val fitted = renderer.renderPage(1, RenderSize.fit(10, 10)).image.asAndroidBitmap()
            // Page 1 is 20 x 30, and the smaller ratio, 10/30, scales it to 6.67 x 10, which is
            // expected as 7 x 10.
            assertEquals(7 to 10, fitted.width to fitted.height)
            assertEquals(0xFF0000FF.toInt(), fitted.getPixel(3, 5))
            // The scale of 100/30 would exceed 1, so the expected size is the unscaled 20 x 30.
            assertEquals(20 to 30, renderer.renderPage(1, RenderSize.Fit(100, 100)).image.asAndroidBitmap().let { it.width to it.height })
        }
    }

    private fun reason(source: TiffSource, options: TiffOptions = TiffOptions()): TiffError = runBlocking {
        try {
            TiffRenderer.withDocument(source, options) { it.renderPage(0) }
            fail("opened")
            // fail returns Unit to Kotlin, so this throw gives the try block type Nothing and lets
            // the whole expression be a TiffError; it is never reached, because fail throws an
            // AssertionError that the catch does not take.
            throw AssertionError()
        } catch (error: TiffIOException) {
            error.reason
        }
    }

    @Test
    fun failuresCarryTheirReason() {
        assertEquals(TiffError.INPUT_UNAVAILABLE, reason(TiffSource.fromFile(File(folder.root, "missing.tif"))))
        // The bytes start with the little-endian TIFF signature, but the rest is no valid header.
        assertEquals(TiffError.INVALID_DATA, reason(TiffSource.fromByteArray("II*\u0000 not a tiff".toByteArray())))
        val file = tiff(0x00FF00)
        // maxDecodedBytes of 100 is below the 1200 pixels of the 40 x 30 page, so decoding hits
        // the limit.
        assertEquals(TiffError.RESOURCE_LIMIT, reason(TiffSource.fromFile(file), TiffOptions(TiffLimits(maxDecodedBytes = 100))))
        assertEquals(TiffError.RESOURCE_LIMIT, reason(TiffSource.fromFile(file), TiffOptions(TiffLimits(maxInputBytes = 16))))
    }
}
