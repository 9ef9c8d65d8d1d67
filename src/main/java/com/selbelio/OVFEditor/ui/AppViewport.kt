/*
 * Lays out app content around a device fold by splitting this composable's own bounds into two
 * panes. Fold features arrive from the window layout stream and become state, and the box's
 * position in the root is recorded after each layout. Both values feed splitRegion, so the panes
 * are recomputed whenever either changes. The content goes into one pane, and the artwork can take
 * the other pane when it is large enough.
 */
package com.selbelio.OVFEditor.ui

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowInfoTracker
import kotlin.math.roundToInt

// Splits the viewport along vertical or horizontal folds into a primary and a secondary pane and
// places the content, and optionally the artwork, into them.
@Composable
fun AppViewport(
    modifier: Modifier,
    artwork: (@Composable () -> Unit)? = null,
    content: @Composable (separateArtwork: Boolean, separated: Boolean) -> Unit,
) {
    val activity = LocalActivity.current
    // Starts as an empty list and is refilled by AppViewportFoldCollector, which is handed this
    // producer scope; without an activity it stays empty, so nothing is split.
    val features by produceState(emptyList<FoldingFeature>(), activity) {
        activity?.let { act ->
            WindowInfoTracker.getOrCreate(act).windowLayoutInfo(act)
                .collect(AppViewportFoldCollector(this))
        }
    }
    val density = LocalDensity.current
    val layoutDirection = LocalLayoutDirection.current
    // Until the first layout this is IntRect.Zero, and no fold can lie strictly inside a
    // zero-width rect, so both panes start equal and no split happens.
    var rootOffset by remember { mutableStateOf(IntRect.Zero) }
    val rtl = layoutDirection == LayoutDirection.Rtl

    // Folds are applied one after another, each narrowing the region kept so far. A fold only
    // counts if it spans the region fully across one axis and lies strictly inside it on the other
    // axis.
    fun splitRegion(primary: Boolean): IntRect {
        var region = rootOffset
        for (fold in features) {
            val b = fold.bounds
            if (fold.orientation == FoldingFeature.Orientation.VERTICAL &&
                b.top <= region.top && b.bottom >= region.bottom && b.left > region.left && b.right < region.right
            ) {
                // In left-to-right layouts the primary pane is the right side, and right-to-left
                // flips this. For example, with a region 0..1000 and a fold at 490..510, primary
                // keeps 510..1000 and secondary keeps 0..490.
                val keepRight = primary != rtl
                region = IntRect(
                    left = if (keepRight) b.right else region.left,
                    top = region.top,
                    right = if (keepRight) region.right else b.left,
                    bottom = region.bottom,
                )
            } else if (fold.orientation == FoldingFeature.Orientation.HORIZONTAL &&
                b.left <= region.left && b.right >= region.right && b.top > region.top && b.bottom < region.bottom
            ) {
                // For horizontal folds the primary pane is always the bottom half, whatever the
                // layout direction.
                val keepBottom = primary
                region = IntRect(
                    left = region.left,
                    top = if (keepBottom) b.bottom else region.top,
                    right = region.right,
                    bottom = if (keepBottom) region.bottom else b.top,
                )
            }
        }
        return region
    }

    val primaryRegion = splitRegion(true)
    val secondaryRegion = splitRegion(false)
    // One 48dp slot per AppPage entry plus 44dp, so four entries need 236dp.
    val playerTwoPaneMinWidth = with(density) { (48.dp * AppPage.entries.size + 32.dp + 12.dp).toPx() }
    val sameRegion = primaryRegion == secondaryRegion
    val split = !sameRegion
    // This is false for side-by-side panes, so the width check below only applies to a vertical
    // split. The next line applies the same logic to a horizontal split.
    val overlaps = primaryRegion.left < secondaryRegion.right && secondaryRegion.left < primaryRegion.right
    val overlapsVertically = primaryRegion.top < secondaryRegion.bottom && secondaryRegion.top < primaryRegion.bottom
    val primaryHeight = primaryRegion.bottom - primaryRegion.top
    val primaryWidth = primaryRegion.right - primaryRegion.left
    val widthCompact = primaryWidth < playerTwoPaneMinWidth
    val heightCompact = primaryHeight < with(density) { 152.dp.toPx() }
    // Content moves to the secondary pane when the primary one is too small and the other is larger.
    val useSecondary = split && (!overlaps && widthCompact && secondaryRegion.width > primaryWidth ||
            !overlapsVertically && heightCompact && secondaryRegion.height > primaryHeight)
    val region = if (useSecondary) secondaryRegion else primaryRegion

    // The root bounds are stored here so the fold bounds and the pane offsets share one coordinate
    // frame.
    Box(modifier = modifier.onGloballyPositioned {
        val pos = it.positionInRoot()
        rootOffset = IntRect(IntOffset(pos.x.roundToInt(), pos.y.roundToInt()), it.size)
    }) {
        // This is the shorter side of the secondary pane, or 0dp when there is no split.
        val artSide = if (sameRegion) 0.dp
        else with(density) { minOf(secondaryRegion.height, secondaryRegion.width).toDp() }
        // Artwork gets the secondary pane only while the content stays in the primary one and the
        // secondary pane fits a 152dp square.
        val separateArtwork = split && !useSecondary && artwork != null && artSide >= 152.dp
        if (separateArtwork) {
            Box(
                modifier = Modifier.region(density, rootOffset, secondaryRegion).padding(20.dp),
                contentAlignment = Alignment.Center,
            ) { artwork?.invoke() }
        }
        Box(
            modifier = if (split) Modifier.region(density, rootOffset, region) else Modifier.fillMaxSize(),
        ) { content(separateArtwork, split) }
    }
}

/**
 * Places a child at the target rect's position relative to this box's root position and sizes it
 * to the target, converting pixels to dp.
 */
private fun Modifier.region(density: Density, root: IntRect, target: IntRect): Modifier = with(density) {
    offset((target.left - root.left).toDp(), (target.top - root.top).toDp())
        .size(target.width.toDp(), target.height.toDp())
}
