package com.alnonix.opticengine.ui

/** Reports the selected choice's id and ratio. */
internal class TransformPanelRatioRailClosure3x1x2x1x1(
    private val onAspect: (String, Float?) -> Unit,
    private val choice: RatioChoice,
) : () -> Unit {
    override fun invoke() {
        onAspect(choice.id, choice.ratio)
    }
}
