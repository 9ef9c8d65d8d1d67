/*
 * Draw callback that strokes a rounded rectangle shaped by a ratio choice, fitted into a 17dp box
 * with no side under 5dp and centred in the canvas.
 */
package com.alnonix.opticengine.ui

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import kotlin.math.max
import kotlin.math.min

/** Draws the outline of a choice's aspect ratio, centred in the canvas. */
internal class TransformPanelRatioChoiceOutline(
    private val choice: RatioChoice,
    private val color: Color,
) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        with(canvas) {
            val strokeWidth = 1.5f.dp.toPx()
            // The original choice is shown with a fixed 3:4 outline
            val ratio = if (choice.id == "original") 0.75f else (choice.ratio ?: 1f)
            // The ratio is width over height, and a null ratio counts as 1, which gives a 17dp
            // square. A tall ratio narrows the width and a wide one shortens the height. For
            // example, 0.75 gives 12.75dp by 17dp, and 4 gives 17dp by 4.25dp, which is raised to
            // the 5dp minimum.
            val width = (17f.dp.toPx() * min(1f, ratio)).coerceAtLeast(5f.dp.toPx())
            val height = (17f.dp.toPx() / max(1f, ratio)).coerceAtLeast(5f.dp.toPx())
            val topLeft =
                Offset(
                    (canvas.size.width - width) / 2f,
                    (canvas.size.height - height) / 2f,
                )
            canvas.drawRoundRect(
                color = color,
                topLeft = topLeft,
                size = Size(width, height),
                cornerRadius =
                    CornerRadius(
                        2f.dp.toPx(),
                        2f.dp.toPx(),
                    ),
                style = Stroke(strokeWidth),
            )
        }
    }
}
