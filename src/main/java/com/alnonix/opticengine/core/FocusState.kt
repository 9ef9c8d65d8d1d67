package com.alnonix.opticengine.core

enum class FocusMode(
    /** The overlay's pinch or handle changes [FocusState.radius]. */
    val resizesRadius: Boolean,
    /** A drag moves the focus centre. */
    val movesCenter: Boolean,
    /** A twist changes [FocusState.angleDegrees]. */
    val rotates: Boolean,
) {
    OFF(false, false, false),
    RADIAL(true, true, false),
    LINEAR(true, true, true),
    MIRRORED(true, true, true),
    GAUSSIAN(false, false, false),
    ZOOM(false, true, false),
    MOTION(false, false, true),
    BOKEH(true, true, false),
    IRIS_BLADES(true, true, false),
    DEPTH(true, true, false),
    EDGE_PROTECT(true, true, false),
}

/**
 * Selective blur: the sharp area is centred at ([centerX], [centerY]) in normalised output
 * coordinates with [radius] a fraction of the shorter side, and [feather] softens its edge.
 */
data class FocusState(
    val mode: FocusMode = FocusMode.OFF,
    val strength: Float = 0.5f,
    val blades: Int = 6,
    val irisRotationDegrees: Double = 0.0,
    val centerX: Float = 0.5f,
    val centerY: Float = 0.5f,
    val radius: Float = 0.3f,
    val aspect: Float = 1f,
    val angleDegrees: Float = 0f,
    val feather: Float = 0.5f,
    val sensitivity: Float = 0.5f,
    val highlights: Float = 2f,
    val depth: Float = 0.5f,
) {
    val isIdentity: Boolean get() = mode == FocusMode.OFF || strength == 0f
}
