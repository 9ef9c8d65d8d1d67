package com.alnonix.opticengine.core

/** A resolved trim: the kept part of a clip, in milliseconds. */
data class TrimRange(val startMillis: Long, val endMillis: Long) {
    val durationMillis: Long get() = endMillis - startMillis

    fun clampPosition(positionMillis: Long): Long = positionMillis.coerceIn(startMillis, endMillis)
}
