/*
 * Keeps three lambdas for VideoPartPicker as fields of one object, each built once by
 * androidx.compose.runtime.internal.b.b with a fixed key equal to the number in its name. Two take
 * a scope, a composer and change flags; the third takes only the composer and flags. Each body
 * tests the flags first and, when the test passes, emits its content between an h.i and h.h pair
 * that the same h.c check guards; otherwise it calls composer.O. The third lambda also builds a
 * node step by step, opening nested groups that it closes in reverse order at its end.
 */
package com.selbelio.OVFEditor.ui

import androidx.compose.foundation.layout.j0
import androidx.compose.foundation.layout.m
import androidx.compose.foundation.layout.n
import androidx.compose.foundation.layout.o0
import androidx.compose.foundation.layout.r0
import androidx.compose.foundation.layout.s0
import androidx.compose.foundation.lazy.b
import androidx.compose.material3.e0
import androidx.compose.material3.p
import androidx.compose.material3.q
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.ui.f
import androidx.compose.ui.graphics.painter.a
import androidx.compose.ui.res.c
import androidx.compose.ui.unit.e

import com.selbelio.OVFEditor.R
import com.selbelio.OVFEditor.ui.theme.ink
import com.selbelio.OVFEditor.ui.theme.secondaryInk

/**
 * Holds the compiled form of the composable lambdas used by VideoPartPicker, each created once.
 */
object `ComposableSingletons$VideoPartPickerKt` {

    /** VideoPartPickerKt.lambda$-1878902837 */
    internal val `lambda$_1878902837`: Function3<b, g, Int, Unit> = androidx.compose.runtime.internal.b.b(-1878902837, false) { item: b, composer: g, changed: Int ->
        h.e(composer, "C66@3002L46,67@3151L10,66@2997L176:VideoPartPicker.kt#upgnr9")
        // With changed = 16, changed and 0x11 is 16, so the test fails and composer.O runs; with
        // changed = 17 or 0 the test passes. The second argument passes only the lowest bit.
        if (composer.q((changed and 0x11) != 16, changed and 1)) {
            if (h.c()) {
                // The key given here matches the key passed to
                // androidx.compose.runtime.internal.b.b above.
                h.i(-1878902837, changed, -1, "com.selbelio.OVFEditor.ui.ComposableSingletons\$VideoPartPickerKt.lambda\$-1878902837.<anonymous> (VideoPartPicker.kt:66)")
            }
            // Passes the snap_video_part_limit string with secondaryInk and a j0.l modifier whose
            // only non-zero value is e.f(4.0f), in the last of its four value slots.
            e0.b(
                c.b(R.string.snap_video_part_limit, composer, 0),
                j0.l(androidx.compose.ui.g.a, 0.0f, 0.0f, 0.0f, e.f(4.0f), 7, null),
                secondaryInk, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                q.a.d(composer, 6).b(), composer, 48, 0, 131064,
            )
            // h.c is checked again so that h.h runs only in the case where h.i ran above.
            if (h.c())
                h.h()
        } else
            composer.O()
    } as Function3<b, g, Int, Unit>

    /** VideoPartPickerKt.lambda$1449277266 */
    internal val `lambda$1449277266`: Function3<o0, g, Int, Unit> = androidx.compose.runtime.internal.b.b(1449277266, false) { outlinedButtonScope: o0, composer: g, changed: Int ->
        h.e(composer, "C77@3792L39,77@3787L73,78@3877L28,79@3927L38,79@3989L10,79@3922L88:VideoPartPicker.kt#upgnr9")
        if (composer.q((changed and 0x11) != 16, changed and 1)) {
            if (h.c())
                h.i(1449277266, changed, -1, "com.selbelio.OVFEditor.ui.ComposableSingletons\$VideoPartPickerKt.lambda\$1449277266.<anonymous> (VideoPartPicker.kt:77)")
            // Passes the ic_scissors drawable, a null second argument and an r0.j modifier of
            // e.f(18.0f); the s0.a call below then adds an r0.n of e.f(8.0f) before the
            // trim_manually string.
            p.a(
                androidx.compose.ui.res.b.a(R.drawable.ic_scissors, composer, 0),
                null,
                r0.j(androidx.compose.ui.g.a, e.f(18.0f)),
                0L,
                composer,
                a.f or 432,
                8,
            )
            s0.a(r0.n(androidx.compose.ui.g.a, e.f(8.0f)), composer, 6)
            e0.b(
                c.b(R.string.trim_manually, composer, 0),
                null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                q.a.d(composer, 6).a(), composer, 0, 0, 131070,
            )
            if (h.c())
                h.h()
        } else
            composer.O()
    } as Function3<o0, g, Int, Unit>

    /** VideoPartPickerKt.lambda$-886082726 */
    internal val `lambda$_886082726`: Function2<g, Int, Unit> = androidx.compose.runtime.internal.b.b(-886082726, false) { composer: g, changed: Int ->
        h.e(composer, "C93@4665L272:VideoPartPicker.kt#upgnr9")
        // The mask is 3 here because this lambda has no scope parameter: changed = 2 goes to
        // composer.O, and changed = 3 runs the body.
        if (composer.q((changed and 3) != 2, changed and 1)) {
            if (h.c()) {
                h.i(-886082726, changed, -1, "com.selbelio.OVFEditor.ui.ComposableSingletons\$VideoPartPickerKt.lambda\$-886082726.<anonymous> (VideoPartPicker.kt:93)")
            }
            val modifier = androidx.compose.foundation.b.a(r0.j(androidx.compose.ui.g.a, e.f(44.0f)), androidx.compose.ui.graphics.j.b.d(), androidx.compose.foundation.shape.b.d())
            val contentAlignment = androidx.compose.ui.b.a.c()
            h.g(composer, 1042775818, "CC(Box)N(modifier,contentAlignment,propagateMinConstraints,content)71@3431L131:Box.kt#2w3rfo")
            val measurePolicy = m.c(contentAlignment, false)
            h.g(composer, -1159599143, "CC(Layout)N(content,modifier,measurePolicy)81@3362L27,84@3528L415:Layout.kt#80mrfh")
            // The composite hash, parent context and composed modifier are read before the node is
            // started, so the updater can write them into it below.
            val compositeHash = androidx.compose.runtime.e.a(composer, 0).hashCode()
            val parentContext = composer.s()
            val composedModifier = f.c(composer, modifier)
            val factory = androidx.compose.ui.node.a.j.b()
            h.g(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)410@16216L9:Composables.kt#9igjgp")
            // If composer.k() is not an androidx.compose.runtime.a, e.b() is called before
            // anything is inserted.
            if (composer.k() !is androidx.compose.runtime.a)
                androidx.compose.runtime.e.b()
            composer.K()
            // When composer.g() is true, factory is passed to M; otherwise u is called. On either
            // path the updater then writes four values and one j.a() entry.
            if (composer.g())
                composer.M(factory)
            else
                composer.u()
            val updater = androidx.compose.runtime.j0.a(composer)
            androidx.compose.runtime.j0.c(updater, measurePolicy, androidx.compose.ui.node.a.j.d())
            androidx.compose.runtime.j0.c(updater, parentContext, androidx.compose.ui.node.a.j.f())
            androidx.compose.runtime.j0.c(updater, compositeHash, androidx.compose.ui.node.a.j.c())
            androidx.compose.runtime.j0.b(updater, androidx.compose.ui.node.a.j.a())
            androidx.compose.runtime.j0.c(updater, composedModifier, androidx.compose.ui.node.a.j.e())
            h.g(composer, 1833054614, "C72@3476L9:Box.kt#2w3rfo")
            val boxScope: n = androidx.compose.foundation.layout.o.a
            h.g(composer, 1465219235, "C94@4788L35,94@4825L31,94@4783L140:VideoPartPicker.kt#upgnr9")
            // Passes ic_plus with the cancel string, an r0.j modifier of e.f(20.0f) wrapped by
            // androidx.compose.ui.draw.g.a with 45f, and ink.
            p.a(
                androidx.compose.ui.res.b.a(R.drawable.ic_plus, composer, 0),
                c.b(R.string.cancel, composer, 0),
                androidx.compose.ui.draw.g.a(r0.j(androidx.compose.ui.g.a, e.f(20.0f)), 45f),
                ink,
                composer,
                a.f or 384,
                0,
            )
            // These five h.f calls and composer.y close, innermost first, the groups opened by the
            // five h.g calls and by composer.K. The closes must mirror the opens, so removing or
            // reordering one breaks that nesting.
            h.f(composer)
            h.f(composer)
            composer.y()
            h.f(composer)
            h.f(composer)
            h.f(composer)
            if (h.c())
                h.h()
        } else
            composer.O()
    } as Function2<g, Int, Unit>
}
