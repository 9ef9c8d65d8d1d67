/*
 * Models a clip trim as a start offset and an optional end, where a null end means the clip's full
 * duration. range resolves the end against a duration and validates it, and canonical folds an end
 * equal to the duration back to null. movingStart and movingEnd clamp a dragged handle so the
 * window keeps a minimum length, then canonicalize.
 */
package com.alnonix.opticengine.core

/**
 * Trim model.
 *
 * start == 0 and end == durationMillis are equivalent and canonicalized to
 * start == 0 and end == null.
 */
data class TrimState(
    val startMillis: Long = 0L,
    val endMillis: Long? = null,
) {
    init {
        require(startMillis >= 0L)
        require(endMillis == null || endMillis > startMillis)
    }

    /**
     * This is true only when the end is stored as null, so an explicit end equal to the duration
     * reads as false until canonical is applied.
     */
    val isIdentity: Boolean get() = startMillis == 0L && endMillis == null

    fun range(durationMillis: Long): TrimRange {
        val end = endMillis ?: durationMillis
        require(durationMillis > 0L)
        require(startMillis < end)
        require(end <= durationMillis)
        return TrimRange(startMillis, end)
    }

    fun canonical(durationMillis: Long): TrimState {
        val end = range(durationMillis).endMillis
        return copy(endMillis = if (end >= durationMillis) null else end)
    }

    fun movingStart(
        value: Long,
        duration: Long,
        minimum: Long = 500L,
    ): TrimState {
        require(minimum > 0L)
        val current = range(duration)
        // The minimum is capped at the duration so that short clips still yield a valid range: a
        // 300 ms clip with a 500 ms minimum uses 300.
        val effectiveMinimum = minimum.coerceAtMost(duration)
        val resultingEnd = maxOf(current.endMillis, effectiveMinimum)
        // With duration 10000, end 10000 and minimum 500, the start is clamped to 0..9500, so a
        // drag to 9800 lands on 9500.
        val start = value.coerceIn(0L, resultingEnd - effectiveMinimum)
        return TrimState(startMillis = start, endMillis = resultingEnd)
            .canonical(duration)
    }

    fun movingEnd(
        value: Long,
        duration: Long,
        minimum: Long = 500L,
    ): TrimState {
        require(minimum > 0L)
        val current = range(duration)
        val effectiveMinimum = minimum.coerceAtMost(duration)
        val resultingStart = minOf(current.startMillis, duration - effectiveMinimum)
        val end = value.coerceIn(resultingStart + effectiveMinimum, duration)
        return TrimState(startMillis = resultingStart, endMillis = end)
            .canonical(duration)
    }

    companion object {
        val Full = TrimState()
    }
}
