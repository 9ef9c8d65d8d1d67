/*
 * Lays out a dialog's two action buttons. The second child is measured first, with loose
 * constraints. The first child gets whatever width or height is left after it and the gap. The
 * layout always takes the full maximum width.
 */
package com.alnonix.opticengine.ui

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.dp

/**
 * Measure policy for two children.
 *
 * With [inlineActions] the second child is placed at the right edge beside the first, both
 * vertically centred; otherwise it is placed below the first. [compactInput] and [inset]
 * select the gap between them.
 */
internal class EditorAlertDialogActionsMeasurePolicy(
    private val compactInput: Boolean,
    private val inset: Float,
    private val inlineActions: Boolean,
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        val looseConstraints = constraints.copy(minWidth = 0, minHeight = 0)
        // Needs at least two children: index 1 is measured here as the dismiss button, and index 0
        // as the confirm button.
        val dismissButton = measurables[1].measure(looseConstraints)
        // Compact input uses 8dp; otherwise the gap is half of inset in dp, so an inset of 24
        // gives 12dp.
        val gap = (if (compactInput) 8.0f.dp else (inset / 2.0f + 0.0f).dp).roundToPx()
        val confirmButton =
            measurables[0].measure(
                if (inlineActions) {
                    // Inline, the first child's width is capped at the room left beside the
                    // second; coerceAtLeast(0) keeps the cap valid when the second child fills the
                    // row.
                    looseConstraints.copy(
                        maxWidth =
                            (
                                constraints.maxWidth -
                                    dismissButton.width -
                                    gap
                            ).coerceAtLeast(0),
                    )
                } else {
                    looseConstraints.copy(
                        maxHeight =
                            (
                                constraints.maxHeight -
                                    dismissButton.height -
                                    gap
                            ).coerceAtLeast(0),
                    )
                },
            )
        val actionHeight =
            if (inlineActions) {
                maxOf(confirmButton.height, dismissButton.height)
            } else {
                confirmButton.height + gap + dismissButton.height
            }
        // Clamped between the incoming minimum and maximum heights.
        val height = constraints.constrainHeight(actionHeight)
        return layout(constraints.maxWidth, height) {
            // Inline, each child is centred vertically, so a height of 48 with a 40-pixel button
            // places it at y 4. Stacked, the second child starts gap pixels below the first.
            confirmButton.place(0, if (inlineActions) (height - confirmButton.height) / 2 else 0)
            dismissButton.place(
                if (inlineActions) constraints.maxWidth - dismissButton.width else 0,
                if (inlineActions) (height - dismissButton.height) / 2 else confirmButton.height + gap,
            )
        }
    }
}
