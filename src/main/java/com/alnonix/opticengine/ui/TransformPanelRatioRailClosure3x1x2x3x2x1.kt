package com.alnonix.opticengine.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

internal object TransformPanelRatioRailClosure3x1x2x3x2x1 : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) = Unit
}
