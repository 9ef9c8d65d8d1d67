/*
 * Holds one prebuilt lambda that draws the INFO glyph through EditorGlyph with a modifier built
 * from 11.0f, kept in a field so every caller shares the same instance.
 */
package com.alnonix.opticengine.ui

import androidx.compose.foundation.layout.r0
import androidx.compose.runtime.g
import androidx.compose.runtime.internal.b
import androidx.compose.ui.unit.e

@Suppress("ktlint:standard:property-naming")
internal object `ComposableSingletons$AudioPanelKt` {
    /**
     * The integer 1199978462 given to b.b is the same number that names this field.
     */
    internal val `lambda$1199978462`: Function2<g, Int, Unit> =
        b.b(
            1199978462,
            false,
            { composer: g?, changed: Int ->
                EditorGlyph(
                    Glyph.INFO,
                    r0.j(androidx.compose.ui.g.a_3, e.f(11.0f)),
                    false,
                    composer,
                    54,
                    4,
                )
            },
        ) as Function2<g, Int, Unit>
}
