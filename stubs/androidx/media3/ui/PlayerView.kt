// Stand-in for androidx.media3:media3-ui's PlayerView, which Maven Central does not serve: it
// shows the frame of its player's clip at the player's position, decoded by FrameExtractor, over
// its shutter colour.
package androidx.media3.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.inspector.frame.FrameExtractor
import java.util.concurrent.TimeUnit

class PlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * Setting a player attaches no video output and registers no listener, so the view shows a
     * frame only when it is redrawn, unlike Media3's PlayerView, which renders the player's video
     * to a surface.
     */
    var player: Player? = null
        set(value) {
            field = value
            invalidate()
        }

    private var shutterColor = 0
    private var extractor: FrameExtractor? = null
    private var extractorItem: MediaItem? = null
    private var frame: Bitmap? = null
    private var framePosition = Long.MIN_VALUE
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)

    init {
        setWillNotDraw(false)
    }

    fun setShutterBackgroundColor(color: Int) {
        shutterColor = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(shutterColor)
        val player = player ?: return
        val item = player.currentMediaItem ?: return
        // The player's position counts from the clip's start; the file's from its beginning.
        val position = item.clippingConfiguration.startPositionMs + player.currentPosition
        val bitmap = frameAt(item, position) ?: return
        val matrix = Matrix().apply {
            val scale = minOf(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
            setScale(scale, scale)
            postTranslate((width - bitmap.width * scale) / 2f, (height - bitmap.height * scale) / 2f)
        }
        canvas.drawBitmap(bitmap, matrix, paint)
    }

    /** Also out of date when the player has moved from the frame shown. */
    override fun isDirty(): Boolean {
        val item = player?.currentMediaItem ?: return super.isDirty()
        return super.isDirty() || item.clippingConfiguration.startPositionMs + player!!.currentPosition != framePosition
    }

    private fun frameAt(item: MediaItem, positionMs: Long): Bitmap? {
        if (extractorItem?.localConfiguration?.uri != item.localConfiguration?.uri) {
            extractor?.close()
            extractor = FrameExtractor.Builder(context, item).build()
            extractorItem = item
            framePosition = Long.MIN_VALUE
        }
        if (positionMs != framePosition) {
            frame = try {
                extractor?.getFrame(positionMs)?.get(10, TimeUnit.SECONDS)?.bitmap
            } catch (error: Exception) {
                frame
            }
            framePosition = positionMs
        }
        return frame
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        extractor?.close()
        extractor = null
        extractorItem = null
    }
}
