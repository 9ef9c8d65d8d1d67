/*
 * A function object that runs one of three jobs chosen by kind, using state and scope for its
 * objects. Kind 0 drops stale tracked instances of a TrackingScope. Kind 1 places a
 * ScrollingLayout's child shifted by its clamped scroll value. Any other kind updates a
 * VerticalScrollLayout's scroller from the cursor rectangle, then places its child at the
 * resulting offset. index means something different per kind: the current token, the upper scroll
 * bound, or a value passed on to the scroller update.
 */
package unnamed

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.ui.layout.Placeable

class LayoutPlacementLambda(
    val kind: Byte,
    val index: Int,
    val state: Any?,
    val scope: Any?
) : Function1<Any?, Any?> {
    /**
     * Builds kind 2, with the layout stored as state and the placeable as scope.
     */
    constructor(layout: VerticalScrollLayout, placeable: Placeable, index: Int) : this(2, index, layout, placeable)

    override fun invoke(p1: Any?): Any? {
        val kind = kind
        val index = index
        val scope = scope
        val state = state
        when (kind) {
            0.toByte() -> {
                val trackingScope = state as TrackingScope
                val instances = scope as ObjectIntHashMap
                val composition = p1 as ObservedComposition?
                // Drops every tracked instance whose token is not the current one, together with its observations.
                if (trackingScope.currentToken == index && instances == trackingScope.trackedInstances &&
                    composition is ObservedCompositionImpl
                ) {
                    // Each metadata Long covers eight slots, one byte each, read from the low byte
                    // up by shifting right 8 per slot.
                    val metadata = instances.metadata
                    val lastGroup = metadata.size - 2
                    if (lastGroup >= 0) {
                        var group = 0
                        while (true) {
                            var word = metadata[group]
                            if (((word.inv() shl 7) and word and -0x7f7f7f7f7f7f7f80L) != -9187201950435737472L) {
                                // Gives 8 slots for every group before lastGroup and 7 for
                                // lastGroup itself. With lastGroup 2, group 0 gives (0 - 2).inv()
                                // = 1, which shifts to 0 and leaves 8. Group 2 gives 0.inv() = -1,
                                // which shifts to 1 and leaves 7.
                                val slots = 8 - ((group - lastGroup).inv() ushr 31)
                                for (slot in 0 until slots) {
                                    // Only slots whose current low byte is below 128 are visited.
                                    // The word is shifted after every slot, visited or not, so the
                                    // byte always lines up with slot.
                                    if ((0xffL and word) < 128L) {
                                        val slotIndex = (group shl 3) + slot
                                        val instance = instances.keys[slotIndex]
                                        // An instance is stale when the token stored with it
                                        // differs from index. The guard above checked that index
                                        // equals the scope's currentToken.
                                        val stale = instances.values[slotIndex] != index
                                        if (stale) {
                                            val observations = composition.observations
                                            ScopeMaps.remove(observations, instance, trackingScope)
                                            if (instance is DerivedValue) {
                                                // The observation is removed first, so a derived
                                                // value loses its derivedStates entry only if no
                                                // other observation of it is left.
                                                if (!observations.contains(instance)) {
                                                    ScopeMaps.removeScope(composition.derivedStates, instance)
                                                }
                                                val dependencies = trackingScope.trackedDependencies
                                                if (dependencies != null) {
                                                    dependencies.remove(instance)
                                                }
                                            }
                                        }
                                        if (stale) {
                                            // Removing the slot comes last because the cleanup
                                            // above still uses the key read from it.
                                            instances.removeValueAt(slotIndex)
                                        }
                                    }
                                    word = word shr 8
                                }
                                // Only the last group scans fewer than 8 slots, so this ends the
                                // walk.
                                if (slots != 8) {
                                    break
                                }
                            }
                            if (group == lastGroup) {
                                break
                            }
                            group++
                        }
                    }
                }
                return Unit
            }
            1.toByte() -> {
                val layout = state as ScrollingLayout
                val placeable = scope as Placeable
                val placementScope = p1 as Placeable.PlacementScope
                // Clamped to the range 0 to index. With index 300, a scroll of 450 places as 300
                // and -5 places as 0.
                var scroll = layout.scrollState.valueState.intValue
                if (scroll < 0) {
                    scroll = 0
                }
                if (scroll > index) {
                    scroll = index
                }
                // With reverse scrolling the shift is scroll - index, e.g. -200 for scroll 100 and
                // index 300; otherwise it is -scroll.
                var offset = if (layout.reverseScrolling) scroll - index else -scroll
                val x: Int
                // A vertical layout moves the child on y only; otherwise the shift moves to x and
                // y becomes 0.
                if (layout.isVertical) {
                    x = 0
                } else {
                    x = offset
                    offset = 0
                }
                // placementScope.v is true only while this one placement call runs.
                placementScope.v = true
                Placeable.PlacementScope.F(placementScope, placeable, x, offset, null, 12)
                placementScope.v = false
                return Unit
            }
            else -> {
                val layout = state as VerticalScrollLayout
                val placeable = scope as Placeable
                val placementScope = p1 as Placeable.PlacementScope
                val cursorOffset = layout.cursorOffset
                val scrollerPosition = layout.scrollerPosition
                val transformedText = layout.transformedText
                val layoutResult = layout.textLayoutResultProvider.invoke() as TextLayoutHolder?
                val cursorRect = CursorRects.cursorRectInScroller(
                    placementScope,
                    cursorOffset,
                    transformedText,
                    layoutResult?.value,
                    false,
                    placeable.X0()
                )
                // The scroller is updated before placing, so the offset read in the next call
                // already includes this frame's cursor rectangle.
                scrollerPosition.update(Orientation.Vertical, cursorRect, index, placeable.L0())
                // The child sits at x 0 and at y the negated offset rounded to the nearest int; an
                // offset of 12.6 gives -13.
                Placeable.PlacementScope.D(
                    placementScope,
                    placeable,
                    0,
                    Math.round(-scrollerPosition.offsetState.floatValue),
                    0.0f,
                    4,
                    null
                )
                return Unit
            }
        }
    }
}
