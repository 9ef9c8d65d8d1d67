/*
 * Feeds each window layout update into a Compose produceState value, reduced to its folding
 * features.
 */
package com.selbelio.OVFEditor.ui

import androidx.compose.runtime.ProduceStateScope
import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowLayoutInfo
import kotlinx.coroutines.flow.FlowCollector

// Keeps only folds that split the screen or are half opened.
internal class AppViewportFoldCollector(
    private val produceStateScope: ProduceStateScope<List<FoldingFeature>>,
) : FlowCollector<WindowLayoutInfo> {

    /**
     * Each emission overwrites the state, so a layout with no matching fold yields an empty list.
     */
    override suspend fun emit(windowLayoutInfo: WindowLayoutInfo) {
        val features = windowLayoutInfo.displayFeatures.filterIsInstance<FoldingFeature>()
        produceStateScope.value = features.filter {
            it.isSeparating || it.state == FoldingFeature.State.HALF_OPENED
        }
    }
}
