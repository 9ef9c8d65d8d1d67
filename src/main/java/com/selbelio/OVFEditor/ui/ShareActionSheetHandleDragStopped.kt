/*
 * Decides what happens when the sheet's drag handle is released: it either dismisses the sheet
 * through the shared helper or resets the drag offset.
 */
package com.selbelio.OVFEditor.ui

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import java.io.Serializable
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope

internal class ShareActionSheetHandleDragStopped(
    private val density: Density,
    private val drag: MutableFloatState,
    private val closing: MutableState<Boolean>,
    private val choice: MutableState<out Serializable?>,
) : suspend (CoroutineScope, Float) -> Unit {
    /**
     * Thresholds are in pixels for the current density; at density 2 they are 160, 48 and 1400, so
     * a 60px drag dismisses at velocity 1500 but snaps back at 1000, and negative velocities never
     * count.
     */
    override suspend fun invoke(scope: CoroutineScope, velocity: Float) {
        // Dismiss after a long drag, or a short drag released with a fast fling; otherwise snap back.
        if (drag.floatValue > with(density) { 80.dp.toPx() } ||
            (drag.floatValue >= with(density) { 24.dp.toPx() } && velocity > with(density) { 700.dp.toPx() })
        ) {
            // No value is passed here, unlike the callable in ShareActionSheetDismiss.
            dismissShareActionSheet(closing, choice)
        } else {
            drag.floatValue = 0f
        }
    }
}
