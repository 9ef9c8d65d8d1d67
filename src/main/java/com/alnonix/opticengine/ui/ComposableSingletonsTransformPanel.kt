/*
 * Holds six prebuilt lambdas. One has an empty body, four draw EditorGlyph (FREE at 19.0f, CHECK
 * and CLOSE at 22.0f, RESET at 18.0f), and one shows the optic_reset string through e0.b. Every
 * glyph call passes false, 54 and 4 the same way, so those four lambdas differ only in glyph and
 * size. All are built once and stored in fields, so every caller gets the same instance. The
 * integer keys equal the numbers in the field names, negative where the name carries an
 * underscore.
 */
package com.alnonix.opticengine.ui

import androidx.compose.foundation.layout.o0
import androidx.compose.foundation.layout.r0
import androidx.compose.material3.e0
import androidx.compose.material3.q
import androidx.compose.runtime.g
import androidx.compose.runtime.internal.b
import androidx.compose.ui.res.c
import androidx.compose.ui.unit.e

@Suppress("ktlint:standard:property-naming")
internal object `ComposableSingletons$TransformPanelKt` {
    /**
     * The body is empty and both arguments are discarded, so running this lambda draws nothing.
     */
    internal val `lambda$1735126546`: Function2<g, Int, Unit> =
        b.b(1735126546, false) { _: g?, _: Int ->
        } as Function2<g, Int, Unit>

    internal val `lambda$_1275533907`: Function2<g, Int, Unit> =
        b.b(
            -1275533907,
            false,
            { composer: g?, changed: Int ->
                EditorGlyph(
                    Glyph.FREE,
                    r0.j(androidx.compose.ui.g.a_3, e.f(19.0f)),
                    false,
                    composer,
                    54,
                    4,
                )
            },
        ) as Function2<g, Int, Unit>

    internal val `lambda$_876185672`: Function2<g, Int, Unit> =
        b.b(
            -876185672,
            false,
            { composer: g?, changed: Int ->
                EditorGlyph(
                    Glyph.CHECK,
                    r0.j(androidx.compose.ui.g.a_3, e.f(22.0f)),
                    false,
                    composer,
                    54,
                    4,
                )
            },
        ) as Function2<g, Int, Unit>

    /**
     * CHECK above and CLOSE here share the 22.0f value, so the two calls differ only in the glyph.
     */
    internal val `lambda$_1469674343`: Function2<g, Int, Unit> =
        b.b(
            -1469674343,
            false,
            { composer: g?, changed: Int ->
                EditorGlyph(
                    Glyph.CLOSE,
                    r0.j(androidx.compose.ui.g.a_3, e.f(22.0f)),
                    false,
                    composer,
                    54,
                    4,
                )
            },
        ) as Function2<g, Int, Unit>

    internal val `lambda$_669540176`: Function2<g, Int, Unit> =
        b.b(
            -669540176,
            false,
            { composer: g?, changed: Int ->
                EditorGlyph(
                    Glyph.RESET,
                    r0.j(androidx.compose.ui.g.a_3, e.f(18.0f)),
                    false,
                    composer,
                    54,
                    4,
                )
            },
        ) as Function2<g, Int, Unit>

    /**
     * As in the cancel text, the third slot takes q.a.a(composer, 6).g(). This call also places
     * editorText(12) in the slot that the other e0.b calls leave null, and it ends with 131066
     * rather than 262138.
     */
    internal val `lambda$233160911`: Function3<o0, g, Int, Unit> =
        b.b(
            233160911,
            false,
            { it: o0, composer: g?, changed: Int ->
                e0.b(
                    c.b(
                        R.string.optic_reset,
                        composer,
                        0,
                    ),
                    null,
                    q.a
                        .a(composer, 6)
                        .g(),
                    null,
                    0L,
                    null,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    0L,
                    0,
                    false,
                    0,
                    0,
                    null,
                    editorText(12),
                    composer,
                    0,
                    0,
                    131066,
                )
            },
        ) as Function3<o0, g, Int, Unit>
}
