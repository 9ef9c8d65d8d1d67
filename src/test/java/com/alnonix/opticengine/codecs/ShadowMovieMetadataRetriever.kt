// Stand-in for the device's metadata retriever on movies (android.media.MediaMetadataRetriever, whose
// built-in Robolectric shadow knows only what a test registers): robolectric.properties names this
// shadow, which keeps those registrations and otherwise reads MP4/MOV files itself: the MIME type
// from the ftyp brand, the duration and picture size from the movie header with mp4parser, and a
// frame decoded with jcodec's H.264 decoder.
package com.alnonix.opticengine.codecs

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import androidx.media3.inspector.frame.FrameExtractor
import java.io.File
import org.jcodec.api.FrameGrab
import org.mp4parser.IsoFile
import org.mp4parser.boxes.iso14496.part12.FileTypeBox
import org.mp4parser.boxes.iso14496.part12.TrackHeaderBox
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaMetadataRetriever

@Implements(MediaMetadataRetriever::class)
class ShadowMovieMetadataRetriever : ShadowMediaMetadataRetriever() {
    private var movie: File? = null
    private val metadata = mutableMapOf<Int, String>()

    @Implementation
    override fun setDataSource(path: String) {
        super.setDataSource(path)
        metadata.clear()
        movie = null
        try {
            IsoFile(path).use { iso ->
                val header = iso.movieBox?.movieHeaderBox ?: return
                val brand = iso.getBoxes(FileTypeBox::class.java).firstOrNull()?.majorBrand
                metadata[MediaMetadataRetriever.METADATA_KEY_MIMETYPE] = if (brand != null && brand != "qt  ") "video/mp4" else "video/quicktime"
                metadata[MediaMetadataRetriever.METADATA_KEY_DURATION] = (header.duration * 1000 / header.timescale).toString()
                iso.movieBox.getBoxes(TrackHeaderBox::class.java, true).firstOrNull { it.width > 0 && it.height > 0 }?.let {
                    metadata[MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH] = it.width.toInt().toString()
                    metadata[MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT] = it.height.toInt().toString()
                }
                movie = File(path)
            }
        } catch (error: Exception) {
            // Not a movie mp4parser reads: only what a test registered is known.
        }
    }

    @Implementation
    override fun extractMetadata(keyCode: Int): String? = super.extractMetadata(keyCode) ?: metadata[keyCode]

    /** The frame at [timeUs] (the first one when negative), scaled to fit the box keeping its shape. */
    @Implementation
    override fun getScaledFrameAtTime(timeUs: Long, option: Int, dstWidth: Int, dstHeight: Int): Bitmap? {
        super.getScaledFrameAtTime(timeUs, option, dstWidth, dstHeight)?.let { return it }
        val movie = movie ?: return null
        val frame = try {
            FrameExtractor.toBitmap(FrameGrab.getFrameAtSec(movie, maxOf(timeUs, 0L) / 1_000_000.0) ?: return null)
        } catch (error: Exception) {
            return null
        }
        val scale = minOf(dstWidth.toDouble() / frame.width, dstHeight.toDouble() / frame.height)
        val scaled = Bitmap.createScaledBitmap(frame, maxOf(1, (frame.width * scale).toInt()), maxOf(1, (frame.height * scale).toInt()), true)
        if (scaled !== frame) frame.recycle()
        return scaled
    }
}
