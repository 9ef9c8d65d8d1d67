/*
 * Holds one prebuilt lambda that draws the LOCK glyph through EditorGlyph with a modifier built
 * from 11.0f, kept in a field so every caller shares the same instance.
 */
package com.alnonix.opticengine.ui

import androidx.compose.foundation.layout.r0
import androidx.compose.runtime.g
import androidx.compose.runtime.internal.b
import androidx.compose.ui.unit.e

@Suppress("ktlint:standard:property-naming")
internal object `ComposableSingletons$EffectPanelKt` {
    /**
     * The key is negative here, -1149390959, which the field name spells with a leading
     * underscore.
     */
    internal val `lambda$_1149390959`: Function2<g, Int, Unit> =
        b.b(
            -1149390959,
            false,
            { composer: g?, changed: Int ->
                EditorGlyph(
                    Glyph.LOCK,
                    r0.j(androidx.compose.ui.g.a_3, e.f(11.0f)),
                    false,
                    composer,
                    54,
                    4,
                )
            },
        ) as Function2<g, Int, Unit>
}
