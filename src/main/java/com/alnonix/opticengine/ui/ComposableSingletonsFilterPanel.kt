/*
 * Holds two prebuilt lambdas, each kept in a field so every caller reuses one instance. The first
 * calls s0.a with a modifier from r0.n at 5.0f and then draws the LOCK glyph at 10.0f. The second
 * draws only the CHECK glyph at 12.0f.
 */
package com.alnonix.opticengine.ui

import androidx.compose.foundation.layout.r0
import androidx.compose.foundation.layout.s0
import androidx.compose.runtime.g
import androidx.compose.runtime.internal.b
import androidx.compose.ui.unit.e

@Suppress("ktlint:standard:property-naming")
internal object `ComposableSingletons$FilterPanelKt` {
    internal val `lambda$971441275`: Function2<g, Int, Unit> =
        b.b(
            971441275,
            false,
            { composer: g?, changed: Int ->
                s0.a(
                    r0.n(androidx.compose.ui.g.a_3, e.f(5.0f)),
                    composer,
                    6,
                )
                // The glyph call follows s0.a, so each time this lambda runs the two calls happen
                // in this order.
                EditorGlyph(
                    Glyph.LOCK,
                    r0.j(androidx.compose.ui.g.a_3, e.f(10.0f)),
                    false,
                    composer,
                    54,
                    4,
                )
            },
        ) as Function2<g, Int, Unit>

    internal val `lambda$643346545`: Function2<g, Int, Unit> =
        b.b(
            643346545,
            false,
            { composer: g?, changed: Int ->
                EditorGlyph(
                    Glyph.CHECK,
                    r0.j(androidx.compose.ui.g.a_3, e.f(12.0f)),
                    false,
                    composer,
                    54,
                    4,
                )
            },
        ) as Function2<g, Int, Unit>
}
