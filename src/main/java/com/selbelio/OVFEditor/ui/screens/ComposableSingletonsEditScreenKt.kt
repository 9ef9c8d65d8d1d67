/*
 * Holds three composable lambdas, each wrapped by b.b under a fixed integer key that matches the
 * number in its own name. All three follow one pattern: record a source-location string with h.e,
 * test the changed bits, and run the body only when that test passes, otherwise calling
 * composer.O(). The bodies use the ic_folder drawable with the choose_files string, show a
 * StudioCollage, or call EditScreen with fixed arguments.
 */
package com.selbelio.OVFEditor.ui.screens

import androidx.compose.foundation.layout.r0
import androidx.compose.material3.p
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.internal.b
import androidx.compose.ui.graphics.painter.a
import androidx.compose.ui.res.c
import androidx.compose.ui.unit.e

import com.selbelio.OVFEditor.R
import com.selbelio.OVFEditor.ui.components.StudioCollageKt
import com.selbelio.OVFEditor.ui.theme.ColorKt

// Cached composable lambdas used by EditScreen.
internal object `ComposableSingletons$EditScreenKt` {
	internal val `lambda$834312987`: Function2<g, Int, Unit> =
		b.b(
			834312987,
			false,
			{ composer: g, changed: Int ->
				h.e(composer, "C107@6565L37,107@6604L37,107@6560L116:EditScreen.kt#w9jk66")
				// With changed = 2 the mask gives 2, so the first argument is false and the else
				// branch runs; changed = 3 gives true, and changed and 1 passes 1.
				if (composer.q((changed and 3) != 2, changed and 1)) {
					// h.c() guards both h.i and h.h, so the pair is called together or not at all.
					if (h.c()) {
						h.i(834312987, changed, -1, "com.selbelio.OVFEditor.ui.screens.ComposableSingletons\$EditScreenKt.lambda\$834312987.<anonymous> (EditScreen.kt:107)")
					}
					// The 22.0f value and ColorKt.getInk() are fixed here.
					p.a(androidx.compose.ui.res.b.a(R.drawable.ic_folder, composer, 0), c.b(R.string.choose_files, composer, 0), r0.j(androidx.compose.ui.g.a_3, e.f(22.0f)), ColorKt.getInk(), composer, a.f or 0x180, 0)
					if (h.c()) {
						h.h()
					}
				} else {
					composer.O()
				}
			}
		) as Function2<g, Int, Unit>

	internal val `lambda$939960489`: Function2<g, Int, Unit> =
		b.b(
			939960489,
			false,
			{ composer: g, changed: Int ->
				h.e(composer, "C143@8703L59:EditScreen.kt#w9jk66")
				if (composer.q((changed and 3) != 2, changed and 1)) {
					if (h.c()) {
						h.i(939960489, changed, -1, "com.selbelio.OVFEditor.ui.screens.ComposableSingletons\$EditScreenKt.lambda\$939960489.<anonymous> (EditScreen.kt:143)")
					}
					// Passes the 440.0f value to StudioCollage.
					StudioCollageKt.StudioCollage(r0.d(r0.p(androidx.compose.ui.g.a_3, 0.0f, e.f(440.0f), 1, null), 0.0f, 1, null), composer, 6, 0)
					if (h.c()) {
						h.h()
					}
				} else {
					composer.O()
				}
			}
		) as Function2<g, Int, Unit>

	internal val `lambda$_1667696014`: Function2<g, Int, Unit> =
		b.b(
			-1667696014,
			false,
			{ composer: g, changed: Int ->
				h.e(composer, "C198@11839L12:EditScreen.kt#w9jk66")
				if (composer.q((changed and 3) != 2, changed and 1)) {
					if (h.c()) {
						h.i(-1667696014, changed, -1, "com.selbelio.OVFEditor.ui.screens.ComposableSingletons\$EditScreenKt.lambda\$-1667696014.<anonymous> (EditScreen.kt:198)")
					}
					// Every argument before composer is null or false.
					EditScreenKt.EditScreen(null, false, false, false, false, false, null, false, null, null, composer, 0, 1023)
					if (h.c()) {
						h.h()
					}
				} else {
					composer.O()
				}
			}
		) as Function2<g, Int, Unit>
}
