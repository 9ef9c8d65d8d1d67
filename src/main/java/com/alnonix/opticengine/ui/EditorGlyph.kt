package com.alnonix.opticengine.ui

import androidx.compose.foundation.f
import androidx.compose.material3.k
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.g
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.vector.a
import androidx.compose.ui.graphics.y
import androidx.compose.ui.graphics.z

@Composable
internal fun EditorGlyph(
    glyph: Glyph,
    modifier: g = g,
    mirrored: Boolean = false,
) {
    val outline =
        remember(
            glyph,
        ) { a().a(glyph.outline).c() }
    val color = k.a().current
    f.a(
        modifier = modifier,
        onDraw = {
            withTransform({
                if (mirrored) {
                    scale(-1f, 1f, Offset(size.width / 2f, size.height / 2f))
                }
            }) {
                // Outlines are laid out on a 24x24 grid.
                withTransform({ scale(size.width / 24f, size.height / 24f, Offset.Zero) }) {
                    drawPath(
                        path = outline,
                        color = color,
                        style = if (glyph == Glyph.PLAY || glyph == Glyph.PAUSE) {
                            androidx.compose.ui.graphics.drawscope.f.a
                        } else {
                            androidx.compose.ui.graphics.drawscope.g(
                                width = 1.65f,
                                cap = y.a.a(),
                                join = z.a.a(),
                            )
                        },
                    )
                }
            }
        },
    )
}
