/*
 * Splits a trim range longer than five minutes into consecutive five-minute parts. forRange
 * decides whether splitting is needed and counts the parts, and range(index) derives each part's
 * bounds from the source start, so only the last part can be shorter.
 */
package com.selbelio.OVFEditor.services

import com.alnonix.opticengine.core.OpticErrorCode
import com.alnonix.opticengine.core.OpticException
import com.alnonix.opticengine.core.TrimRange

/** Splits a source range into parts of at most five minutes each. */
class SnapchatVideoParts private constructor(
    val source: TrimRange,
    val count: Int,
) {
    companion object {
        /** Null when the source is five minutes or shorter. */
        @Throws(OpticException::class)
        fun forRange(source: TrimRange): SnapchatVideoParts? {
            if (source.durationMillis <= 300_000L) return null

            // Ceiling division: 600,001 ms gives (600,000 / 300,000) + 1 = 3 parts.
            val count = (
                (source.durationMillis - 1) / 300_000L
                ) + 1
            if (count > Int.MAX_VALUE.toLong()) {
                throw OpticException(OpticErrorCode.UNSUPPORTED_MEDIA)
            }
            return SnapchatVideoParts(source, count.toInt())
        }
    }

    fun range(index: Int): TrimRange {
        require(index in 0 until count)
        val start = source.startMillis + (index.toLong() * 300_000L)
        // Clamps the last part to the source end; with start 0 and 600,001 ms, index 2 spans
        // 600,000 to 600,001.
        val end = start + minOf(300_000L, source.endMillis - start)
        return TrimRange(start, end)
    }
}
