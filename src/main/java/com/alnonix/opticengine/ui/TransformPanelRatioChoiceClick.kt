package com.alnonix.opticengine.ui

/** Reports the selected choice's id and ratio. */
internal class TransformPanelRatioChoiceClick(
    private val onAspect: (String, Float?) -> Unit,
    private val choice: RatioChoice,
) : () -> Unit {
    override fun invoke() {
        onAspect(choice.id, choice.ratio)
    }
}
