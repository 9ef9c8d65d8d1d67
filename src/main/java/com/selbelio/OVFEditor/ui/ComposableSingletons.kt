/*
 * Holds eight reusable content lambdas for the introduction screen, each built once through b.b
 * with a fixed integer key and the flag false. The first seven each pass a single string resource
 * to e0.b: done, back, quick_privacy, quick_terms, ok, link_error and connection_retry. The last
 * builds a banner: an Ink-coloured Box, with empty semantics, that holds two drawables. Every
 * lambda follows the same order. It tests the changed bits through composer.q and runs its body
 * between h.c()-guarded h.i and h.h calls, or else calls composer.O(), then returns d0.a. Inside
 * the banner, each h.g group call must be matched by an h.f call in reverse order.
 */
package com.selbelio.OVFEditor.ui

import androidx.compose.foundation.layout.m
import androidx.compose.foundation.layout.n
import androidx.compose.foundation.layout.o0
import androidx.compose.foundation.layout.r0
import androidx.compose.material3.e0
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.internal.b
import androidx.compose.runtime.j0
import androidx.compose.runtime.l
import androidx.compose.ui.f
import androidx.compose.ui.graphics.w
import androidx.compose.ui.layout.d
import androidx.compose.ui.layout.p
import androidx.compose.ui.node.a
import androidx.compose.ui.res.c
import androidx.compose.ui.unit.e

import com.selbelio.OVFEditor.R
import com.selbelio.OVFEditor.ui.theme.ColorKt

import kotlin.d0
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3

/**
 * Each val is assigned once when the object initialises, so every caller reuses the same lambda
 * instance. The key given to b.b matches the number in the field name, with the underscore
 * standing for a minus sign: lambda$_1144605734 uses -1144605734, and the same key goes to h.i.
 */
internal object `ComposableSingletons$IntroductionKt` {

    internal val `lambda$_1144605734`: Function3<o0, g, Int, d0> = b.b(-1144605734, false) { _: o0, composer: g, changed: Int ->
        h.e(composer, "C62@2825L29,62@2820L35:Introduction.kt#upgnr9")
        // The first argument to q is false only when bits 0x11 of changed equal 0x10. So changed =
        // 0x10 gives false and the else branch calls O(), while changed = 0x11 or 0x01 gives true
        // and the body runs; the low bit is passed separately.
        if (composer.q((changed and 0x11) != 16, changed and 1)) {
            // h.i here and h.h after the body sit behind the same h.c() test and name this
            // lambda's key and its Introduction.kt line, so keep the two calls paired when editing
            // the body.
            if (h.c()) {
                h.i(-1144605734, changed, -1, "com.selbelio.OVFEditor.ui.ComposableSingletons\$IntroductionKt.lambda\$-1144605734.<anonymous> (Introduction.kt:62)")
            }
            // Only the string resource differs among the seven text lambdas; the run of nulls and
            // zeros and the trailing 262142 are identical in every one.
            e0.b(c.b(R.string.done, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142)
            if (h.c()) {
                h.h()
            }
        } else {
            // Reached when q returns false; the string resource is not read on this path.
            composer.O()
        }
        d0.a
    } as Function3<o0, g, Int, d0>

    internal val `lambda$_1942625619`: Function3<o0, g, Int, d0> = b.b(-1942625619, false) { _: o0, composer: g, changed: Int ->
        h.e(composer, "C113@6280L29,113@6275L35:Introduction.kt#upgnr9")
        if (composer.q((changed and 0x11) != 16, changed and 1)) {
            if (h.c()) {
                h.i(-1942625619, changed, -1, "com.selbelio.OVFEditor.ui.ComposableSingletons\$IntroductionKt.lambda\$-1942625619.<anonymous> (Introduction.kt:113)")
            }
            // Same shape as the done lambda, with R.string.back as the only change.
            e0.b(c.b(R.string.back, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142)
            if (h.c()) {
                h.h()
            }
        } else {
            composer.O()
        }
        d0.a
    } as Function3<o0, g, Int, d0>

    internal val `lambda$1937035565`: Function3<o0, g, Int, d0> = b.b(1937035565, false) { _: o0, composer: g, changed: Int ->
        h.e(composer, "C127@7706L38,127@7701L44:Introduction.kt#upgnr9")
        if (composer.q((changed and 0x11) != 16, changed and 1)) {
            if (h.c()) {
                h.i(1937035565, changed, -1, "com.selbelio.OVFEditor.ui.ComposableSingletons\$IntroductionKt.lambda\$1937035565.<anonymous> (Introduction.kt:127)")
            }
            e0.b(c.b(R.string.quick_privacy, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142)
            if (h.c()) {
                h.h()
            }
        } else {
            composer.O()
        }
        d0.a
    } as Function3<o0, g, Int, d0>

    internal val `lambda$_317388522`: Function3<o0, g, Int, d0> = b.b(-317388522, false) { _: o0, composer: g, changed: Int ->
        h.e(composer, "C128@7854L36,128@7849L42:Introduction.kt#upgnr9")
        if (composer.q((changed and 0x11) != 16, changed and 1)) {
            if (h.c()) {
                h.i(-317388522, changed, -1, "com.selbelio.OVFEditor.ui.ComposableSingletons\$IntroductionKt.lambda\$-317388522.<anonymous> (Introduction.kt:128)")
            }
            e0.b(c.b(R.string.quick_terms, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142)
            if (h.c()) {
                h.h()
            }
        } else {
            composer.O()
        }
        d0.a
    } as Function3<o0, g, Int, d0>

    internal val `lambda$542806948`: Function3<o0, g, Int, d0> = b.b(542806948, false) { _: o0, composer: g, changed: Int ->
        h.e(composer, "C163@10571L27,163@10566L33:Introduction.kt#upgnr9")
        if (composer.q((changed and 0x11) != 16, changed and 1)) {
            if (h.c()) {
                h.i(542806948, changed, -1, "com.selbelio.OVFEditor.ui.ComposableSingletons\$IntroductionKt.lambda\$542806948.<anonymous> (Introduction.kt:163)")
            }
            e0.b(c.b(R.string.ok, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142)
            if (h.c()) {
                h.h()
            }
        } else {
            composer.O()
        }
        d0.a
    } as Function3<o0, g, Int, d0>

    internal val `lambda$_454685123`: Function2<g, Int, d0> = b.b(-454685123, false) { composer: g, changed: Int ->
        h.e(composer, "C162@10431L35,162@10426L41:Introduction.kt#upgnr9")
        // The two-argument lambdas test changed and 3 instead: changed = 2 yields false and skips
        // to O(), while 0, 1 or 3 run the body.
        if (composer.q((changed and 3) != 2, changed and 1)) {
            if (h.c()) {
                h.i(-454685123, changed, -1, "com.selbelio.OVFEditor.ui.ComposableSingletons\$IntroductionKt.lambda\$-454685123.<anonymous> (Introduction.kt:162)")
            }
            e0.b(c.b(R.string.link_error, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142)
            if (h.c()) {
                h.h()
            }
        } else {
            composer.O()
        }
        d0.a
    } as Function2<g, Int, d0>

    internal val `lambda$_983050724`: Function2<g, Int, d0> = b.b(-983050724, false) { composer: g, changed: Int ->
        h.e(composer, "C162@10480L41,162@10475L47:Introduction.kt#upgnr9")
        if (composer.q((changed and 3) != 2, changed and 1)) {
            if (h.c()) {
                h.i(-983050724, changed, -1, "com.selbelio.OVFEditor.ui.ComposableSingletons\$IntroductionKt.lambda\$-983050724.<anonymous> (Introduction.kt:162)")
            }
            e0.b(c.b(R.string.connection_retry, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142)
            if (h.c()) {
                h.h()
            }
        } else {
            composer.O()
        }
        d0.a
    } as Function2<g, Int, d0>

    internal val `lambda$1432337729`: Function2<g, Int, d0> = b.b(1432337729, false) { composer: g, changed: Int ->
        h.e(composer, "C168@10851L3,168@10739L555:Introduction.kt#upgnr9")
        if (composer.q((changed and 3) != 2, changed and 1)) {
            if (h.c()) {
                h.i(1432337729, changed, -1, "com.selbelio.OVFEditor.ui.ComposableSingletons\$IntroductionKt.lambda\$1432337729.<anonymous> (Introduction.kt:168)")
            }
            // Read inside out: r0.e and r0.f apply to the base modifier with 135 dp, draw.b.a
            // applies a shape built from 24 dp, and the outer call adds ColorKt.getInk() with its
            // last two arguments fixed at 2 and null.
            val background = androidx.compose.foundation.b.b(
                androidx.compose.ui.draw.b.a(r0.f(r0.e(androidx.compose.ui.g.a_3, 0.0f, 1, null), e.f(135.0f)), androidx.compose.foundation.shape.b.b(e.f(24.0f)) as w),
                ColorKt.getInk(),
                null,
                2,
                null
            )
            // The banner is decorative, so its semantics are cleared with a remembered empty block
            h.g(composer, 2087026756, "CC(remember):Introduction.kt#9igjgp")
            // E() reads the stored slot. Only when it equals the g.a_3.a() marker is a new block
            // made and written back with w(), so later runs get the same instance instead of a
            // fresh lambda each time.
            var cached = composer.E()
            if (cached == g.a_3.a()) {
                // The block ignores its argument and sets nothing, so semantics.e.a attaches an
                // empty block.
                cached = { _: androidx.compose.ui.semantics.g -> d0.a }
                composer.w(cached)
            }
            val semanticsBlock = cached as Function1<androidx.compose.ui.semantics.g, d0>
            // Closes the remember group opened before the slot read; it must run whether or not a
            // new block was stored.
            h.f(composer)
            val clearSemantics = androidx.compose.ui.semantics.e.a(background, semanticsBlock)
            // Box layout node, emitted inline
            h.g(composer, 1042775818, "CC(Box)N(modifier,contentAlignment,propagateMinConstraints,content)71@3431L131:Box.kt#2w3rfo")
            // The measure policy, from alignment a_3.l() and false, is built before the node
            // starts so the update step below can write it.
            val measurePolicy: p = m.c(androidx.compose.ui.b.a_3.l(), false)
            h.g(composer, -1159599143, "CC(Layout)N(content,modifier,measurePolicy)81@3362L27,84@3528L415:Layout.kt#80mrfh")
            // keyHash and localMap are taken from the composer before the node starts and are
            // stored on the node later, next to the policy and the materialized modifier.
            val keyHash = androidx.compose.runtime.e.a(composer, 0).hashCode()
            val localMap: l = composer.s()
            val materialized = f.c(composer, clearSemantics)
            val factory: Function0<a> = a.j_2.b()
            h.g(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)410@16216L9:Composables.kt#9igjgp")
            // If the object returned by k() is not an androidx.compose.runtime.a, e.b() is called
            // before the node is started with K().
            if (composer.k() !is androidx.compose.runtime.a) {
                androidx.compose.runtime.e.b()
            }
            composer.K()
            // g() picks the path: when true, the factory from a.j_2.b() is passed to M, otherwise
            // u() is called without it.
            if (composer.g()) {
                composer.M(factory)
            } else {
                composer.u()
            }
            // Each j0.c call pairs a value with a setter from a.j_2. The order writes the measure
            // policy, then the local map, then the key hash, runs a.j_2.a() through j0.b, and
            // writes the materialized modifier last.
            val updater = j0.a(composer)
            j0.c(updater, measurePolicy, a.j_2.d())
            j0.c(updater, localMap, a.j_2.f())
            j0.c(updater, keyHash, a.j_2.c())
            j0.b(updater, a.j_2.a())
            j0.c(updater, materialized, a.j_2.e())
            h.g(composer, 1833054614, "C72@3476L9:Box.kt#2w3rfo")
            // The scope comes from androidx.compose.foundation.layout.o.a; its c() gives each
            // child below its own alignment inside the 135 dp banner.
            val columnScope = androidx.compose.foundation.layout.o.a as n
            h.g(composer, 933170238, "C169@10876L44,169@10870L121,170@11010L40,170@11004L280:Introduction.kt#upgnr9")
            // First drawable, launch_signature: aligned with a_3.f(), padded through j0.h by 18 dp
            // and sized by r0.j from 92 dp, with a null second argument.
            androidx.compose.foundation.m.a(
                androidx.compose.ui.res.b.a(R.drawable.launch_signature, composer, 0),
                null,
                r0.j(
                    androidx.compose.foundation.layout.j0.h(
                        columnScope.c(androidx.compose.ui.g.a_3, androidx.compose.ui.b.a_3.f()),
                        e.f(18.0f)
                    ),
                    e.f(92.0f)
                ),
                null,
                null,
                0.0f,
                null,
                composer,
                androidx.compose.ui.graphics.painter.a.f or 0x30,
                120
            )
            // Second drawable, studio_dunes, aligned with a_3.d(). Read outward, the chain puts 20
            // dp in the third slot of j0.l, sets 130 by 96 dp, applies draw.g.a with 7f, then
            // graphics.j.b.d() behind a 12 dp shape, 5 dp padding and a 9 dp shape through
            // draw.b.a; d.a_3.a() is also passed.
            androidx.compose.foundation.m.a(
                androidx.compose.ui.res.b.a(R.drawable.studio_dunes, composer, 0),
                null,
                androidx.compose.ui.draw.b.a(
                    androidx.compose.foundation.layout.j0.h(
                        androidx.compose.foundation.b.a(
                            androidx.compose.ui.draw.g.a(
                                r0.k(
                                    androidx.compose.foundation.layout.j0.l(
                                        columnScope.c(androidx.compose.ui.g.a_3, androidx.compose.ui.b.a_3.d()),
                                        0.0f,
                                        0.0f,
                                        e.f(20.0f),
                                        0.0f,
                                        11,
                                        null
                                    ),
                                    e.f(130.0f),
                                    e.f(96.0f)
                                ),
                                7.0f
                            ),
                            androidx.compose.ui.graphics.j.b.d(),
                            androidx.compose.foundation.shape.b.b(e.f(12.0f)) as w
                        ),
                        e.f(5.0f)
                    ),
                    androidx.compose.foundation.shape.b.b(e.f(9.0f)) as w
                ),
                null,
                d.a_3.a(),
                0.0f,
                null,
                composer,
                androidx.compose.ui.graphics.painter.a.f or 0x6030,
                104
            )
            // Groups close in reverse order: two h.f calls end the Introduction content and Box
            // content groups, y() matches the K() issued before the node, and the last three end
            // the ReusableComposeNode, Layout and Box groups.
            h.f(composer)
            h.f(composer)
            composer.y()
            h.f(composer)
            h.f(composer)
            h.f(composer)
            if (h.c()) {
                h.h()
            }
        } else {
            // When q returns false the whole banner body is skipped, including the remember lookup
            // and node emission.
            composer.O()
        }
        d0.a
    } as Function2<g, Int, d0>
}
