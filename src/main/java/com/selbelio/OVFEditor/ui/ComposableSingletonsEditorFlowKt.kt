/*
 * Holds nine prebuilt lambdas in one object so that each is created once and reused rather than
 * rebuilt by every caller. Each field passes b.b a fixed integer key (the number in the field's
 * name, with a leading underscore standing for a minus sign), false, and a lambda, then casts the
 * result to Function3<o0, g, Int, Unit> (four fields) or Function2<g, Int, Unit> (five fields).
 * Every body runs in the same order: h.e with the composer, then a check through composer.q on
 * masked bits of changed, then either the real work or composer.O().
 */
package com.selbelio.OVFEditor.ui

import androidx.compose.foundation.layout.o0
import androidx.compose.foundation.layout.r0
import androidx.compose.material3.e0
import androidx.compose.material3.w
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.internal.b
import androidx.compose.ui.res.c

import com.selbelio.OVFEditor.R

/** Cached composable lambdas used by EditorFlow. */
internal object `ComposableSingletons$EditorFlowKt` {
    /**
     * Key 1221895462 appears three times here: as this field's name, as the first argument to b.b,
     * and in the h.i call. Keep all three in step when changing it. The o0 argument is ignored,
     * and the body uses only the cancel string resource.
     */
    internal val `lambda$1221895462`: Function3<o0, g, Int, Unit> =
        b.b(
            1221895462, false, { _: o0, composer: g, changed: Int ->

                h.e(composer, "C56@3038L31,56@3033L37:EditorFlow.kt#upgnr9")

                // The first argument is (changed and 0x11) != 16, since the infix call and binds
                // tighter than !=. For changed = 0x10 it is 16, so the check gets false. For
                // changed = 0x11 it is 17, and for 0 it is 0, so both give true. The low bit
                // changed and 1 is passed as the second argument.
                if (composer.q(changed and 0x11 != 16, changed and 1)) {

                    // h.i and the closing h.h below are both guarded by h.c(), so they run as a
                    // pair or not at all. Adding a return between them would leave h.i without its
                    // h.h.
                    if (h.c()) {
                        h.i(1221895462, changed, -1, "com.selbelio.OVFEditor.ui.ComposableSingletons\$EditorFlowKt.lambda\$1221895462.<anonymous> (EditorFlow.kt:56)")
                    }
                    // The argument list is the same in every e0.b call in this object. Only the
                    // string resource id changes, so a change to one call's defaults or trailing
                    // ints should be made in all of them.
                    e0.b(
                        c.b(R.string.cancel, composer, 0),
                        null, 0L, null, 0L, null,
                        null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer,
                        0, 0, 0x3FFFE
                    )

                    if (h.c()) {
                        h.h()
                    }
                } else {
                    // When composer.q returns false, the branch above is skipped entirely and only
                    // composer.O() runs.
                    composer.O()
                }
            },
        ) as Function3<o0, g, Int, Unit>

    /**
     * Two-parameter lambdas mask with 3 and compare against 2 instead of 0x11 and 16. For changed
     * = 2 the check is false, and for changed = 3 or 0 it is true. This body shows the
     * couldnt_export string.
     */
    internal val `lambda$1613565035`: Function2<g, Int, Unit> =
        b.b(1613565035, false, { composer: g, changed: Int ->

            h.e(composer, "C51@2535L39,51@2530L45:EditorFlow.kt#upgnr9")

            if (composer.q(changed and 3 != 2, changed and 1)) {

                if (h.c()) {
                    h.i(1613565035, changed, -1, "com.selbelio.OVFEditor.ui.ComposableSingletons\$EditorFlowKt.lambda\$1613565035.<anonymous> (EditorFlow.kt:51)")
                }
                e0.b(
                    c.b(R.string.couldnt_export, composer, 0),
                    null, 0L, null, 0L, null,
                    null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer,
                    0, 0, 0x3FFFE
                )

                if (h.c()) {
                    h.h()
                }
            } else {
                composer.O()
            }
        },) as Function2<g, Int, Unit>

    /**
     * Same shape and body as lambda$1221895462: it ignores o0 and shows the cancel string, but
     * with key 1573842217 in both b.b and h.i.
     */
    internal val `lambda$1573842217`: Function3<o0, g, Int, Unit> =
        b.b(
            1573842217, false, { _: o0, composer: g, changed: Int ->

                h.e(composer, "C75@4206L31,75@4201L37:EditorFlow.kt#upgnr9")

                if (composer.q(changed and 0x11 != 16, changed and 1)) {

                    if (h.c()) {
                        h.i(1573842217, changed, -1, "com.selbelio.OVFEditor.ui.ComposableSingletons\$EditorFlowKt.lambda\$1573842217.<anonymous> (EditorFlow.kt:75)")
                    }
                    e0.b(
                        c.b(R.string.cancel, composer, 0),
                        null, 0L, null, 0L, null,
                        null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer,
                        0, 0, 0x3FFFE
                    )

                    if (h.c()) {
                        h.h()
                    }
                } else {
                    composer.O()
                }
            },
        ) as Function3<o0, g, Int, Unit>

    /**
     * The underscore in the name stands for the minus sign of key -202592382, which is the value
     * passed to b.b and h.i. This body shows preparing_share.
     */
    internal val `lambda$_202592382`: Function2<g, Int, Unit> =
        b.b(-202592382, false, { composer: g, changed: Int ->

            h.e(composer, "C74@4016L40,74@4011L46:EditorFlow.kt#upgnr9")

            if (composer.q(changed and 3 != 2, changed and 1)) {

                if (h.c()) {
                    h.i(-202592382, changed, -1, "com.selbelio.OVFEditor.ui.ComposableSingletons\$EditorFlowKt.lambda\$-202592382.<anonymous> (EditorFlow.kt:74)")
                }
                e0.b(
                    c.b(R.string.preparing_share, composer, 0),
                    null, 0L, null, 0L, null,
                    null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer,
                    0, 0, 0x3FFFE
                )

                if (h.c()) {
                    h.h()
                }
            } else {
                composer.O()
            }
        },) as Function2<g, Int, Unit>

    /**
     * This lambda calls w.d instead of e0.b and uses no string resource. Its first argument is
     * r0.e applied to androidx.compose.ui.g.a_3 with 0f, 1 and null.
     */
    internal val `lambda$_864181855`: Function2<g, Int, Unit> =
        b.b(-864181855, false, { composer: g, changed: Int ->

            h.e(composer, "C74@4070L48:EditorFlow.kt#upgnr9")

            if (composer.q(changed and 3 != 2, changed and 1)) {

                if (h.c()) {
                    h.i(-864181855, changed, -1, "com.selbelio.OVFEditor.ui.ComposableSingletons\$EditorFlowKt.lambda\$-864181855.<anonymous> (EditorFlow.kt:74)")
                }

                // The 6 and 0x1E after composer are passed as they stand, like the trailing ints
                // in the e0.b calls.
                w.d(r0.e(androidx.compose.ui.g.a_3, 0f, 1, null),
                    0L, 0L, 0, 0.0f, composer, 6, 0x1E,)

                if (h.c()) {
                    h.h()
                }
            } else {
                composer.O()
            }
        },) as Function2<g, Int, Unit>

    /**
     * This is the third cancel lambda, with key 650498513. Its ignored o0 parameter and its mask
     * match the other Function3 fields.
     */
    internal val `lambda$650498513`: Function3<o0, g, Int, Unit> =
        b.b(
            650498513, false, { _: o0, composer: g, changed: Int ->

                h.e(composer, "C86@4980L31,86@4975L37:EditorFlow.kt#upgnr9")

                if (composer.q(changed and 0x11 != 16, changed and 1)) {

                    if (h.c()) {
                        h.i(650498513, changed, -1, "com.selbelio.OVFEditor.ui.ComposableSingletons\$EditorFlowKt.lambda\$650498513.<anonymous> (EditorFlow.kt:86)")
                    }
                    e0.b(
                        c.b(R.string.cancel, composer, 0),
                        null, 0L, null, 0L, null,
                        null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer,
                        0, 0, 0x3FFFE
                    )

                    if (h.c()) {
                        h.h()
                    }
                } else {
                    composer.O()
                }
            },
        ) as Function3<o0, g, Int, Unit>

    /**
     * Key -705538454, written with an underscore in the name. This body shows the preparing_editor
     * string.
     */
    internal val `lambda$_705538454`: Function2<g, Int, Unit> =
        b.b(-705538454, false, { composer: g, changed: Int ->

            h.e(composer, "C80@4571L41,80@4566L47:EditorFlow.kt#upgnr9")

            if (composer.q(changed and 3 != 2, changed and 1)) {

                if (h.c()) {
                    h.i(-705538454, changed, -1, "com.selbelio.OVFEditor.ui.ComposableSingletons\$EditorFlowKt.lambda\$-705538454.<anonymous> (EditorFlow.kt:80)")
                }
                e0.b(
                    c.b(R.string.preparing_editor, composer, 0),
                    null, 0L, null, 0L, null, null, null,
                    0L, null, null, 0L, 0, false, 0, 0, null, null, composer,
                    0, 0, 0x3FFFE
                )

                if (h.c()) {
                    h.h()
                }
            } else {
                composer.O()
            }
        },) as Function2<g, Int, Unit>

    /**
     * The only Function3 field that shows close rather than cancel. Its key is -422855220.
     */
    internal val `lambda$_422855220`: Function3<o0, g, Int, Unit> =
        b.b(
            -422855220, false, { _: o0, composer: g, changed: Int ->

                h.e(composer, "C96@5582L30,96@5577L36:EditorFlow.kt#upgnr9")

                if (composer.q(changed and 0x11 != 16, changed and 1)) {

                    if (h.c()) {
                        h.i(-422855220, changed, -1, "com.selbelio.OVFEditor.ui.ComposableSingletons\$EditorFlowKt.lambda\$-422855220.<anonymous> (EditorFlow.kt:96)")
                    }
                    e0.b(
                        c.b(R.string.close, composer, 0),
                        null, 0L, null, 0L, null, null, null,
                        0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 0x3FFFE
                    )

                    if (h.c()) {
                        h.h()
                    }
                } else {
                    composer.O()
                }
            },
        ) as Function3<o0, g, Int, Unit>

    /**
     * Key 1687087973. This last field shows error_title, following the same h.e, composer.q and
     * composer.O() order as every other field.
     */
    internal val `lambda$1687087973`: Function2<g, Int, Unit> =
        b.b(1687087973, false, { composer: g, changed: Int ->

            h.e(composer, "C88@5137L36,88@5132L42:EditorFlow.kt#upgnr9")

            if (composer.q(changed and 3 != 2, changed and 1)) {

                if (h.c()) {
                    h.i(1687087973, changed, -1, "com.selbelio.OVFEditor.ui.ComposableSingletons\$EditorFlowKt.lambda\$1687087973.<anonymous> (EditorFlow.kt:88)")
                }
                e0.b(
                    c.b(R.string.error_title, composer, 0),
                    null, 0L, null, 0L, null,
                    null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer,
                    0, 0, 0x3FFFE
                )

                if (h.c()) {
                    h.h()
                }
            } else {
                composer.O()
            }
        },) as Function2<g, Int, Unit>
}
