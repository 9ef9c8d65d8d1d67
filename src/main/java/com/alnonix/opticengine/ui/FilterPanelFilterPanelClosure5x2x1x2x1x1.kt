package com.alnonix.opticengine.ui

import com.alnonix.opticengine.android.EditorSession
import com.alnonix.opticengine.core.FilterDefinition
import com.alnonix.opticengine.core.FilterState

internal class FilterPanelFilterPanelClosure5x2x1x2x1x1(
    private val session: EditorSession,
    private val definition: FilterDefinition,
) : Function0<Unit> {
  override fun invoke() {
    session.updateFilter(
        FilterState(
            shaderId = definition.shaderId,
            intensity = definition.defaultIntensity,
        )
    )
  }
}
