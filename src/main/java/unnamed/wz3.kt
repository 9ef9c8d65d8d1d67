/*
 * Pairs window bounds with a density as a value object; equality needs the exact same class, equal
 * bounds and equal density, so a subclass instance never equals a base one, and hashing combines
 * bounds.hashCode() * 31 with density.hashCode().
 */
package unnamed

import android.graphics.Rect

class WindowMetrics(
    val bounds: WindowBounds,
    val density: Float,
) {
    constructor(rect: Rect, density: Float) : this(WindowBounds(rect), density)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (WindowMetrics::class.java != other?.javaClass) return false
        other as WindowMetrics
        if (bounds != other.bounds) return false
        return density == other.density
    }

    override fun hashCode(): Int {
        val result = bounds.hashCode() * 31
        return density.hashCode() + result
    }

    override fun toString(): String = "WindowMetrics(_bounds=$bounds, density=$density)"
}
