/*
 * Renders the colour look of an edit into a new ARGB bitmap on the CPU, working on one IntArray of
 * packed pixels. render first runs a per-pixel pass in floats (adjustColor, then the filter's Look
 * blended by intensity) and writes the pixels back as clamped bytes. It then hands the same array
 * to sharpen, vignette and focus in turn, and each rewrites it in place. sharpen and focus blur
 * copies so they can compare against the unblurred pixels, and both use boxBlur. No step changes a
 * pixel's alpha.
 */
package com.alnonix.opticengine.android

import android.graphics.Bitmap
import com.alnonix.opticengine.core.AdjustTool
import com.alnonix.opticengine.core.Adjustments
import com.alnonix.opticengine.core.FilterCatalog
import com.alnonix.opticengine.core.FocusMode
import com.alnonix.opticengine.core.FocusState
import com.alnonix.opticengine.core.MediaEdits
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * The looks of an edit drawn on the CPU: adjustments, then the filter blended by its intensity,
 * then sharpening, vignette and the focus blur. Geometry is not applied here.
 */
internal object BitmapRenderer {

    /** A new bitmap with the filter, adjustments and focus of [edits] applied to [input]. */
    fun render(input: Bitmap, edits: MediaEdits, preview: Boolean): Bitmap {
        val width = input.width
        val height = input.height
        val pixels = IntArray(width * height)
        // Reads the whole bitmap into one row-major array: pixel (x, y) sits at y * width + x,
        // which every later pass assumes.
        input.getPixels(pixels, 0, width, 0, 0, width, height)
        val adjust = edits.adjustments
        // No Look is built for the identity filter, so the filter branch below is skipped;
        // otherwise the Look is found by the id of the catalog definition for the state's
        // shaderId.
        val look = if (edits.filter.isIdentity) null else FilterLooks.look(FilterCatalog.definition(edits.filter.shaderId).id)
        // Clamped so the blend below stays between the adjusted colour (0) and the full look (1).
        val intensity = edits.filter.intensity.coerceIn(0f, 1f)
        // One scratch buffer is reused for every pixel; adjustColor and Look.apply edit it in
        // place.
        val rgb = FloatArray(3)
        for (index in pixels.indices) {
            val pixel = pixels[index]
            // Unpacks red, green and blue into 0..1; alpha stays in pixel and is put back when
            // writing.
            rgb[0] = ((pixel shr 16) and 0xFF) / 255f
            rgb[1] = ((pixel shr 8) and 0xFF) / 255f
            rgb[2] = (pixel and 0xFF) / 255f
            if (!adjust.isIdentity) adjustColor(rgb, adjust)
            if (look != null) {
                val r = rgb[0]; val g = rgb[1]; val b = rgb[2]
                // The look gets the pixel's x and y (index % width, index / width) because its
                // grain and halftone depend on position.
                look.apply(rgb, index % width, index / width)
                // Linear blend from the pre-look colour to the look's result, e.g. r = 0.4, look
                // gives 0.8, intensity 0.5: 0.4 + 0.4 * 0.5 = 0.6.
                rgb[0] = r + (rgb[0] - r) * intensity
                rgb[1] = g + (rgb[1] - g) * intensity
                rgb[2] = b + (rgb[2] - b) * intensity
            }
            // channel clamps each float, so values pushed outside 0..1 by the adjustments or the
            // look saturate at 0 or 255 here; the original alpha byte is kept.
            pixels[index] = (pixel and 0xFF000000.toInt()) or (channel(rgb[0]) shl 16) or (channel(rgb[1]) shl 8) or channel(rgb[2])
        }
        // Sharpness and clarity share one unsharp mask, e.g. sharpness 0.5 with clarity 0 gives
        // detail 0.4 at radius 1 (fine edges), while any non-zero clarity widens the blur to
        // radius 6.
        val detail = adjust[AdjustTool.SHARPNESS] * 0.8f + adjust[AdjustTool.CLARITY] * 0.6f
        if (detail != 0f) sharpen(pixels, width, height, detail, if (adjust[AdjustTool.CLARITY] != 0f) 6 else 1)
        // A filter's own vignette is scaled by the filter intensity and added to the user's, e.g.
        // user 0.2 plus a look's 0.5 at intensity 0.6 gives 0.5; the user's VIGNETTE_SIZE applies
        // to the sum.
        val vignette = adjust[AdjustTool.VIGNETTE] + (look?.vignette ?: 0f) * intensity
        if (vignette != 0f) vignette(pixels, width, height, vignette, adjust[AdjustTool.VIGNETTE_SIZE])
        // Focus runs last, so it blurs the already coloured, sharpened and vignetted pixels.
        if (!edits.focus.isIdentity) focus(pixels, width, height, edits.focus)
        // createBitmap from an int array yields an immutable bitmap; copy with isMutable true
        // returns a mutable one.
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true)
    }

    /**
     * Clamps to 0..1 and rounds to a byte, e.g. 0.5 gives 127.5, rounded to 128.
     */
    private fun channel(value: Float) = (value.coerceIn(0f, 1f) * 255f).roundToInt()

    /**
     * Relative luminance with the Rec. 709 weights, which sum to 1, so a grey pixel keeps its
     * value.
     */
    private fun luma(r: Float, g: Float, b: Float) = 0.2126f * r + 0.7152f * g + 0.0722f * b

    /**
     * Smoothstep: 0 at or below edge0, 1 at or above edge1, an S-curve between, e.g. smooth(0.5,
     * 1, 0.75) = 0.5.
     */
    private fun smooth(edge0: Float, edge1: Float, x: Float): Float {
        val t = ((x - edge0) / (edge1 - edge0)).coerceIn(0f, 1f)
        return t * t * (3 - 2 * t)
    }

    /**
     * Three stages: per-channel exposure, brightness, contrast and gamma (clamped before the
     * power); then luminance-masked tone lifts plus temperature and tint; then saturation around
     * luminance. Only the first stage clamps, so later stages can leave values outside 0..1 for
     * channel to clamp.
     */
    private fun adjustColor(rgb: FloatArray, adjust: Adjustments) {
        // Exposure is in stops: +1 doubles every channel, -1 halves it.
        val exposure = 2f.pow(adjust[AdjustTool.EXPOSURE])
        val brightness = adjust[AdjustTool.BRIGHTNESS] * 0.4f
        val contrast = adjust[AdjustTool.CONTRAST]
        // The power uses the reciprocal, so GAMMA above 1 brightens midtones, e.g. gamma 2 maps
        // 0.25 to 0.5.
        val gamma = 1f / adjust[AdjustTool.GAMMA]
        // Scaled so a temperature of ±100 moves red and blue by ±0.12 in opposite directions.
        val warmth = adjust[AdjustTool.TEMPERATURE] / 100f * 0.12f
        val tint = adjust[AdjustTool.TINT] * 0.1f
        for (c in 0..2) {
            var v = rgb[c] * exposure + brightness
            // Contrast pivots on 0.5, so mid-grey never moves and contrast 1 leaves the value
            // unchanged.
            v = (v - 0.5f) * contrast + 0.5f
            rgb[c] = v.coerceIn(0f, 1f).pow(gamma)
        }
        val lum = luma(rgb[0], rgb[1], rgb[2])
        // Each tone slider acts only where luminance falls in its range: highlights above 0.5,
        // shadows below 0.5, whites above 0.7, blacks below 0.3. E.g. lum 0.9 with highlights 1:
        // smooth(0.5, 1, 0.9) = 0.896, lifting all channels by 0.358.
        val tone = adjust[AdjustTool.HIGHLIGHTS] * 0.4f * smooth(0.5f, 1f, lum) +
            adjust[AdjustTool.SHADOWS] * 0.4f * (1f - smooth(0f, 0.5f, lum)) +
            adjust[AdjustTool.WHITES] * 0.3f * smooth(0.7f, 1f, lum) +
            adjust[AdjustTool.BLACKS] * 0.3f * (1f - smooth(0f, 0.3f, lum))
        // The tone lift goes to every channel equally; warmth trades red against blue, and tint
        // takes from green and gives half as much to red and to blue.
        rgb[0] += tone + warmth + tint * 0.5f
        rgb[1] += tone - tint
        rgb[2] += tone - warmth + tint * 0.5f
        // Grey and spread are taken after the shifts above, so saturation works on the tinted
        // colour.
        val grey = luma(rgb[0], rgb[1], rgb[2])
        val spread = max(rgb[0], max(rgb[1], rgb[2])) - min(rgb[0], min(rgb[1], rgb[2]))
        // Vibrance boosts dull pixels more than colourful ones, e.g. saturation 1, vibrance 0.5
        // and spread 0.2 give 1 * (1 + 0.5 * 0.8) = 1.4, while a pixel with spread 1 gets the
        // plain saturation.
        val saturation = adjust[AdjustTool.SATURATION] * (1f + adjust[AdjustTool.VIBRANCE] * (1f - spread.coerceIn(0f, 1f)))
        // Scales each channel's distance from grey: 0 gives grey, 1 leaves the colour as is.
        for (c in 0..2) rgb[c] = grey + (rgb[c] - grey) * saturation
    }

    // Unsharp mask: the difference to a box blur of the given radius, scaled by [amount].
    private fun sharpen(pixels: IntArray, width: Int, height: Int, amount: Float, radius: Int) {
        // The blur runs on a copy, so each output compares the unblurred pixel with its own
        // blurred value.
        val blurred = pixels.copyOf()
        boxBlur(blurred, width, height, radius)
        for (i in pixels.indices) {
            val p = pixels[i]; val q = blurred[i]
            var out = p and 0xFF000000.toInt()
            for (shift in intArrayOf(16, 8, 0)) {
                val a = (p shr shift) and 0xFF
                val b = (q shr shift) and 0xFF
                // Pushes the pixel away from its neighbourhood average, e.g. a = 150, b = 130,
                // amount 0.4 gives 158; a negative amount pulls it towards the blur. Each channel
                // is clamped to a byte.
                out = out or ((a + (a - b) * amount).roundToInt().coerceIn(0, 255) shl shift)
            }
            pixels[i] = out
        }
    }

    // Darkens (or, below zero, lightens) towards the corners; [size] widens the untouched centre.
    private fun vignette(pixels: IntArray, width: Int, height: Int, amount: Float, size: Float) {
        val cx = width / 2f; val cy = height / 2f
        // Distances are normalised by the centre-to-corner length, so d is 0 at the centre and 1
        // at each corner.
        val reach = hypot(cx, cy)
        // The falloff starts at 0.25 of that distance at size 0 and 0.6 at size 1, and ends at
        // 1.2, past the corners: with size 0 and amount 1 a corner gets smooth(0.25, 1.2, 1) =
        // 0.885 and factor 1 - 0.5 * 0.885 = 0.557.
        val inner = 0.25f + 0.35f * size
        for (y in 0 until height) for (x in 0 until width) {
            val d = hypot(x - cx, y - cy) / reach
            // Halving the amount means amount 1 at most halves a channel.
            val factor = 1f - amount * 0.5f * smooth(inner, 1.2f, d)
            val i = y * width + x
            pixels[i] = scale(pixels[i], factor)
        }
    }

    /**
     * Multiplies red, green and blue by factor with clamping, keeping alpha; used by the vignette
     * and the bokeh highlight lift.
     */
    private fun scale(pixel: Int, factor: Float): Int {
        val r = (((pixel shr 16) and 0xFF) * factor).roundToInt().coerceIn(0, 255)
        val g = (((pixel shr 8) and 0xFF) * factor).roundToInt().coerceIn(0, 255)
        val b = ((pixel and 0xFF) * factor).roundToInt().coerceIn(0, 255)
        return (pixel and 0xFF000000.toInt()) or (r shl 16) or (g shl 8) or b
    }

    /**
     * Per-channel linear blend from a to b, keeping a's alpha; t at or beyond either end returns
     * that pixel unchanged, which also keeps each rounded channel within a byte.
     */
    private fun mix(a: Int, b: Int, t: Float): Int {
        if (t <= 0f) return a
        if (t >= 1f) return b
        var out = a and 0xFF000000.toInt()
        for (shift in intArrayOf(16, 8, 0)) {
            val x = (a shr shift) and 0xFF
            val y = (b shr shift) and 0xFF
            out = out or ((x + (y - x) * t).roundToInt() shl shift)
        }
        return out
    }

    /** Separable box blur, run three times (close to a Gaussian). */
    internal fun boxBlur(pixels: IntArray, width: Int, height: Int, radius: Int) {
        // Radius 0 or less leaves the pixels as they are.
        if (radius < 1) return
        // temp holds the transposed image between the two half-passes.
        val temp = IntArray(pixels.size)
        // Each pass is two calls that blur rows and write them transposed: the first turns pixels
        // into temp with width rows of height, the second blurs those rows, which are the original
        // columns, and transposes back into pixels.
        repeat(3) {
            blurLine(pixels, temp, width, height, radius, true)
            blurLine(temp, pixels, height, width, radius, true)
        }
    }

    // Blurs rows of [source] into [target]; with [horizontal] false, it reads columns and writes rows of the transpose.
    private fun blurLine(source: IntArray, target: IntArray, length: Int, lines: Int, radius: Int, horizontal: Boolean) {
        // Running sums over a window of 2 * radius + 1 samples, e.g. radius 1 gives window 3, so
        // each output is the integer average of the sample and its two neighbours.
        val window = radius * 2 + 1
        for (line in 0 until lines) {
            var r = 0; var g = 0; var b = 0
            fun at(i: Int): Int {
                // Indices past either end clamp to the first or last sample, so borders repeat
                // their edge pixel.
                val c = i.coerceIn(0, length - 1)
                return if (horizontal) source[line * length + c] else source[c * lines + line]
            }
            // Primes the sums with the window around position 0, clamped samples included.
            for (i in -radius..radius) { val p = at(i); r += (p shr 16) and 0xFF; g += (p shr 8) and 0xFF; b += p and 0xFF }
            for (i in 0 until length) {
                val alpha = at(i) and 0xFF000000.toInt()
                // Integer division truncates, so each average can round down by up to one level.
                val value = alpha or ((r / window) shl 16) or ((g / window) shl 8) or (b / window)
                // Position i of this line goes to row i, column line of an output whose rows are
                // lines long, which is the transpose.
                if (horizontal) target[i * lines + line] = value else target[line * length + i] = value
                // Slides the window one step by adding the sample entering on the right and
                // removing the one leaving on the left, so a line costs the same whatever the
                // radius.
                val add = at(i + radius + 1); val remove = at(i - radius)
                r += ((add shr 16) and 0xFF) - ((remove shr 16) and 0xFF)
                g += ((add shr 8) and 0xFF) - ((remove shr 8) and 0xFF)
                b += (add and 0xFF) - (remove and 0xFF)
            }
        }
    }

    /**
     * Blurs a copy according to the mode, then mixes the original and the blurred pixel with a
     * per-pixel weight from a mode-specific mask: 0 keeps the pixel sharp, 1 takes the blur.
     */
    private fun focus(pixels: IntArray, width: Int, height: Int, focus: FocusState) {
        val short = min(width, height).toFloat()
        // The blur radius scales with the shorter side, e.g. 1000 px and strength 1 give 30; it is
        // at least 1, so boxBlur never skips.
        val radius = max(1, (short * 0.03f * focus.strength).roundToInt())
        val cx = focus.centerX * width
        val cy = focus.centerY * height
        val reach = max(1f, focus.radius * short)
        // Centre comes from 0..1 fractions of width and height, reach and feather from fractions
        // of the shorter side; feather is at least 1 px, so the smoothstep ranges below never have
        // zero width.
        val feather = max(1f, focus.feather * short * 0.5f)
        val angle = Math.toRadians(focus.angleDegrees.toDouble())
        // (nx, ny) is the unit normal of a line at angleDegrees, so dx * nx + dy * ny is the
        // signed distance from that line through the centre.
        val nx = -sin(angle).toFloat(); val ny = cos(angle).toFloat()
        // source keeps the unblurred pixels, because pixels itself is overwritten in the final
        // loop.
        val source = pixels.copyOf()
        val blurred = when (focus.mode) {
            // Motion streaks along the angle over twice the blur radius and zoom streaks towards
            // the centre; every other mode uses a box blur.
            FocusMode.MOTION -> directional(source, width, height, radius * 2, cos(angle).toFloat(), sin(angle).toFloat())
            FocusMode.ZOOM -> zoom(source, width, height, cx, cy, focus.strength * 0.15f)
            else -> source.copyOf().also { boxBlur(it, width, height, radius) }
        }
        if (focus.mode == FocusMode.BOKEH) {
            // Bright spots bloom: highlights are lifted in the blurred layer.
            for (i in blurred.indices) {
                val p = blurred[i]
                val lum = luma(((p shr 16) and 0xFF) / 255f, ((p shr 8) and 0xFF) / 255f, (p and 0xFF) / 255f)
                // Only pixels with luma above 0.7 are scaled, ramping from no change at 0.7 to
                // full at 1: highlights 2 at luma 1 gives 1 + 1 * 0.25 * 1 = 1.25.
                if (lum > 0.7f) blurred[i] = scale(p, 1f + (focus.highlights - 1f) * 0.25f * (lum - 0.7f) / 0.3f)
            }
        }
        // Edge strength is measured on the unblurred copy.
        val edges = if (focus.mode == FocusMode.EDGE_PROTECT) edgeStrength(source, width, height) else null
        for (y in 0 until height) for (x in 0 until width) {
            val dx = x - cx; val dy = y - cy
            // Picks the blur mask; the last branch, taken by every mode not listed, BOKEH and
            // EDGE_PROTECT among them, is an ellipse around the centre that is aspect times as
            // wide as it is tall, with aspect at least 0.1.
            var weight = when (focus.mode) {
                // These modes blur the whole frame evenly.
                FocusMode.GAUSSIAN, FocusMode.MOTION, FocusMode.ZOOM -> 1f
                // Only one side of the line blurs: everything at signed distance below reach, the
                // whole negative side included, stays sharp, and the blur ramps to full over
                // feather.
                FocusMode.LINEAR -> smooth(reach, reach + feather, dx * nx + dy * ny)
                // abs gives a sharp band of half-width reach around the line, blurred on both
                // sides.
                FocusMode.MIRRORED -> smooth(reach, reach + feather, abs(dx * nx + dy * ny))
                // Depth uses only vertical distance from the centre, and depth above 0 pulls the
                // ramp's start inwards, e.g. depth 0.5 starts blurring at half of reach.
                FocusMode.DEPTH -> smooth(reach * (1f - focus.depth), reach + feather, abs(dy))
                else -> smooth(reach, reach + feather, hypot(dx / max(0.1f, focus.aspect), dy))
            }
            val i = y * width + x
            // Strong edges cut the blur weight, e.g. edge 0.4 with sensitivity 0.5 removes 0.4 of
            // it, leaving weight times 0.6.
            if (edges != null) weight *= 1f - (edges[i] * (0.5f + focus.sensitivity)).coerceIn(0f, 1f)
            pixels[i] = mix(source[i], blurred[i], weight)
        }
    }

    /**
     * Central-difference luminance gradient per pixel, with border coordinates clamped, times 4: a
     * difference of 0.1 in x alone gives 0.4. Values are not clamped here; focus clamps after
     * scaling.
     */
    private fun edgeStrength(pixels: IntArray, width: Int, height: Int): FloatArray {
        val out = FloatArray(pixels.size)
        fun lum(x: Int, y: Int): Float {
            val p = pixels[y.coerceIn(0, height - 1) * width + x.coerceIn(0, width - 1)]
            return luma(((p shr 16) and 0xFF) / 255f, ((p shr 8) and 0xFF) / 255f, (p and 0xFF) / 255f)
        }
        for (y in 0 until height) for (x in 0 until width) {
            val gx = lum(x + 1, y) - lum(x - 1, y)
            val gy = lum(x, y + 1) - lum(x, y - 1)
            out[y * width + x] = sqrt(gx * gx + gy * gy) * 4f
        }
        return out
    }

    // Averages samples along a line through each pixel.
    private fun directional(pixels: IntArray, width: Int, height: Int, length: Int, ux: Float, uy: Float): IntArray {
        val out = IntArray(pixels.size)
        // Nine samples spread evenly from -length/2 to +length/2, e.g. length 60 samples at -30,
        // -22.5 and so on up to 30, the pixel itself included.
        val steps = 9
        for (y in 0 until height) for (x in 0 until width) {
            var r = 0; var g = 0; var b = 0
            for (s in 0 until steps) {
                val t = (s / (steps - 1f) - 0.5f) * length
                // Sample positions round to the nearest pixel and clamp to the image, so streaks
                // at the border repeat edge pixels.
                val p = pixels[(y + t * uy).roundToInt().coerceIn(0, height - 1) * width + (x + t * ux).roundToInt().coerceIn(0, width - 1)]
                r += (p shr 16) and 0xFF; g += (p shr 8) and 0xFF; b += p and 0xFF
            }
            // Integer average of the nine samples, with alpha from the pixel itself.
            out[y * width + x] = (pixels[y * width + x] and 0xFF000000.toInt()) or ((r / steps) shl 16) or ((g / steps) shl 8) or (b / steps)
        }
        return out
    }

    // Averages samples towards the centre: the farther from it, the longer the streak.
    private fun zoom(pixels: IntArray, width: Int, height: Int, cx: Float, cy: Float, amount: Float): IntArray {
        val out = IntArray(pixels.size)
        val steps = 9
        for (y in 0 until height) for (x in 0 until width) {
            var r = 0; var g = 0; var b = 0
            for (s in 0 until steps) {
                // t runs from 1 (the pixel) down to 1 - amount and scales the offset from the
                // centre, so the streak grows with distance: amount 0.15 and a pixel 400 px away
                // span 60 px, while the centre is not smeared.
                val t = 1f - amount * s / (steps - 1f)
                val p = pixels[(cy + (y - cy) * t).roundToInt().coerceIn(0, height - 1) * width + (cx + (x - cx) * t).roundToInt().coerceIn(0, width - 1)]
                r += (p shr 16) and 0xFF; g += (p shr 8) and 0xFF; b += p and 0xFF
            }
            out[y * width + x] = (pixels[y * width + x] and 0xFF000000.toInt()) or ((r / steps) shl 16) or ((g / steps) shl 8) or (b / steps)
        }
        return out
    }
}
