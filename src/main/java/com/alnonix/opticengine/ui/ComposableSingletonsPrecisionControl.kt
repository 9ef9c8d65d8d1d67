/*
 * Holds two prebuilt lambdas, each taking a b0 receiver and making a single s0.a call with a
 * modifier that starts from g.a_3, always passing 6 as the last argument. The first builds its
 * modifier with r0.k from 16.0f and 24.0f. The second chains r0.e(…, 0.0f, 1, null) into r0.f with
 * 24.0f.
 */
package com.alnonix.opticengine.ui

import androidx.compose.foundation.layout.r0
import androidx.compose.foundation.layout.s0
import androidx.compose.material3.b0
import androidx.compose.runtime.g
import androidx.compose.runtime.internal.b
import androidx.compose.ui.unit.e

@Suppress("ktlint:standard:property-naming")
internal object `ComposableSingletons$PrecisionControlKt` {
    internal val `lambda$94796918`: Function3<b0, g, Int, Unit> =
        b.b(
            94796918,
            false,
            { it: b0, composer: g?, changed: Int ->
                s0.a(
                    r0.k(
                        androidx.compose.ui.g.a_3,
                        e.f(16.0f),
                        e.f(24.0f),
                    ),
                    composer,
                    6,
                )
            },
        ) as Function3<b0, g, Int, Unit>

    /**
     * r0.f receives the result of r0.e, so the nesting fixes the order: the 0.0f step is applied
     * first and the 24.0f step second.
     */
    internal val `lambda$951447061`: Function3<b0, g, Int, Unit> =
        b.b(
            951447061,
            false,
            { it: b0, composer: g?, changed: Int ->
                s0.a(
                    r0.f(r0.e(androidx.compose.ui.g.a_3, 0.0f, 1, null), e.f(24.0f)),
                    composer,
                    6,
                )
            },
        ) as Function3<b0, g, Int, Unit>
}
