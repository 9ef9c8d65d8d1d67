package com.alnonix.opticengine.ui

import androidx.compose.ui.layout.o
import androidx.compose.ui.layout.p
import androidx.compose.ui.layout.q
import androidx.compose.ui.layout.t
import androidx.compose.ui.unit.a
import androidx.compose.ui.unit.e
import androidx.compose.ui.unit.f

/**
 * Measure policy for two children.
 *
 * With [inlineActions] the second child is placed at the right edge beside the first, both
 * vertically centred; otherwise it is placed below the first. [compactInput] and [inset]
 * select the gap between them.
 */
internal class OpticEditorEditorAlertDialogClosure1x1x2x1x2x1x1(
    private val compactInput: Boolean,
    private val inset: Float,
    private val inlineActions: Boolean,
) : p {
    override fun t.measure(
        measurables: List<o>,
        constraints: a,
    ): q {
        val looseConstraints = constraints.a(minWidth = 0, minHeight = 0)
        val dismissButton = measurables[1].l0(looseConstraints)
        val gap = m0(if (compactInput) e(8.0f) else e(inset / 2.0f + 0.0f))
        val confirmButton =
            measurables[0].l0(
                if (inlineActions) {
                    looseConstraints.a(
                        maxWidth =
                            (
                                constraints.h -
                                    dismissButton.X0() -
                                    gap
                            ).e(0),
                    )
                } else {
                    looseConstraints.a(
                        maxHeight =
                            (
                                constraints.g -
                                    dismissButton.L0() -
                                    gap
                            ).e(0),
                    )
                },
            )
        val actionHeight =
            if (inlineActions) {
                maxOf(confirmButton.L0(), dismissButton.L0())
            } else {
                confirmButton.L0() + gap + dismissButton.L0()
            }
        val height = constraints.f(actionHeight)
        return p0(constraints.h, height) {
            confirmButton.D(0, if (inlineActions) (height - confirmButton.L0()) / 2 else 0)
            dismissButton.D(
                if (inlineActions) constraints.h - dismissButton.X0() else 0,
                if (inlineActions) (height - dismissButton.L0()) / 2 else confirmButton.L0() + gap,
            )
        }
    }
}
