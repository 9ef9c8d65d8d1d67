/*
 * Keeps one composable lambda in a singleton so the same instance is reused. The lambda shows the
 * retry string resource as text styled by editorText(12).
 */
package com.alnonix.opticengine.ui

import androidx.compose.foundation.layout.o0
import androidx.compose.material3.e0
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.internal.b
import androidx.compose.ui.res.c

import kotlin.d0
import kotlin.jvm.functions.Function3

internal object `ComposableSingletons$TrimPanelKt` {
    @Suppress("ktlint:standard:function-naming", "ktlint:standard:property-naming", "UNCHECKED_CAST")
    internal val `lambda$845221350`: Function3<o0, g, Int, d0> = b.b(
        845221350,
        false,
    ) { scope: o0, composer: g, changed: Int ->
        if (composer.q((changed and 0b10001) != 0b10000, changed and 1)) {
            // The start and end tracing calls sit under the same h.c() check, so they run as a
            // pair or not at all.
            if (h.c()) h.i(
                845221350,
                changed,
                -1,
                "com.alnonix.opticengine.ui.ComposableSingletons\$TrimPanelKt.lambda$845221350.<anonymous> (TrimPanel.kt:242)",
            )
            // Only the string and the style carry values here; every other argument is passed as
            // null, zero or false.
            e0.b(
                c.b(R.string.optic_retry, composer, 0),
                null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                editorText(12),
                composer, 0, 0, 131070,
            )
            if (h.c()) h.h()
        } else {
            // Reached when the test on the changed flags fails, so the text call is skipped on
            // this pass.
            composer.O()
        }
    } as Function3<o0, g, Int, d0>
}
