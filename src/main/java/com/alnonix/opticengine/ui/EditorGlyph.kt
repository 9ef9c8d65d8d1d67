/*
 * Draws a glyph's vector outline on a Canvas in the current content color, optionally flipped
 * horizontally. The outline string is parsed into a Path once per glyph and reused across redraws;
 * at draw time the 24-unit outline is scaled to the canvas, and PLAY and PAUSE are filled while
 * every other glyph is stroked.
 */
package com.alnonix.opticengine.ui

import androidx.compose.foundation.Canvas
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.PathParser

@Composable
internal fun EditorGlyph(
    glyph: Glyph,
    modifier: Modifier = Modifier,
    mirrored: Boolean = false,
) {
    // Keyed on glyph, so the path string is parsed again only when a different glyph is passed,
    // not on each recomposition.
    val outline =
        remember(
            glyph,
        ) { PathParser().parsePathString(glyph.outline).toPath() }
    val color = LocalContentColor.current
    Canvas(
        modifier = modifier,
        onDraw = {
            withTransform({
                if (mirrored) {
                    // Flips around the canvas centre so the glyph stays in its box; on a 48-wide
                    // canvas, x = 10 maps to 38.
                    scale(-1f, 1f, Offset(size.width / 2f, size.height / 2f))
                }
            }) {
                // Outlines are laid out on a 24x24 grid.
                withTransform({ scale(size.width / 24f, size.height / 24f, Offset.Zero) }) {
                    drawPath(
                        path = outline,
                        color = color,
                        style = if (glyph == Glyph.PLAY || glyph == Glyph.PAUSE) {
                            Fill
                        } else {
                            // The width is applied inside the grid scale, so on a 48-pixel canvas
                            // it draws about 3.3 pixels wide.
                            Stroke(
                                width = 1.65f,
                                cap = StrokeCap.Round,
                                join = StrokeJoin.Round,
                            )
                        },
                    )
                }
            }
        },
    )
}
