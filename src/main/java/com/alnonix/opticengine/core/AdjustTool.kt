/*
 * Lists the adjustment tools, each with a minimum, a maximum and a neutral value inside that
 * range.
 */
package com.alnonix.opticengine.core

public enum class AdjustTool(
    public val minimum: Float, public val maximum: Float, public val neutral: Float,
) {
    /**
     * The neutral value is not always the midpoint: CONTRAST runs from 0.5 to 2 with neutral 1.
     */
    EXPOSURE(-3f, 3f, 0f), BRIGHTNESS(-1f, 1f, 0f), CONTRAST(0.5f, 2f, 1f), GAMMA(0.2f, 5f, 1f),
    HIGHLIGHTS(-1f, 1f, 0f), SHADOWS(-1f, 1f, 0f), WHITES(-1f, 1f, 0f), BLACKS(-1f, 1f, 0f),
    TEMPERATURE(-100f, 100f, 0f), TINT(-1f, 1f, 0f), SATURATION(0f, 2f, 1f), VIBRANCE(-1f, 1f, 0f),
    SHARPNESS(0f, 2f, 0f), CLARITY(-1f, 1f, 0f), VIGNETTE(0f, 2f, 0f), VIGNETTE_SIZE(0f, 2f, 1f),
}
