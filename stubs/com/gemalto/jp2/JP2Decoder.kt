// Stand-in for the JP2 decoder AAR (com.gemalto.jp2, a native OpenJPEG binding that no Maven
// registry serves as a jar): decodes JPEG 2000 through the jai-imageio-jpeg2000 reader from Maven
// Central and hands the pixels over as an Android bitmap.
package com.gemalto.jp2

import android.graphics.Bitmap
import java.io.ByteArrayInputStream
import javax.imageio.ImageIO
import javax.imageio.ImageReader

class JP2Decoder(private val data: ByteArray) {
    class Header(@JvmField val width: Int, @JvmField val height: Int)

    private fun <T> withReader(block: (ImageReader) -> T): T? {
        val input = ImageIO.createImageInputStream(ByteArrayInputStream(data)) ?: return null
        return input.use {
            val reader = ImageIO.getImageReaders(input).asSequence().firstOrNull() ?: return null
            try {
                reader.input = input
                block(reader)
            } finally {
                reader.dispose()
            }
        }
    }

    /** The image size, or null when the data is no readable JPEG 2000. */
    fun readHeader(): Header? = try {
        withReader { Header(it.getWidth(0), it.getHeight(0)) }
    } catch (error: Exception) {
        null
    }

    /** The decoded image, or null when it can't be decoded. */
    fun decode(): Bitmap? = try {
        withReader { reader ->
            val image = reader.read(0)
            val pixels = image.getRGB(0, 0, image.width, image.height, null, 0, image.width)
            Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888).apply {
                setPixels(pixels, 0, image.width, 0, 0, image.width, image.height)
            }
        }
    } catch (error: Exception) {
        null
    }
}
