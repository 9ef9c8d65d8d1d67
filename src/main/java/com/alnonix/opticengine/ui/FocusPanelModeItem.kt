/*
 * Builds the content of one focus-mode choice in a lazy row, run once per index with the mode
 * taken from items[index]. The choice gets its label from labels by the mode's ordinal, its glyph
 * from getGlyph, a selected flag from selectedMode, and a locked flag when a non-OFF mode sits in
 * premiumFocusModes and the configuration is not premium. Its click handler is kept between runs
 * and rebuilt only when one of its inputs changes. A click on a locked mode only calls onLocked;
 * any other click sends a new FocusState through update when the mode differs, then reveals the
 * mode in rail through scope.
 */
package com.alnonix.opticengine.ui

import androidx.compose.foundation.layout.r0
import androidx.compose.foundation.lazy.b
import androidx.compose.foundation.lazy.f
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.ui.platform.l
import com.alnonix.opticengine.core.FocusMode
import com.alnonix.opticengine.core.FocusState
import com.alnonix.opticengine.core.OpticConfiguration
import kotlin.reflect.KFunction1
import kotlinx.coroutines.c
import kotlinx.coroutines.m

class FocusPanelModeItem(private val items: List<FocusMode>, private val config: OpticConfiguration, private val labels: List<String>, private val selectedMode: FocusMode, private val width: Float, private val onLocked: (() -> Unit)?, private val update: KFunction1<FocusState, Unit>, private val scope: m, private val rail: f) : Function4<b, Int, g, Int, Unit> {

    override fun invoke(itemScope: b, index: Int, composer: g, changed: Int) {
        h.e(composer, "CN(it)179@8971L22:LazyDsl.kt#428nma")
        var dirty = changed
        if ((changed and 6) == 0) {
            dirty = dirty or (if (composer.X(itemScope)) 4 else 2)
        }
        if ((changed and 48) == 0) {
            dirty = dirty or (if (composer.d(index)) 32 else 16)
        }
        if (composer.q((dirty and 147) != 146, dirty and 1)) {
            if (h.c()) {
                h.i(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:179)")
            }
            val mode = items[index]
            composer.Y(1245906544)
            h.e(composer, "CN(item)*44@2299L271,43@2135L435:FocusPanel.kt#clfhsj")
            // Premium modes are locked unless the configuration is premium.
            val locked = mode != FocusMode.OFF && !config.isPremium && config.premiumFocusModes.contains(mode)
            // labels is indexed by FocusMode ordinal, not by position in items, so it needs one
            // entry for every mode in declaration order.
            val label = labels[mode.ordinal]
            val icon = getGlyph(mode)
            val selected = mode == selectedMode
            val modifier = l.a(r0.n(androidx.compose.ui.g.a_3, width), ("optic.focus." + mode.name))
            h.g(composer, 1564219619, "CC(remember):FocusPanel.kt#9igjgp")
            val invalid = composer.a(locked) or composer.X(onLocked) or composer.d(mode.ordinal) or composer.d(selectedMode.ordinal) or composer.X(update) or composer.G(scope) or composer.X(rail)
            var onClick = composer.E()
            // A new handler is built and handed to composer.w only when invalid is true or the
            // stored value equals g.a_3.a(); otherwise the earlier handler is reused.
            if (invalid || onClick === g.a_3.a()) {
                // A locked choice only reports the lock; otherwise the mode is selected and revealed in the rail.
                onClick = {
                    if (locked) {
                        onLocked?.invoke()
                    } else {
                        // Clicking the mode that is already selected sends no update.
                        if (mode != selectedMode) {
                            update(FocusState(mode))
                        }
                        // The reveal runs even when the mode was already selected, so clicking the
                        // current choice still scrolls it into view.
                        c.d(scope) {
                            revealChoice(rail, mode.ordinal, true, true)
                        }
                    }
                }
                composer.w(onClick)
            }
            h.f(composer)
            // edited is false and compact is true, as the editor's tool rail also passes them.
            InspectorChoice(label, icon, selected, locked, false, true, modifier, 0, onClick as () -> Unit, composer, 221184, 128)
            composer.S()
            if (h.c()) {
                h.h()
            }
        } else {
            composer.O()
        }
    }
}
