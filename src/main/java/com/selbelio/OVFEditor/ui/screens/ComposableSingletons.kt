/*
 * Builds fourteen fixed Compose lambdas. Each is created once through b.b with its own integer key
 * and the flag false, so every property returns the same instance for the life of the object.
 * Every one of them has the same shape: h.e is called with the composer, then composer.q decides
 * from the changed bits whether the body runs. When it runs, the body sits between h.i and h.h
 * only if h.c() is true; otherwise the else branch calls composer.O() alone. Most bodies pass one
 * string resource through c.b to e0.b. The add button and the list item make more calls, and the
 * last lambda calls LibraryScreen.
 */
package com.selbelio.OVFEditor.ui.screens

import androidx.compose.foundation.layout.j0
import androidx.compose.foundation.layout.m
import androidx.compose.foundation.layout.n
import androidx.compose.foundation.layout.o0
import androidx.compose.foundation.layout.r0
import androidx.compose.foundation.layout.s0
import androidx.compose.material3.e0
import androidx.compose.material3.p
import androidx.compose.material3.w
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.internal.b
import androidx.compose.ui.f
import androidx.compose.ui.graphics.painter.a
import androidx.compose.ui.res.c
import androidx.compose.ui.unit.e

import com.selbelio.OVFEditor.R

/**
 * Compose lambdas hoisted from `LibraryScreen.kt`.
 */
object ComposableSingletons {
    /**
     * Three-parameter lambda whose o0 scope is never read; its body passes R.string.nav_library to
     * c.b and the result to e0.b. The key 229997365 is repeated in the h.i call below, as every
     * lambda here repeats its own key.
     */
    internal val navLibraryTextLambda: Function3<o0, g, Int, Unit> = b.b(229997365, false) { scope: o0, composer: g, changed: Int ->
        h.e(composer, "C82@4690L36,82@4685L42:LibraryScreen.kt#w9jk66")
        // The first argument to q is (changed and 0x11) != 16, because infix and binds tighter
        // than !=. For changed = 16 it is false and the second argument, changed and 1, is 0;
        // changed = 17 gives true and 1. When q returns false, only composer.O() runs.
        if (composer.q(changed and 0x11 != 16, 1 and changed)) {
            // h.i and h.h are each called only when h.c() is true, so both checks must stay in
            // place for every h.i to be followed by its h.h.
            if (h.c())
                h.i(229997365, changed, -1,
                    "com.selbelio.OVFEditor.ui.screens.ComposableSingletons\$LibraryScreenKt.lambda\$229997365.<anonymous> (LibraryScreen.kt:82)")
            // This e0.b argument list, ending in 0, 0, 262142, recurs in every text lambda here
            // with only the string resource id changed, so a new label can copy the line and swap
            // the id.
            e0.b(c.b(R.string.nav_library, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142)
            if (h.c()) h.h()
        } else {
            composer.O()
        }
    } as Function3<o0, g, Int, Unit>

    /**
     * Three-parameter lambda that makes three calls in a fixed order: p.a with the ic_plus
     * drawable, then s0.a, then e0.b with R.string.add.
     */
    internal val addButtonContentLambda: Function3<o0, g, Int, Unit> = b.b(-1293776033, false) { scope: o0, composer: g, changed: Int ->
        h.e(composer, "C96@6066L35,96@6061L67,96@6129L28,96@6163L28,96@6158L34:LibraryScreen.kt#w9jk66")
        if (composer.q(changed and 0x11 != 16, 1 and changed)) {
            if (h.c())
                h.i(-1293776033, changed, -1,
                    "com.selbelio.OVFEditor.ui.screens.ComposableSingletons\$LibraryScreenKt.lambda\$-1293776033.<anonymous> (LibraryScreen.kt:96)")
            // androidx.compose.ui.res.b.a turns the drawable resource into the first argument, and
            // r0.j with e.f(18f) supplies the modifier. The flag argument is a.f or'd with 0x1b0,
            // followed by a trailing 8.
            p.a(androidx.compose.ui.res.b.a(R.drawable.ic_plus, composer, 0), null, r0.j(androidx.compose.ui.g.a_3, e.f(18f)), 0L, composer, a.f or 0x1b0, 8)
            // s0.a receives only a modifier from r0.n built with e.f(4f) and the flag 6. Moving
            // this call changes its position between the other two calls.
            s0.a(r0.n(androidx.compose.ui.g.a_3, e.f(4f)), composer, 6)
            e0.b(c.b(R.string.add, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142)
            if (h.c()) h.h()
        } else {
            composer.O()
        }
    } as Function3<o0, g, Int, Unit>

    /**
     * Its scope type is androidx.compose.foundation.lazy.b instead of o0. The body spells out a
     * node-building sequence by hand around a single w.a call.
     */
    internal val lazyItemContentLambda: Function3<androidx.compose.foundation.lazy.b, g, Int, Unit> = b.b(-1050442369, false) { scope: androidx.compose.foundation.lazy.b, composer: g, changed: Int ->
        h.e(composer, "C126@8436L106:LibraryScreen.kt#w9jk66")
        // Same check as in the o0 lambdas, with the low-bit operand written as changed and 1.
        if (composer.q(changed and 0x11 != 16, changed and 1)) {
            if (h.c())
                h.i(-1050442369, changed, -1,
                    "com.selbelio.OVFEditor.ui.screens.ComposableSingletons\$LibraryScreenKt.lambda\$-1050442369.<anonymous> (LibraryScreen.kt:126)")
            // The modifier starts from g.a_3, goes through r0.e with 0.0f, mask 1 and null, and
            // then j0.h adds e.f(16f). bAlign comes from androidx.compose.ui.b.a_3.c(). Both
            // values feed m.c and f.c below.
            val boxMod = j0.h(r0.e(androidx.compose.ui.g.a_3, 0.0f, 1, null), e.f(16f))
            val bAlign = androidx.compose.ui.b.a_3.c()
            // Five h.g calls appear in this lambda, three before the node step and two after the
            // update block, and five h.f calls come at the end. composer.K() below is likewise
            // paired with composer.y(). Adding or removing any one of these without its partner
            // breaks the nesting.
            h.g(composer, 1042775818, "CC(Box)N(modifier,contentAlignment,propagateMinConstraints,content)71@3431L131:Box.kt#2w3rfo")
            val bDef = m.c(bAlign, false)
            h.g(composer, -1159599143, "CC(Layout)N(content,modifier,measurePolicy)81@3362L27,84@3528L415:Layout.kt#80mrfh")
            // bHash, bLocals and bElem are all read from the composer before composer.K(), and are
            // only written into the node through j0.c after it.
            val bHash = androidx.compose.runtime.e.a(composer, 0).hashCode()
            val bLocals = composer.s()
            val bElem = f.c(composer, boxMod)
            val bApply = androidx.compose.ui.node.a.j_2.b()
            h.g(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)410@16216L9:Composables.kt#9igjgp")
            // When composer.k() is not an androidx.compose.runtime.a,
            // androidx.compose.runtime.e.b() is called before the sequence goes on.
            if (composer.k() !is androidx.compose.runtime.a) androidx.compose.runtime.e.b()
            composer.K()
            // composer.g() picks the branch: true passes the factory bApply to composer.M, and
            // false calls composer.u() instead.
            if (composer.g()) {
                composer.M(bApply)
            } else {
                composer.u()
            }
            // Each j0.c call takes the value first and then a key from
            // androidx.compose.ui.node.a.j_2. bDef goes with d(), bLocals with f() and bHash with
            // c(); then j0.b is called with a(), and bElem goes with e() last.
            val bUp = androidx.compose.runtime.j0.a(composer)
            androidx.compose.runtime.j0.c(bUp, bDef, androidx.compose.ui.node.a.j_2.d())
            androidx.compose.runtime.j0.c(bUp, bLocals, androidx.compose.ui.node.a.j_2.f())
            androidx.compose.runtime.j0.c(bUp, bHash, androidx.compose.ui.node.a.j_2.c())
            androidx.compose.runtime.j0.b(bUp, androidx.compose.ui.node.a.j_2.a())
            androidx.compose.runtime.j0.c(bUp, bElem, androidx.compose.ui.node.a.j_2.e())
            h.g(composer, 1833054614, "C72@3476L9:Box.kt#2w3rfo")
            val scope2: n = androidx.compose.foundation.layout.o.a
            h.g(composer, -78014769, "C126@8514L27:LibraryScreen.kt#w9jk66")
            // w.a gets null, zero values and the mask 63 as its trailing int, with the flag 0.
            w.a(null, 0L, 0.0f, 0L, 0, 0.0f, composer, 0, 63)
            // The h.f calls mirror the opening calls in reverse. The first two match the h.g calls
            // just before w.a, composer.y() matches composer.K(), and the last three match the h.g
            // calls made before the node step.
            h.f(composer)
            h.f(composer)
            composer.y()
            h.f(composer)
            h.f(composer)
            h.f(composer)
            if (h.c()) h.h()
        } else {
            composer.O()
        }
    } as Function3<androidx.compose.foundation.lazy.b, g, Int, Unit>

    /**
     * Two-parameter lambda with no scope, so its changed-bit test uses different masks from the o0
     * lambdas.
     */
    internal val deleteTitleTextLambda: Function2<g, Int, Unit> = b.b(2074488687, false) { composer: g, changed: Int ->
        h.e(composer, "C161@11236L37,161@11231L43:LibraryScreen.kt#w9jk66")
        // Here the test is (changed and 3) != 2. changed = 2 gives false and goes straight to
        // composer.O(); changed = 3 gives true, with low bit 1.
        if (composer.q(changed and 3 != 2, 1 and changed)) {
            if (h.c())
                h.i(2074488687, changed, -1,
                    "com.selbelio.OVFEditor.ui.screens.ComposableSingletons\$LibraryScreenKt.lambda\$2074488687.<anonymous> (LibraryScreen.kt:161)")
            e0.b(c.b(R.string.delete_title, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142)
            if (h.c()) h.h()
        } else {
            composer.O()
        }
    } as Function2<g, Int, Unit>

    /**
     * Scoped label for R.string.delete; its body has the same shape as navLibraryTextLambda.
     */
    internal val deleteTextLambda: Function3<o0, g, Int, Unit> = b.b(145897896, false) { scope: o0, composer: g, changed: Int ->
        h.e(composer, "C163@11496L31,163@11491L37:LibraryScreen.kt#w9jk66")
        if (composer.q(changed and 0x11 != 16, 1 and changed)) {
            if (h.c())
                h.i(145897896, changed, -1,
                    "com.selbelio.OVFEditor.ui.screens.ComposableSingletons\$LibraryScreenKt.lambda\$145897896.<anonymous> (LibraryScreen.kt:163)")
            e0.b(c.b(R.string.delete, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142)
            if (h.c()) h.h()
        } else {
            composer.O()
        }
    } as Function3<o0, g, Int, Unit>

    /**
     * Scoped label for R.string.cancel; it matches deleteTextLambda apart from the key and the
     * resource id.
     */
    internal val cancelTextLambda: Function3<o0, g, Int, Unit> = b.b(1048818474, false) { scope: o0, composer: g, changed: Int ->
        h.e(composer, "C164@11591L31,164@11586L37:LibraryScreen.kt#w9jk66")
        if (composer.q(changed and 0x11 != 16, 1 and changed)) {
            if (h.c())
                h.i(1048818474, changed, -1,
                    "com.selbelio.OVFEditor.ui.screens.ComposableSingletons\$LibraryScreenKt.lambda\$1048818474.<anonymous> (LibraryScreen.kt:164)")
            e0.b(c.b(R.string.cancel, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142)
            if (h.c()) h.h()
        } else {
            composer.O()
        }
    } as Function3<o0, g, Int, Unit>

    /**
     * This lambda and the six after it differ only in key and resource id: open_action, share,
     * edit_share, save_device, rename, info and delete_library. Each id is passed through c.b to
     * e0.b.
     */
    internal val openTextLambda: Function2<g, Int, Unit> = b.b(-1333744047, false) { composer: g, changed: Int ->
        h.e(composer, "C221@15493L36,221@15488L42:LibraryScreen.kt#w9jk66")
        if (composer.q(changed and 3 != 2, 1 and changed)) {
            if (h.c())
                h.i(-1333744047, changed, -1,
                    "com.selbelio.OVFEditor.ui.screens.ComposableSingletons\$LibraryScreenKt.lambda\$-1333744047.<anonymous> (LibraryScreen.kt:221)")
            e0.b(c.b(R.string.open_action, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142)
            if (h.c()) h.h()
        } else {
            composer.O()
        }
    } as Function2<g, Int, Unit>

    internal val shareTextLambda: Function2<g, Int, Unit> = b.b(-1125131590, false) { composer: g, changed: Int ->
        h.e(composer, "C222@15621L30,222@15616L36:LibraryScreen.kt#w9jk66")
        if (composer.q(changed and 3 != 2, 1 and changed)) {
            if (h.c())
                h.i(-1125131590, changed, -1,
                    "com.selbelio.OVFEditor.ui.screens.ComposableSingletons\$LibraryScreenKt.lambda\$-1125131590.<anonymous> (LibraryScreen.kt:222)")
            e0.b(c.b(R.string.share, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142)
            if (h.c()) h.h()
        } else {
            composer.O()
        }
    } as Function2<g, Int, Unit>

    internal val editShareTextLambda: Function2<g, Int, Unit> = b.b(843632662, false) { composer: g, changed: Int ->
        h.e(composer, "C223@15780L35,223@15775L41:LibraryScreen.kt#w9jk66")
        if (composer.q(changed and 3 != 2, 1 and changed)) {
            if (h.c())
                h.i(843632662, changed, -1,
                    "com.selbelio.OVFEditor.ui.screens.ComposableSingletons\$LibraryScreenKt.lambda\$843632662.<anonymous> (LibraryScreen.kt:223)")
            e0.b(c.b(R.string.edit_share, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142)
            if (h.c()) h.h()
        } else {
            composer.O()
        }
    } as Function2<g, Int, Unit>

    internal val saveDeviceTextLambda: Function2<g, Int, Unit> = b.b(-718104103, false) { composer: g, changed: Int ->
        h.e(composer, "C224@15913L36,224@15908L42:LibraryScreen.kt#w9jk66")
        if (composer.q(changed and 3 != 2, 1 and changed)) {
            if (h.c())
                h.i(-718104103, changed, -1,
                    "com.selbelio.OVFEditor.ui.screens.ComposableSingletons\$LibraryScreenKt.lambda\$-718104103.<anonymous> (LibraryScreen.kt:224)")
            e0.b(c.b(R.string.save_device, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142)
            if (h.c()) h.h()
        } else {
            composer.O()
        }
    } as Function2<g, Int, Unit>

    internal val renameTextLambda: Function2<g, Int, Unit> = b.b(-311076616, false) { composer: g, changed: Int ->
        h.e(composer, "C225@16067L31,225@16062L37:LibraryScreen.kt#w9jk66")
        if (composer.q(changed and 3 != 2, 1 and changed)) {
            if (h.c())
                h.i(-311076616, changed, -1,
                    "com.selbelio.OVFEditor.ui.screens.ComposableSingletons\$LibraryScreenKt.lambda\$-311076616.<anonymous> (LibraryScreen.kt:225)")
            e0.b(c.b(R.string.rename, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142)
            if (h.c()) h.h()
        } else {
            composer.O()
        }
    } as Function2<g, Int, Unit>

    internal val infoTextLambda: Function2<g, Int, Unit> = b.b(95950871, false) { composer: g, changed: Int ->
        h.e(composer, "C226@16185L29,226@16180L35:LibraryScreen.kt#w9jk66")
        if (composer.q(changed and 3 != 2, 1 and changed)) {
            if (h.c())
                h.i(95950871, changed, -1,
                    "com.selbelio.OVFEditor.ui.screens.ComposableSingletons\$LibraryScreenKt.lambda\$95950871.<anonymous> (LibraryScreen.kt:226)")
            e0.b(c.b(R.string.info, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142)
            if (h.c()) h.h()
        } else {
            composer.O()
        }
    } as Function2<g, Int, Unit>

    internal val deleteLibraryTextLambda: Function2<g, Int, Unit> = b.b(502978358, false) { composer: g, changed: Int ->
        h.e(composer, "C227@16299L39,227@16294L45:LibraryScreen.kt#w9jk66")
        if (composer.q(changed and 3 != 2, 1 and changed)) {
            if (h.c())
                h.i(502978358, changed, -1,
                    "com.selbelio.OVFEditor.ui.screens.ComposableSingletons\$LibraryScreenKt.lambda\$502978358.<anonymous> (LibraryScreen.kt:227)")
            e0.b(c.b(R.string.delete_library, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142)
            if (h.c()) h.h()
        } else {
            composer.O()
        }
    } as Function2<g, Int, Unit>

    /**
     * Two-parameter lambda whose body calls LibraryScreen instead of e0.b.
     */
    internal val libraryScreenPreviewLambda: Function2<g, Int, Unit> = b.b(-1382772650, false) { composer: g, changed: Int ->
        h.e(composer, "C274@19405L15:LibraryScreen.kt#w9jk66")
        if (composer.q(changed and 3 != 2, 1 and changed)) {
            if (h.c())
                h.i(-1382772650, changed, -1,
                    "com.selbelio.OVFEditor.ui.screens.ComposableSingletons\$LibraryScreenKt.lambda\$-1382772650.<anonymous> (LibraryScreen.kt:274)")
            // LibraryScreen receives null as its first two arguments, then the composer, then the
            // ints 0 and 3.
            LibraryScreen(null, null, composer, 0, 3)
            if (h.c()) h.h()
        } else {
            composer.O()
        }
    } as Function2<g, Int, Unit>
}
