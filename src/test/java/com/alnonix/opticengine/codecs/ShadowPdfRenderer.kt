// Stand-in for the platform PDF renderer's native part (pdfium, absent under Robolectric, where
// android.graphics.pdf.PdfRenderer cannot open a file): robolectric.properties names these shadows,
// which read the document with Apache PDFBox and draw its pages into the bitmap.
package com.alnonix.opticengine.codecs

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.FileInputStream
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.ImageType
import org.apache.pdfbox.rendering.PDFRenderer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow

/**
 * Pages are drawn by PDFBox from a document held by the renderer. openPage gives each page the
 * shared document, and close releases it.
 */
@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    /**
     * The renderer this shadow backs, passed on to each page it creates.
     */
    @RealObject private lateinit var real: PdfRenderer
    private var document: PDDocument? = null

    @Implementation
    fun __constructor__(input: ParcelFileDescriptor) {
        // The whole descriptor is read into memory and parsed before any page is used.
        document = Loader.loadPDF(FileInputStream(input.fileDescriptor).readBytes())
    }

    /**
     * Throws IllegalStateException once close has run.
     */
    @Implementation
    fun getPageCount(): Int = checkNotNull(document).numberOfPages

    @Implementation
    fun openPage(index: Int): PdfRenderer.Page {
        // Page's (renderer, index) constructor is not public, so it is reached by reflection. Its
        // shadowed body does nothing.
        val constructor = PdfRenderer.Page::class.java.getDeclaredConstructor(PdfRenderer::class.java, Int::class.javaPrimitiveType)
        constructor.isAccessible = true
        val page = constructor.newInstance(real, index)
        // The page learns its document and index only here, so every page must come through
        // openPage.
        Shadow.extract<ShadowPdfPage>(page).open(checkNotNull(document), index)
        return page
    }

    @Implementation
    fun close() {
        document?.close()
        document = null
    }
}

/**
 * Reports a page's size from its media box and renders it at the bitmap's width.
 */
@Implements(PdfRenderer.Page::class)
class ShadowPdfPage {
    /**
     * Set by open. Using a page before open throws UninitializedPropertyAccessException.
     */
    private lateinit var document: PDDocument
    private var index = 0

    @Implementation
    fun __constructor__(renderer: PdfRenderer, index: Int) {}

    internal fun open(document: PDDocument, index: Int) {
        this.document = document
        this.index = index
    }

    /** Width in points, as the platform gives it. */
    @Implementation
    fun getWidth(): Int = document.getPage(index).mediaBox.width.toInt()

    /**
     * Height in points, truncated to an integer like the width.
     */
    @Implementation
    fun getHeight(): Int = document.getPage(index).mediaBox.height.toInt()

    /**
     * The clip, transform and render mode are ignored. The scale is the bitmap width over the page
     * width in points: a 200-point page into a 160-pixel bitmap renders at 0.8.
     */
    @Implementation
    fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {
        val image = PDFRenderer(document).renderImage(index, destination.width / getWidth().toFloat(), ImageType.ARGB)
        // Only the overlap of the rendered image and the bitmap is copied, using a row stride of
        // that overlap width.
        val width = minOf(image.width, destination.width)
        val height = minOf(image.height, destination.height)
        val pixels = image.getRGB(0, 0, width, height, null, 0, width)
        val below = IntArray(width * height)
        destination.getPixels(below, 0, width, 0, 0, width, height)
        for (i in pixels.indices) {
            val alpha = pixels[i] ushr 24
            // Fully opaque page pixels replace the bitmap's pixels as they are.
            if (alpha == 255) continue
            // Transparent parts of the page show what the bitmap held.
            var out = 0xFF shl 24
            for (shift in intArrayOf(16, 8, 0)) {
                val top = (pixels[i] shr shift) and 0xFF
                val bottom = (below[i] shr shift) and 0xFF
                // Blends each colour channel by the page pixel's alpha: at alpha 128, a top of 255
                // over a bottom of 0 gives 255 × 128 / 255 = 128. The result is always opaque.
                out = out or (((top * alpha + bottom * (255 - alpha)) / 255) shl shift)
            }
            pixels[i] = out
        }
        destination.setPixels(pixels, 0, width, 0, 0, width, height)
    }

    @Implementation
    fun close() {}
}
