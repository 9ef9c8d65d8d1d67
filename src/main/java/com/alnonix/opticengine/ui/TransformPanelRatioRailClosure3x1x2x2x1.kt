package com.alnonix.opticengine.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

internal class TransformPanelRatioRailClosure3x1x2x2x1(
    private val choice: RatioChoice,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.contentDescription = choice.description
    }
}
