/*
 * Turns each window layout update into the folds the editor cares about and publishes them as
 * produced Compose state. Only folding features that separate the window or are half-opened are
 * kept, each copied into an EditorFold with IntRect bounds and a vertical-seam flag.
 */
package com.alnonix.opticengine.ui

import androidx.compose.runtime.ProduceStateScope
import androidx.compose.ui.unit.IntRect
import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowLayoutInfo

import kotlinx.coroutines.flow.FlowCollector

private class EditorFoldCollector<T>(
    private val produceState: ProduceStateScope<List<EditorFold>>,
) : FlowCollector<WindowLayoutInfo> {
    override suspend fun emit(value: WindowLayoutInfo) {
        // The whole list is replaced on every emission, so an update with no qualifying folds
        // leaves an empty list.
        produceState.value = (
            value.displayFeatures.filterIsInstance<FoldingFeature>().filter { f ->
                f.isSeparating || f.state == FoldingFeature.State.HALF_OPENED
            }.map { f ->
                val b = f.bounds
                EditorFold(
                    bounds = IntRect(
                        b.left,
                        b.top,
                        b.right,
                        b.bottom,
                    ),
                    isVerticalSeam = f.orientation == FoldingFeature.Orientation.VERTICAL,
                )
            }
        )
    }
}
