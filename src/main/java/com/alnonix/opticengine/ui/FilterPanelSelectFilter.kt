/*
 * Click action that sets the session's filter to the chosen definition's shader at its default
 * intensity. Choosing the already selected filter again therefore resets its intensity.
 */
package com.alnonix.opticengine.ui

import com.alnonix.opticengine.android.EditorSession
import com.alnonix.opticengine.core.FilterDefinition
import com.alnonix.opticengine.core.FilterState

internal class FilterPanelSelectFilter(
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
