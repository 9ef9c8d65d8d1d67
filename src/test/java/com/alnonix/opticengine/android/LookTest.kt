/*
 * Renders a small two-colour picture through BitmapRenderer and checks that filters, adjustments
 * and focus modes move pixels the way their names promise. It also checks that AudioGainProcessor
 * scales 16-bit samples. Pixels are read back with native Robolectric graphics and compared with
 * the input by two simple measures. Spread is the gap between the largest and smallest channel,
 * near 0 for grey. Brightness is the channel sum.
 */
package com.alnonix.opticengine.android

import android.graphics.Bitmap
import android.graphics.Color
import androidx.media3.common.audio.AudioProcessor
import com.alnonix.opticengine.core.AdjustTool
import com.alnonix.opticengine.core.Adjustments
import com.alnonix.opticengine.core.AudioState
import com.alnonix.opticengine.core.FilterCatalog
import com.alnonix.opticengine.core.FilterState
import com.alnonix.opticengine.core.FocusMode
import com.alnonix.opticengine.core.FocusState
import com.alnonix.opticengine.core.MediaEdits
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LookTest {
    /** 32x32: an orange left half and a sky-blue right half, with a light gradient down. */
    private val input: Bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).apply {
        for (x in 0 until 32) for (y in 0 until 32) {
            // Green rises by 2 per row, so it runs 120 to 182 on the left and 140 to 202 on the
            // right. Pixel (4, 4) is rgb(220, 128, 40).
            setPixel(x, y, if (x < 16) Color.rgb(220, 120 + y * 2, 40) else Color.rgb(60, 140 + y * 2, 230))
        }
    }

    private fun render(edits: MediaEdits) = BitmapRenderer.render(input, edits, true)

    private fun spread(pixel: Int) = maxOf(Color.red(pixel), Color.green(pixel), Color.blue(pixel)) -
        minOf(Color.red(pixel), Color.green(pixel), Color.blue(pixel))

    private fun brightness(pixel: Int) = Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)

    @Test
    fun everyFilterChangesThePicture() {
        for (filter in FilterCatalog.all.filter { it.shaderId != 0 }) {
            val out = render(MediaEdits(filter = FilterState(filter.shaderId, filter.defaultIntensity)))
            // Samples every fourth pixel in both directions, 64 points, and needs only one of them
            // to differ from the input.
            val changed = (0 until 32 step 4).any { x -> (0 until 32 step 4).any { y -> out.getPixel(x, y) != input.getPixel(x, y) } }
            assertTrue(filter.id, changed)
        }
        // Black and white filters drop the colour; intensity 0 keeps the picture.
        assertTrue(spread(render(MediaEdits(filter = FilterState(5, 1f))).getPixel(4, 4)) <= 2)
        assertEquals(input.getPixel(4, 4), render(MediaEdits(filter = FilterState(5, 0f))).getPixel(4, 4))
    }

    @Test
    fun adjustmentsDoWhatTheirNamesSay() {
        // Each adjustment check reads pixel (4, 4), whose brightness is 388 and spread 180 before
        // any change.
        fun adjusted(tool: AdjustTool, value: Float) = render(MediaEdits(adjustments = Adjustments().with(tool, value))).getPixel(4, 4)
        val before = input.getPixel(4, 4)
        assertTrue(brightness(adjusted(AdjustTool.EXPOSURE, 1f)) > brightness(before))
        assertTrue(brightness(adjusted(AdjustTool.BRIGHTNESS, -0.5f)) < brightness(before))
        assertTrue(spread(adjusted(AdjustTool.SATURATION, 0f)) <= 2)
        assertTrue(spread(adjusted(AdjustTool.SATURATION, 2f)) > spread(before))
        val warmer = adjusted(AdjustTool.TEMPERATURE, 100f)
        // Warmer means red holds or rises while blue drops.
        assertTrue(Color.red(warmer) >= Color.red(before) && Color.blue(warmer) < Color.blue(before))
        // The vignette is checked at corner (0, 0), where an edge darkening shows.
        assertTrue(brightness(render(MediaEdits(adjustments = Adjustments().with(AdjustTool.VIGNETTE, 2f))).getPixel(0, 0)) < brightness(input.getPixel(0, 0)))
        // Neutral values leave no adjustment behind.
        assertTrue(Adjustments().with(AdjustTool.CONTRAST, 1f).isIdentity)
        assertEquals(0f, Adjustments.warmthFromKelvin(6500))
        // Ties kelvin to warmth as 6500 minus 33 per warmth unit. For example, warmth 10 reads as
        // 6170, and warmth 0 as 6500.
        assertEquals(6500f - 33f * Adjustments.warmthFromKelvin(3200), Adjustments().with(AdjustTool.TEMPERATURE, Adjustments.warmthFromKelvin(3200)).kelvin)
    }

    @Test
    fun focusModesBlurOutsideTheSharpArea() {
        // At the seam between the halves a blur mixes the two colours.
        fun seam(focus: FocusState) = render(MediaEdits(focus = focus)).getPixel(15, 16)
        // (15, 16) is the last orange column beside the first blue one. Its blue of 40 moves once
        // blur pulls in the neighbour's 230.
        val sharp = input.getPixel(15, 16)
        assertTrue(abs(Color.blue(seam(FocusState(FocusMode.GAUSSIAN, strength = 1f))) - Color.blue(sharp)) > 20)
        // Radial focus with radius 0.5 at its default centre leaves the seam pixel exactly as it
        // was. A radius of 0.05 with no feather blurs (15, 0) on the top edge.
        assertEquals(sharp, seam(FocusState(FocusMode.RADIAL, strength = 1f, radius = 0.5f)))
        val corner = render(MediaEdits(focus = FocusState(FocusMode.RADIAL, strength = 1f, radius = 0.05f, feather = 0f))).getPixel(15, 0)
        assertTrue(corner != input.getPixel(15, 0))
        for (mode in FocusMode.entries - FocusMode.OFF) {
            // Pins a tiny sharp area to the top-left corner, so each mode must change some pixel
            // on the bottom row or the middle row.
            val out = render(MediaEdits(focus = FocusState(mode, strength = 1f, radius = 0.05f, feather = 0f, centerX = 0f, centerY = 0f)))
            assertTrue(mode.name, (0 until 32).any { x -> out.getPixel(x, 31) != input.getPixel(x, 31) || out.getPixel(x, 16) != input.getPixel(x, 16) })
        }
        // A picture taller than wide blurs across its rows too, and each row stays even.
        val tall = Bitmap.createBitmap(16, 32, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK); for (x in 0 until 16) for (y in 16 until 32) setPixel(x, y, Color.WHITE) }
        val blurred = BitmapRenderer.render(tall, MediaEdits(focus = FocusState(FocusMode.GAUSSIAN, strength = 1f)), true)
        // Row 15 is the last black row above the white half, and blur must leave its red strictly
        // between 0 and 255. Pixels 1 and 14 lie the same distance from the sides, so equal values
        // show the row was blurred evenly.
        assertTrue(Color.red(blurred.getPixel(8, 15)) in 1..254)
        assertEquals(blurred.getPixel(1, 15), blurred.getPixel(14, 15))
    }

    @Test
    fun audioGainScalesOrSilencesTheSamples() {
        // Mono 16-bit PCM at 48 kHz, so one sample is two bytes.
        val format = AudioProcessor.AudioFormat(48_000, 1, android.media.AudioFormat.ENCODING_PCM_16BIT)
        fun processed(state: AudioState): Short? {
            val processor = AudioGainProcessor(state)
            processor.configure(format)
            // The default AudioState leaves the processor inactive, reported here as null.
            if (!processor.isActive()) return null
            // Writes one sample of 1000 in native order. The cast covers a flip typed to return
            // Buffer.
            processor.queueInput(ByteBuffer.allocateDirect(2).order(ByteOrder.nativeOrder()).putShort(1000).flip() as ByteBuffer)
            return processor.getOutput().order(ByteOrder.nativeOrder()).short
        }
        assertEquals(null, processed(AudioState()))
        assertEquals(500.toShort(), processed(AudioState(volume = 0.5f)))
        // Muting wins over gain: volume 2 still yields 0, while volume 0.5 halves 1000 to 500.
        assertEquals(0.toShort(), processed(AudioState(muted = true, volume = 2f)))
        // A volume change alone does not count as a visual effect.
        assertFalse(MediaEdits(audio = AudioState(volume = 0.5f)).hasVisualEffects)
    }
}
