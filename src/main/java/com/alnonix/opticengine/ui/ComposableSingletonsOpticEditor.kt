/*
 * Holds three prebuilt text lambdas, and each one fetches a string resource through c.b and passes
 * it to e0.b. optic_discard and optic_keep_editing are Function3 lambdas taking an o0 receiver,
 * while optic_discard_title is a Function2 without one. The three e0.b calls match apart from the
 * resource id, so a change to their shared argument list has to be repeated in all three to keep
 * them alike. Each lambda is built once and stored in a field keyed by the integer that also names
 * it.
 */
package com.alnonix.opticengine.ui

import androidx.compose.foundation.layout.o0
import androidx.compose.material3.e0
import androidx.compose.runtime.g
import androidx.compose.runtime.internal.b
import androidx.compose.ui.res.c

@Suppress("ktlint:standard:property-naming")
internal object `ComposableSingletons$OpticEditorKt` {
    /**
     * Every slot except the text and the composer holds null, 0L, 0 or false, and all three calls
     * in this object close with the same 262142.
     */
    internal val `lambda$_899857382`: Function3<o0, g, Int, Unit> =
        b.b(
            -899857382,
            false,
            { it: o0, composer: g?, changed: Int ->
                e0.b(
                    c.b(
                        R.string.optic_discard,
                        composer,
                        0,
                    ),
                    null,
                    0L,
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
                    262142,
                )
            },
        ) as Function3<o0, g, Int, Unit>

    internal val `lambda$_1936973959`: Function3<o0, g, Int, Unit> =
        b.b(
            -1936973959,
            false,
            { it: o0, composer: g?, changed: Int ->
                e0.b(
                    c.b(
                        R.string.optic_keep_editing,
                        composer,
                        0,
                    ),
                    null,
                    0L,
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
                    262142,
                )
            },
        ) as Function3<o0, g, Int, Unit>

    /**
     * Unlike the two lambdas above, this one takes no o0 receiver, so it fits a slot typed
     * Function2<g, Int, Unit>.
     */
    internal val `lambda$831148149`: Function2<g, Int, Unit> =
        b.b(
            831148149,
            false,
            { composer: g?, changed: Int ->
                e0.b(
                    c.b(
                        R.string.optic_discard_title,
                        composer,
                        0,
                    ),
                    null,
                    0L,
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
                    262142,
                )
            },
        ) as Function2<g, Int, Unit>
}
