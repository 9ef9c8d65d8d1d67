/*
 * Semantics block that sets nothing, so applying it adds no properties.
 */
package com.alnonix.opticengine.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

internal object TransformPanelRatioEmptySemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) = Unit
}
