/*
 * Lays out a slider's thumb and track from two children picked out of measurables by layout id.
 * The thumb placeable comes from l0 with the incoming constraints. The track's placeable comes
 * from l0 with constraints derived from the negated thumb extent along the slider axis. Then,
 * separately for vertical and horizontal orientation, it works out the total size and the track
 * and thumb offsets, writes the total width and height into sliderState, and hands the placeables
 * and offsets to a SliderPlacement for the placement step.
 */
package unnamed

import kotlin.math.roundToInt

/**
 * Reads sliderState on every measure pass and also writes back into it, so each pass updates two
 * of its fields with the latest total size.
 */
class SliderMeasurePolicy(
    val orientation: androidx.compose.foundation.gestures.g,
    val sliderState: androidx.compose.material3.b0,
    val valueState: androidx.compose.runtime.x,
) : androidx.compose.ui.layout.p {

    override fun measure_3p2s80s(
        measureScope: androidx.compose.ui.layout.t,
        measurables: List<*>,
        constraints: Long,
    ): androidx.compose.ui.layout.q {
        val state = sliderState
        val distributedHeight = state.a_3
        val fractions = state.e
        var bounds = 0

        // first throws if no child carries the THUMB id, so both THUMB and TRACK children must be
        // present. The === test requires that exact SliderComponent object as the id.
        val thumbMeasurable = measurables.first {
            ComposeHelpers.layoutIdOf(it as androidx.compose.ui.layout.o) === SliderComponent.THUMB
        } as androidx.compose.ui.layout.o
        val thumb = thumbMeasurable.l0(constraints)
        val trackMeasurable = measurables.first {
            ComposeHelpers.layoutIdOf(it as androidx.compose.ui.layout.o) === SliderComponent.TRACK
        } as androidx.compose.ui.layout.o
        // The track's constraints are built with the negated thumb.L0() when vertical and the
        // negated thumb.X0() when horizontal.
        val track: androidx.compose.ui.layout.z = if (orientation == androidx.compose.foundation.gestures.g.Vertical) {
            trackMeasurable.l0(
                androidx.compose.ui.unit.a.a(
                    androidx.compose.ui.unit.b.j(0, -thumb.L0(), 1, constraints),
                    0, 0, 0, 0, 14, null
                )
            )
        } else {
            trackMeasurable.l0(
                androidx.compose.ui.unit.a.a(
                    androidx.compose.ui.unit.b.j(-thumb.X0(), 0, 2, constraints),
                    0, 0, 0, 0, 11, null
                )
            )
        }

        val thumbOffset = kotlin.jvm.internal.p.b()
        val valueFraction = state.d()
        // True only when the current fraction equals the first or last entry of fractions. An
        // empty list gives null on both sides, so the result is false.
        val isDiscrete = valueFraction == fractions.firstOrNull() || valueFraction == fractions.lastOrNull()
        // Int.MIN_VALUE means the track reports no such line, and bounds then stays 0.
        val alignmentLine = track.y0(androidx.compose.material3.a0.a_3)
        if (alignmentLine != Int.MIN_VALUE) {
            bounds = alignmentLine
        }
        val thumbWidth = thumb.X0()
        val thumbHeight = thumb.L0()

        val totalWidth: Int
        val totalHeight: Int
        val trackX: Int
        val trackY: Int
        val thumbX: Int

        if (orientation == androidx.compose.foundation.gestures.g.Vertical) {
            // The track's value along the slider axis has the full thumbHeight added, so half a
            // thumb fits at each end; this is why trackY is thumbHeight / 2.
            totalWidth = track.X0().coerceAtLeast(thumbWidth)
            totalHeight = track.L0() + thumbHeight
            trackX = (totalWidth - track.X0()) / 2
            trackY = thumbHeight / 2
            thumbX = (totalWidth - thumb.X0()) / 2
            // With distributedHeight > 0 and isDiscrete false, bounds is cut from both ends. For
            // example, track 200, bounds 10 and fraction 0.5 give (200 - 20) * 0.5 = 90, plus 10 =
            // 100. Otherwise the whole track is used, giving 200 * 0.5 = 100.
            val thumbY = if (distributedHeight > 0 && !isDiscrete)
                ((track.L0() - (bounds shl 1)) * valueFraction).roundToInt() + bounds
            else
                (track.L0() * valueFraction).roundToInt()
            thumbOffset.v = thumbY
            thumbOffset.v = trackY - thumb.L0() / 2 + thumbY
        } else {
            totalWidth = track.X0() + thumbWidth
            totalHeight = track.L0().coerceAtLeast(thumbHeight)
            trackX = thumbWidth / 2
            trackY = (totalHeight - track.L0()) / 2
            // The thumb centre sits at the fraction's point past trackX. For example, track 300,
            // thumbWidth 20 and fraction 0.25 with no bounds give 75 + 10 - 10 = 75.
            thumbX = (if (distributedHeight > 0 && !isDiscrete)
                ((track.X0() - (bounds shl 1)) * valueFraction).roundToInt() + bounds
            else
                (track.X0() * valueFraction).roundToInt()) + trackX - thumb.X0() / 2
            // In horizontal mode, thumbOffset holds the thumb's cross-axis position, centred in
            // totalHeight.
            thumbOffset.v = (totalHeight - thumb.L0()) / 2
        }

        state.f.e(totalWidth)
        state.g_2.e(totalHeight)

        // Placement is left to SliderPlacement. It receives both placeables and the offsets
        // computed above, including the mutable thumbOffset holder.
        return androidx.compose.ui.layout.t.p0(
            measureScope, totalWidth, totalHeight, null,
            SliderPlacement(track, trackX, trackY, thumb, thumbX, thumbOffset),
            4, null
        )
    }
}
