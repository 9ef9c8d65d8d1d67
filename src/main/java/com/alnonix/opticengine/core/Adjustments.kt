package com.alnonix.opticengine.core

import kotlin.math.roundToInt

/** The value of each [AdjustTool]; tools left out stand at their neutral value. */
class Adjustments private constructor(private val values: Map<AdjustTool, Float>) {
    constructor() : this(emptyMap())

    operator fun get(tool: AdjustTool): Float = values[tool] ?: tool.neutral

    fun with(tool: AdjustTool, value: Float): Adjustments {
        val clamped = value.coerceIn(tool.minimum, tool.maximum)
        return Adjustments(if (clamped == tool.neutral) values - tool else values + (tool to clamped))
    }

    val isIdentity: Boolean get() = values.isEmpty()

    /** The colour temperature that [AdjustTool.TEMPERATURE] stands for. */
    val kelvin: Float get() = NEUTRAL_KELVIN - get(AdjustTool.TEMPERATURE) * KELVIN_PER_STEP

    override fun equals(other: Any?): Boolean = other is Adjustments && other.values == values
    override fun hashCode(): Int = values.hashCode()
    override fun toString(): String = "Adjustments($values)"

    companion object {
        private const val NEUTRAL_KELVIN = 6500f
        private const val KELVIN_PER_STEP = 33f

        /** The [AdjustTool.TEMPERATURE] value that gives [kelvin]: warmer below daylight, cooler above. */
        fun warmthFromKelvin(kelvin: Int): Float =
            ((NEUTRAL_KELVIN - kelvin) / KELVIN_PER_STEP).roundToInt().toFloat()
                .coerceIn(AdjustTool.TEMPERATURE.minimum, AdjustTool.TEMPERATURE.maximum)
    }
}

/** Audio of a video: muted, or scaled by [volume] (1 keeps it as it is). */
data class AudioState(val muted: Boolean = false, val volume: Float = 1f) {
    val isIdentity: Boolean get() = !muted && volume == 1f
}
