/*
 * Layout variant 19 holding a minimized and an expanded alignment, both set from the same factory
 * call. Equality, hashing and text form behave like a data class whose always-minimized flag is
 * fixed to false.
 */
package unnamed

class CutoutAlignment : LayoutVariant(19) {
    val minimizedAlignment: androidx.compose.ui.b.b_2 = androidx.compose.ui.b.a_3.h()
    val expandedAlignment: androidx.compose.ui.b.b_2 = androidx.compose.ui.b.a_3.h()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CutoutAlignment) return false
        return minimizedAlignment == other.minimizedAlignment && expandedAlignment == other.expandedAlignment
    }

    override fun hashCode(): Int {
        // 38347 == false.hashCode() * 31, for the fixed isAlwaysMinimized flag
        val i = (minimizedAlignment.hashCode() + 38347) * 31
        // Two instances with equal alignments always produce the same hash, as equals requires.
        return expandedAlignment.hashCode() + i
    }

    override fun toString(): String =
        "Cutout(isAlwaysMinimized=false, minimizedAlignment=" + minimizedAlignment + ", expandedAlignment=" + expandedAlignment + ")"
}
