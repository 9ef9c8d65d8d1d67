/*
 * Holds one prebuilt lambda that fetches the optic_cancel string through c.b and hands it to e0.b,
 * along with a value taken from q.a.a(composer, 6).g() in the third slot. That value is fetched
 * inside the lambda, so it is looked up through the composer each time the lambda runs, not once
 * when the field is set.
 */
package com.alnonix.opticengine.ui

import androidx.compose.foundation.layout.o0
import androidx.compose.material3.e0
import androidx.compose.material3.q
import androidx.compose.runtime.g
import androidx.compose.runtime.internal.b
import androidx.compose.ui.res.c

@Suppress("ktlint:standard:property-naming")
internal object `ComposableSingletons$ExportProgressCardKt` {
    /**
     * Every slot apart from the text, the third one and the composer holds null, 0L, 0 or false.
     * The closing 262138 differs from the 262142 in the editor texts, whose third slot is 0L.
     */
    internal val `lambda$1269344763`: Function3<o0, g, Int, Unit> =
        b.b(
            1269344763,
            false,
            { it: o0, composer: g?, changed: Int ->
                e0.b(
                    c.b(
                        R.string.optic_cancel,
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
                    null,
                    composer,
                    0,
                    0,
                    262138,
                )
            },
        ) as Function3<o0, g, Int, Unit>
}
