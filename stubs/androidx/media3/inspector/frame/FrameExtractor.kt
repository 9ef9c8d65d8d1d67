// Stand-in for androidx.media3:media3-inspector (FrameExtractor): decodes H.264 frames of MP4
// files with the Java decoder of org.jcodec, then applies the MatrixTransformation effects'
// output size.
package androidx.media3.inspector.frame

import android.content.Context
import android.graphics.Bitmap
import androidx.media3.common.Effect
import androidx.media3.common.MediaItem
import androidx.media3.effect.MatrixTransformation
import androidx.media3.exoplayer.mediacodec.JAVA_AVC_DECODER
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import java.io.File
import java.util.concurrent.Executors
import org.jcodec.api.FrameGrab
import org.jcodec.common.io.NIOUtils
import org.jcodec.common.io.SeekableByteChannel
import org.jcodec.common.model.ColorSpace
import org.jcodec.common.model.Picture
import org.jcodec.scale.ColorUtil

class FrameExtractor private constructor(
    private val item: MediaItem,
    private val selector: MediaCodecSelector,
    private val effects: List<Effect>,
) : AutoCloseable {
    class Frame(@JvmField val presentationTimeMs: Long, @JvmField val bitmap: Bitmap)

    class Builder(context: Context, private val mediaItem: MediaItem) {
        private var selector = MediaCodecSelector.DEFAULT
        private var effects: List<Effect> = emptyList()
        fun setMediaCodecSelector(selector: MediaCodecSelector) = apply { this.selector = selector }
        fun setEffects(effects: List<Effect>) = apply { this.effects = effects }
        fun build() = FrameExtractor(mediaItem, selector, effects)
    }

    private val executor = Executors.newSingleThreadExecutor()
    private var channel: SeekableByteChannel? = null
    private var grab: FrameGrab? = null

    fun getFrame(positionMs: Long): ListenableFuture<Frame> {
        val future = SettableFuture.create<Frame>()
        executor.execute {
            try {
                future.set(decode(positionMs))
            } catch (error: Throwable) {
                future.setException(error)
            }
        }
        return future
    }

    private fun decode(positionMs: Long): Frame {
        val grab = grab ?: run {
            // Only the Java H.264 decoder is used, so the selector must list it, whereas media3
            // decodes with the platform decoders that the selector returns.
            if (selector.getDecoderInfos("video/avc", false, false).none { it.name == JAVA_AVC_DECODER }) {
                throw IllegalStateException("No decoder for this video")
            }
            val path = requireNotNull(item.localConfiguration?.uri?.path) { "Only local files are read" }
            val opened = NIOUtils.readableChannel(File(path)).also { channel = it }
            FrameGrab.createFrameGrab(opened).also { grab = it }
        }
        grab.seekToSecondPrecise(positionMs / 1000.0)
        val picture = grab.nativeFrame ?: throw IllegalStateException("No frame at $positionMs ms")
        var bitmap = toBitmap(picture)
        for (effect in effects) {
            // Only each MatrixTransformation's output size is applied, by rescaling. Its matrix,
            // such as a rotation, and every other effect are ignored, whereas media3 runs all of
            // them.
            if (effect !is MatrixTransformation) continue
            val size = effect.configure(bitmap.width, bitmap.height)
            if (size.width != bitmap.width || size.height != bitmap.height) {
                val scaled = Bitmap.createScaledBitmap(bitmap, size.width, size.height, true)
                if (scaled !== bitmap) bitmap.recycle()
                bitmap = scaled
            }
        }
        // The requested position is returned as the frame time, not the decoded frame's own
        // timestamp that media3 reports.
        return Frame(positionMs, bitmap)
    }

    override fun close() {
        executor.shutdown()
        channel?.close()
    }

    companion object {
        /** Converts a decoded picture (any jcodec colour space) into an ARGB bitmap, cropped. */
        internal fun toBitmap(picture: Picture): Bitmap {
            val rgb = Picture.create(picture.width, picture.height, ColorSpace.RGB)
            ColorUtil.getTransform(picture.color, ColorSpace.RGB).transform(picture, rgb)
            val crop = picture.crop
            val left = crop?.x ?: 0
            val top = crop?.y ?: 0
            val width = crop?.width ?: picture.width
            val height = crop?.height ?: picture.height
            val data = rgb.getPlaneData(0)
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                for (x in 0 until width) {
                    val index = ((y + top) * rgb.width + x + left) * 3
                    val r = data[index] + 128
                    val g = data[index + 1] + 128
                    val b = data[index + 2] + 128
                    pixels[y * width + x] = (0xFF shl 24) or (r shl 16) or (g shl 8) or b
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        }
    }
}
