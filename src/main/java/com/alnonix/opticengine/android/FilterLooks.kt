/*
 * Describes each filter as a Look, a set of colour parameters that apply runs on one pixel at a
 * time in a fixed order: contrast and brightness, warmth and tint, saturation, duo-tone, shadow
 * and highlight tints, fade, invert, grain, then halftone. FilterLooks maps filter ids to these
 * Looks. BitmapRenderer.render calls apply per pixel after the adjustments and blends the result
 * by the filter's intensity. apply never reads vignette; render adds it to the user's vignette
 * instead.
 */
package com.alnonix.opticengine.android

import kotlin.math.sin

/**
 * One filter as plain colour operations: [saturation], [contrast] and [brightness]; [warmth] and
 * [tint] shift colour; [fade] lifts the blacks; [mono] drops colour, [dark]..[light] then map
 * brightness onto two colours (duo-tone) or [shadows]/[highlights] tint the tones; [invert],
 * [grain], [halftone] and [vignette] as named.
 */
internal class Look(
    val saturation: Float = 1f,
    val contrast: Float = 1f,
    val brightness: Float = 0f,
    val warmth: Float = 0f,
    val tint: Float = 0f,
    val fade: Float = 0f,
    val mono: Boolean = false,
    val dark: Int? = null,
    val light: Int? = null,
    val shadows: Int? = null,
    val highlights: Int? = null,
    val invert: Boolean = false,
    val grain: Float = 0f,
    val halftone: Boolean = false,
    val vignette: Float = 0f,
) {
    /**
     * Changes rgb in place without clamping the result, which render clamps when packing; x and y
     * matter only for grain and halftone.
     */
    fun apply(rgb: FloatArray, x: Int, y: Int) {
        // Contrast pivots on 0.5 and brightness is added after, e.g. contrast 1.4 turns 0.7 into
        // 0.78.
        for (c in 0..2) rgb[c] = (rgb[c] - 0.5f) * contrast + 0.5f + brightness
        // Warmth 1 adds 0.12 to red and takes 0.12 from blue; tint 1 takes 0.1 from green and adds
        // 0.04 to red and to blue, so positive tint leans magenta and negative leans green.
        rgb[0] += warmth * 0.12f + tint * 0.04f
        rgb[1] -= tint * 0.1f
        rgb[2] += -warmth * 0.12f + tint * 0.04f
        // Luma of the shifted colour; once clamped below, this value drives duo-tone, the tone
        // tints and halftone, so the saturation step does not change it.
        var lum = 0.2126f * rgb[0] + 0.7152f * rgb[1] + 0.0722f * rgb[2]
        // mono forces saturation to 0 whatever the saturation field holds, so every channel
        // becomes lum.
        val s = if (mono) 0f else saturation
        for (c in 0..2) rgb[c] = lum + (rgb[c] - lum) * s
        // Clamped only after desaturation, so a mono pixel keeps its unclamped grey while the tone
        // steps use 0..1.
        lum = lum.coerceIn(0f, 1f)
        // Duo-tone needs both colours; with only one set it is skipped.
        if (dark != null && light != null) {
            // Replaces the colour with a blend from dark at lum 0 to light at lum 1, e.g. a dark
            // red byte of 0x00 and a light red byte of 0xFF give red = lum.
            for (c in 0..2) rgb[c] = part(dark, c) + (part(light, c) - part(dark, c)) * lum
        }
        // Pulls each channel 35% of the way towards the shadow colour at lum 0, fading to nothing
        // at lum 1, e.g. lum 0.2 with a channel at 0.3 heading for 0 drops by 0.3 * 0.8 * 0.35 =
        // 0.084.
        shadows?.let { color -> for (c in 0..2) rgb[c] += (part(color, c) - rgb[c]) * (1f - lum) * 0.35f }
        // Mirror for highlights, with the full 35% pull at lum 1; a look with both colours applies
        // both.
        highlights?.let { color -> for (c in 0..2) rgb[c] += (part(color, c) - rgb[c]) * lum * 0.35f }
        // Lifts blacks and lowers whites towards 0.5: fade 0.3 maps 0 to 0.15 and 1 to 0.85.
        if (fade != 0f) for (c in 0..2) rgb[c] = fade * 0.5f + rgb[c] * (1f - fade * 0.5f)
        // Inverts after all colour work, so fade and tints are inverted too.
        if (invert) for (c in 0..2) rgb[c] = 1f - rgb[c]
        // Skipped for looks without grain, so the sine is not computed for every pixel.
        if (grain != 0f) {
            // Pseudo-random noise in [-0.5, 0.5) that depends only on the pixel's position, so the
            // same pixel always gets the same value.
            val noise = (sin(x * 12.9898f + y * 78.233f) * 43758.547f).let { it - kotlin.math.floor(it) } - 0.5f
            // The same noise goes to all three channels, so grain changes brightness, not hue;
            // grain 0.12 moves a channel by at most ±0.06.
            for (c in 0..2) rgb[c] += noise * grain
        }
        if (halftone) {
            // The image is split into 6 x 6 cells, and dx and dy are the pixel's offsets from its
            // cell's centre, e.g. x % 6 = 0 gives -2.5.
            val cell = 6
            val dx = (x % cell) - cell / 2f + 0.5f
            val dy = (y % cell) - cell / 2f + 0.5f
            // Squared distance from the cell centre divided by 18, so dot is 0 at the centre and
            // about 0.69 at a corner pixel of the cell.
            val dot = (dx * dx + dy * dy) / (cell * cell / 2f)
            // Pixels nearer than 1 - lum become black ink and the rest white, so darker tones grow
            // bigger dots: lum 0 inks the whole cell and lum 1 none of it.
            val ink = if (dot < 1f - lum) 0f else 1f
            // The output is pure black or white, and the colour is dropped.
            for (c in 0..2) rgb[c] = ink
        }
    }

    /**
     * Reads channel 0, 1 or 2 (red, green, blue) of a 0xRRGGBB colour as 0..1, e.g. channel 1 of
     * 0x00FF00 is 1.
     */
    private fun part(color: Int, channel: Int) = ((color shr (16 - channel * 8)) and 0xFF) / 255f
}

/**
 * Lookup from filter id to Look; render asks it only for non-identity filters.
 */
internal object FilterLooks {
    /**
     * Colours are 0xRRGGBB ints without alpha, read through part, and omitted fields take Look's
     * neutral defaults. The map is built once, when the object is first used. A negative vignette,
     * as in halo, turns the darkening in render into a lift.
     */
    private val looks: Map<String, Look> = mapOf(
        "vivid" to Look(saturation = 1.4f, contrast = 1.1f),
        "warm" to Look(warmth = 0.6f),
        "cool" to Look(warmth = -0.6f),
        "fresh" to Look(saturation = 1.15f, brightness = 0.04f, warmth = -0.15f),
        "clean" to Look(contrast = 1.05f, brightness = 0.03f, saturation = 0.95f),
        "bright" to Look(brightness = 0.1f),
        "soft" to Look(contrast = 0.85f, fade = 0.15f),
        "natural" to Look(saturation = 1.05f, contrast = 1.02f),
        "crisp" to Look(contrast = 1.2f, saturation = 1.05f),
        "enhance" to Look(contrast = 1.1f, saturation = 1.15f, brightness = 0.02f),
        "airy" to Look(brightness = 0.08f, contrast = 0.9f, saturation = 0.9f),
        "daylight" to Look(warmth = 0.15f, brightness = 0.04f),
        "clarity" to Look(contrast = 1.15f),
        "balanced" to Look(contrast = 1.05f, saturation = 1.05f),
        "tealOrange" to Look(shadows = 0x008080, highlights = 0xFF9A40, saturation = 1.1f),
        "goldenHour" to Look(warmth = 0.7f, highlights = 0xFFC060),
        "sunset" to Look(warmth = 0.8f, tint = 0.3f, saturation = 1.2f),
        "emerald" to Look(highlights = 0x40C080, shadows = 0x004020),
        "ruby" to Look(highlights = 0xE0304A, saturation = 1.1f),
        "sapphire" to Look(highlights = 0x3050E0, shadows = 0x001040),
        "coral" to Look(highlights = 0xFF7F60, warmth = 0.2f),
        "violet" to Look(highlights = 0x9050E0, tint = 0.3f),
        "cyan" to Look(highlights = 0x40E0E0, warmth = -0.3f),
        "amber" to Look(highlights = 0xFFB000, warmth = 0.4f),
        "peach" to Look(highlights = 0xFFC0A0, brightness = 0.03f),
        "honey" to Look(highlights = 0xF0B040, warmth = 0.35f),
        "blush" to Look(highlights = 0xF0A0B0, tint = 0.2f),
        "aqua" to Look(highlights = 0x60D0E0, warmth = -0.2f),
        "magenta" to Look(highlights = 0xE040C0, tint = 0.5f),
        "dramatic" to Look(contrast = 1.4f, saturation = 0.85f, vignette = 0.5f),
        "noir" to Look(mono = true, contrast = 1.4f, vignette = 0.4f),
        "moody" to Look(contrast = 1.15f, saturation = 0.75f, brightness = -0.05f),
        "thriller" to Look(shadows = 0x103020, contrast = 1.25f, saturation = 0.7f),
        "shadow" to Look(brightness = -0.1f, contrast = 1.2f),
        "tungsten" to Look(warmth = -0.7f, tint = -0.1f),
        "neon" to Look(saturation = 1.6f, contrast = 1.2f, tint = 0.3f),
        "blockbuster" to Look(shadows = 0x005060, highlights = 0xFFA050, contrast = 1.2f),
        "gotham" to Look(saturation = 0.4f, contrast = 1.3f, warmth = -0.3f),
        "matrix" to Look(highlights = 0x40FF60, shadows = 0x002010, saturation = 0.6f),
        "blade" to Look(shadows = 0x004050, highlights = 0xFF8030, contrast = 1.15f),
        "dusk" to Look(highlights = 0xC080A0, brightness = -0.05f, warmth = 0.2f),
        "midnight" to Look(shadows = 0x001040, brightness = -0.08f, warmth = -0.4f),
        "smoke" to Look(saturation = 0.5f, fade = 0.25f),
        "tension" to Look(contrast = 1.35f, saturation = 0.8f, tint = -0.2f),
        "film" to Look(fade = 0.15f, contrast = 1.05f, grain = 0.04f),
        "fade" to Look(fade = 0.35f, saturation = 0.85f),
        "sepia" to Look(mono = true, dark = 0x2A1A0A, light = 0xFFE8C0),
        "retro" to Look(warmth = 0.35f, fade = 0.2f, saturation = 0.8f),
        "polaroid" to Look(fade = 0.2f, warmth = 0.2f, highlights = 0xFFF0D0),
        "kodachrome" to Look(saturation = 1.3f, contrast = 1.15f, warmth = 0.2f),
        "portra" to Look(saturation = 0.9f, warmth = 0.2f, fade = 0.08f),
        "fuji" to Look(saturation = 1.1f, tint = -0.2f, shadows = 0x204030),
        "lomo" to Look(saturation = 1.35f, contrast = 1.3f, vignette = 0.8f),
        "expired" to Look(tint = 0.4f, fade = 0.3f, saturation = 0.7f),
        "velvia" to Look(saturation = 1.5f, contrast = 1.2f),
        "superia" to Look(tint = -0.25f, saturation = 1.1f),
        "instant" to Look(fade = 0.25f, warmth = 0.15f, contrast = 0.95f),
        "agfa" to Look(warmth = 0.3f, saturation = 1.15f, contrast = 1.1f),
        "grain" to Look(grain = 0.12f),
        "mono" to Look(mono = true),
        "silver" to Look(mono = true, brightness = 0.05f, contrast = 1.1f),
        "carbon" to Look(mono = true, brightness = -0.08f, contrast = 1.3f),
        "ink" to Look(mono = true, contrast = 1.8f),
        "graphite" to Look(mono = true, contrast = 0.9f, fade = 0.15f),
        "charcoal" to Look(mono = true, brightness = -0.12f, contrast = 1.2f),
        "slate" to Look(mono = true, dark = 0x101820, light = 0xE0E8F0),
        "platinum" to Look(mono = true, dark = 0x181818, light = 0xF4F0EA, brightness = 0.05f),
        "tin" to Look(mono = true, dark = 0x141A1E, light = 0xD8DEE2, fade = 0.1f),
        "selenium" to Look(mono = true, dark = 0x200818, light = 0xF0E4E8),
        "highContrast" to Look(mono = true, contrast = 2f),
        "filmGrain" to Look(mono = true, grain = 0.15f),
        "glow" to Look(brightness = 0.08f, contrast = 0.9f, highlights = 0xFFF0E0),
        "silk" to Look(contrast = 0.85f, fade = 0.1f, brightness = 0.03f),
        "peachSkin" to Look(highlights = 0xFFC8A8, warmth = 0.15f),
        "porcelain" to Look(brightness = 0.08f, saturation = 0.8f, warmth = -0.1f),
        "rose" to Look(highlights = 0xF8B0C0, tint = 0.2f),
        "honeyLight" to Look(highlights = 0xF8D080, brightness = 0.05f),
        "luminous" to Look(brightness = 0.12f, contrast = 0.95f),
        "dewy" to Look(brightness = 0.05f, saturation = 1.05f, contrast = 0.9f),
        "studio" to Look(contrast = 1.1f, saturation = 0.95f, brightness = 0.04f),
        "beauty" to Look(contrast = 0.88f, brightness = 0.06f, warmth = 0.1f),
        "candlelight" to Look(warmth = 0.8f, brightness = -0.04f, highlights = 0xFFB060),
        "golden" to Look(warmth = 0.5f, highlights = 0xFFD070),
        "vista" to Look(saturation = 1.2f, contrast = 1.1f, warmth = -0.1f),
        "forest" to Look(highlights = 0x70C060, shadows = 0x103010, saturation = 1.1f),
        "ocean" to Look(highlights = 0x60B0E0, shadows = 0x002040),
        "desert" to Look(warmth = 0.5f, saturation = 0.9f, highlights = 0xF0C890),
        "alpine" to Look(warmth = -0.3f, brightness = 0.05f, contrast = 1.1f),
        "tropical" to Look(saturation = 1.4f, tint = -0.1f, brightness = 0.03f),
        "arctic" to Look(warmth = -0.7f, brightness = 0.08f, saturation = 0.8f),
        "canyon" to Look(warmth = 0.55f, contrast = 1.15f, highlights = 0xE08040),
        "meadow" to Look(highlights = 0xB0E070, saturation = 1.15f),
        "horizon" to Look(highlights = 0xFFD0A0, shadows = 0x203050),
        "sunrise" to Look(highlights = 0xFFB080, warmth = 0.4f, brightness = 0.04f),
        "autumn" to Look(highlights = 0xE09040, warmth = 0.45f, saturation = 1.1f),
        "melancholy" to Look(saturation = 0.6f, warmth = -0.3f, brightness = -0.04f),
        "dreamy" to Look(fade = 0.2f, brightness = 0.06f, highlights = 0xF0D8F0),
        "euphoria" to Look(saturation = 1.45f, brightness = 0.06f),
        "solitude" to Look(saturation = 0.5f, warmth = -0.4f),
        "serenity" to Look(highlights = 0xB0D0F0, contrast = 0.9f),
        "nostalgia" to Look(warmth = 0.4f, fade = 0.25f, saturation = 0.75f),
        "wanderlust" to Look(warmth = 0.25f, saturation = 1.15f, contrast = 1.05f),
        "ethereal" to Look(brightness = 0.1f, fade = 0.2f, saturation = 0.85f),
        "brooding" to Look(brightness = -0.1f, saturation = 0.7f, contrast = 1.2f),
        "haze" to Look(fade = 0.3f, contrast = 0.85f),
        "velvet" to Look(shadows = 0x300820, contrast = 1.1f, saturation = 1.1f),
        "whisper" to Look(saturation = 0.7f, brightness = 0.06f, fade = 0.15f),
        "storm" to Look(warmth = -0.45f, contrast = 1.25f, saturation = 0.6f),
        "longing" to Look(highlights = 0xD0B0C0, saturation = 0.8f),
        "reverie" to Look(highlights = 0xE0C0F0, fade = 0.15f),
        "pop" to Look(saturation = 1.7f, contrast = 1.25f),
        "frost" to Look(warmth = -0.8f, brightness = 0.06f, saturation = 0.7f),
        "chrome" to Look(contrast = 1.25f, saturation = 1.2f, brightness = 0.02f),
        "matte" to Look(fade = 0.3f, contrast = 0.9f),
        "crossProcess" to Look(shadows = 0x002060, highlights = 0xF0F060, contrast = 1.2f),
        "infrared" to Look(dark = 0x200010, light = 0xFFE0F0, mono = true, contrast = 1.2f),
        "cyanotype" to Look(mono = true, dark = 0x0A2A5A, light = 0xE0F0FF),
        "bleachBypass" to Look(saturation = 0.45f, contrast = 1.4f),
        "overexposed" to Look(brightness = 0.22f, contrast = 0.9f),
        "loFi" to Look(saturation = 1.3f, contrast = 1.4f, vignette = 0.6f),
        "invert" to Look(invert = true),
        "halftone" to Look(halftone = true),
        "sunbeam" to Look(highlights = 0xFFE080, brightness = 0.06f),
        "flare" to Look(highlights = 0xFFC080, brightness = 0.08f, contrast = 0.9f),
        "backlit" to Look(brightness = 0.1f, fade = 0.12f, warmth = 0.2f),
        "softLight" to Look(contrast = 0.85f, brightness = 0.04f),
        "hardLight" to Look(contrast = 1.45f),
        "overcast" to Look(warmth = -0.25f, saturation = 0.75f, contrast = 0.9f),
        "firelight" to Look(warmth = 0.9f, highlights = 0xFF8040),
        "starlight" to Look(warmth = -0.5f, brightness = -0.06f, highlights = 0xD0E0FF),
        "twilight" to Look(highlights = 0xA080D0, shadows = 0x101040),
        "halo" to Look(brightness = 0.1f, vignette = -0.4f),
        "shade" to Look(brightness = -0.12f),
        "warmth" to Look(warmth = 0.45f),
        "duoMidnightBlue" to Look(mono = true, dark = 0x0A1033, light = 0x8FB4FF),
        "duoEmber" to Look(mono = true, dark = 0x2B0A00, light = 0xFFB060),
        "duoPlum" to Look(mono = true, dark = 0x220A2A, light = 0xE0A0E8),
        "duoSage" to Look(mono = true, dark = 0x1A2418, light = 0xC8DCC0),
        "duoRust" to Look(mono = true, dark = 0x2A0E04, light = 0xE89060),
        "duoOcean" to Look(mono = true, dark = 0x001A2A, light = 0x80E0F0),
        "duoWine" to Look(mono = true, dark = 0x2A0010, light = 0xE07090),
        "duoBronze" to Look(mono = true, dark = 0x201408, light = 0xE0B070),
        "duoCobalt" to Look(mono = true, dark = 0x000A3A, light = 0x70A0FF),
        "duoTerracotta" to Look(mono = true, dark = 0x2A1008, light = 0xF0A080),
        "duoMoss" to Look(mono = true, dark = 0x101A08, light = 0xB0D080),
        "duoMauve" to Look(mono = true, dark = 0x1E1020, light = 0xE0B8E0),
    )

    /** The look of the filter with [id]; "none" and unknown ids change nothing. */
    fun look(id: String): Look = looks[id] ?: Look()
}
