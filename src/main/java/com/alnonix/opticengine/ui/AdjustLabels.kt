/*
 * Maps each adjustment tool to the string resource id that the UI shows as its label.
 */
package com.alnonix.opticengine.ui

import com.alnonix.opticengine.core.AdjustTool

internal val AdjustTool.label: Int
    get() = when (this) {
        AdjustTool.EXPOSURE -> R.string.optic_adjust_exposure
        AdjustTool.BRIGHTNESS -> R.string.optic_adjust_brightness
        AdjustTool.CONTRAST -> R.string.optic_adjust_contrast
        AdjustTool.GAMMA -> R.string.optic_adjust_gamma
        AdjustTool.HIGHLIGHTS -> R.string.optic_adjust_highlights
        AdjustTool.SHADOWS -> R.string.optic_adjust_shadows
        AdjustTool.WHITES -> R.string.optic_adjust_whites
        AdjustTool.BLACKS -> R.string.optic_adjust_blacks
        AdjustTool.TEMPERATURE -> R.string.optic_adjust_temperature
        AdjustTool.TINT -> R.string.optic_adjust_tint
        AdjustTool.SATURATION -> R.string.optic_adjust_saturation
        AdjustTool.VIBRANCE -> R.string.optic_adjust_vibrance
        AdjustTool.SHARPNESS -> R.string.optic_adjust_sharpness
        AdjustTool.CLARITY -> R.string.optic_adjust_clarity
        AdjustTool.VIGNETTE -> R.string.optic_adjust_vignette
        AdjustTool.VIGNETTE_SIZE -> R.string.optic_adjust_vignette_size
    }
