/*
 * Maps every FocusMode constant to the string resource id of its display label, so UI code can
 * show a mode's name; a single when expression does all the mapping.
 */
package com.alnonix.opticengine.ui

import com.alnonix.opticengine.core.FocusMode

/** String resource naming this focus mode. */
internal val FocusMode.label: Int
    get() = when (this) {
        // There is no else branch, so adding a FocusMode constant without a matching row here
        // stops the build until its label is added.
        FocusMode.OFF          -> R.string.optic_mode_off
        FocusMode.RADIAL       -> R.string.optic_mode_radial
        FocusMode.LINEAR       -> R.string.optic_mode_linear
        FocusMode.MIRRORED     -> R.string.optic_mode_mirrored
        FocusMode.GAUSSIAN     -> R.string.optic_mode_gaussian
        FocusMode.ZOOM         -> R.string.optic_mode_zoom
        FocusMode.MOTION       -> R.string.optic_mode_motion
        FocusMode.BOKEH        -> R.string.optic_mode_bokeh
        FocusMode.IRIS_BLADES  -> R.string.optic_mode_iris
        FocusMode.DEPTH        -> R.string.optic_mode_depth
        FocusMode.EDGE_PROTECT -> R.string.optic_mode_edge
    }
