/*
 * Semantics block that sets the node's content description to the choice's description.
 */
package com.alnonix.opticengine.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

internal class TransformPanelRatioChoiceDescription(
    private val choice: RatioChoice,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.contentDescription = choice.description
    }
}
