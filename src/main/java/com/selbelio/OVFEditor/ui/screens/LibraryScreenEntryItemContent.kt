/*
 * Draws one entry of the library list as a lazy item. Given the item scope, the index, the
 * Composer and its changed mask, it reads items[index] and hands that entry to LibraryEntryCard
 * with model, state, enabled and three remembered callbacks. The rename and info callbacks write
 * the chosen entry into renameDelegate or infoDelegate. The delete callback writes the model's
 * selection for that entry, or null when there is no model, into deleteDelegate. The body is
 * skipped when the composer reports nothing new.
 */
package com.selbelio.OVFEditor.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.selbelio.OVFEditor.library.LibraryEntry
import com.selbelio.OVFEditor.library.LibrarySelection
import com.selbelio.OVFEditor.media.LibraryState
import com.selbelio.OVFEditor.media.MediaWorkspace

/**
 * Conteúdo de cada entrada na lista da biblioteca; renomear, info e excluir gravam nos estados recebidos.
 */
class LibraryScreenEntryItemContent(
    private val items: List<Any?>,
    private val model: MediaWorkspace?,
    private val state: LibraryState,
    private val enabled: Boolean,
    private val renameDelegate: MutableState<LibraryEntry?>,
    private val infoDelegate: MutableState<LibraryEntry?>,
    private val deleteDelegate: MutableState<LibrarySelection?>,
) : (LazyItemScope, Int, Composer, Int) -> Unit {

    override fun invoke(
        it: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)179@8971L22:LazyDsl.kt#428nma")
        var dirty = changed
        // When the caller left the scope bits (mask 6) unset, the composer decides: 4 marks the
        // scope as changed, 2 as unchanged.
        if ((changed and 6) == 0) {
            dirty = dirty or
                when {
                    composer.changed(it) -> 4
                    else -> 2
                }
        }
        // The same is done for the index in the bits of mask 48: 32 marks it as changed, 16 as
        // unchanged.
        if ((changed and 48) == 0) {
            dirty = dirty or
                when {
                    composer.changed(index) -> 32
                    else -> 16
                }
        }
        // The body is skipped only when the masked bits equal 146 and no forced run is flagged in
        // bit 1. For example, with changed 0 and both arguments unchanged, dirty is 18, which
        // differs from 146, so the body runs.
        if (composer.shouldExecute((dirty and 147) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:179)")
            }
            // items holds Any?, so every element reached here must be a LibraryEntry, or this cast
            // throws.
            val entry = items[index] as LibraryEntry
            // The replace group keeps this item's three remembered slots together, so each one is
            // read back in the same order on recomposition.
            composer.startReplaceGroup(1425942432)
            sourceInformation(composer, "CN(entry)*124@8317L11,124@8329L9,124@8339L29,124@8274L95:LibraryScreen.kt#w9jk66")
            val model = model
            val state = state
            val enabled = enabled
            // Remembered without keys: the rename and info callbacks are made on this item's first
            // composition and reused after that, since they close over only the delegate states.
            sourceInformationMarkerStart(composer, 184546767, "CC(remember):LibraryScreen.kt#9igjgp")
            var value = composer.rememberedValue()
            if (value === Composer.Empty) {
                val function = { selected: LibraryEntry -> renameDelegate.value = selected }
                composer.updateRememberedValue(function)
                value = function
            }
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerStart(composer, 184547149, "CC(remember):LibraryScreen.kt#9igjgp")
            var value2 = composer.rememberedValue()
            if (value2 === Composer.Empty) {
                val function2 = { selected: LibraryEntry -> infoDelegate.value = selected }
                composer.updateRememberedValue(function2)
                value2 = function2
            }
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerStart(composer, 184547489, "CC(remember):LibraryScreen.kt#9igjgp")
            // changedInstance is true when model is a different object from the last composition,
            // so the delete callback is rebuilt to capture the new model.
            val value3 = composer.changedInstance(model)
            var value4 = composer.rememberedValue()
            if (value3 || value4 === Composer.Empty) {
                val function3 = { selected: LibraryEntry -> deleteDelegate.value = model?.selection(selected) }
                composer.updateRememberedValue(function3)
                value4 = function3
            }
            sourceInformationMarkerEnd(composer)
            // The last argument is the changed mask for LibraryEntryCard, formed from the
            // stability flags of the argument types and a constant.
            LibraryEntryCard(
                model,
                entry,
                state,
                enabled,
                value as (LibraryEntry) -> Unit,
                value2 as (LibraryEntry) -> Unit,
                value4 as (LibraryEntry) -> Unit,
                composer,
                MediaWorkspace.`$stable` or
                    221184 or
                    LibraryEntry.`$stable`.shl(3) or
                    LibraryState.`$stable`.shl(6),
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // When the body is skipped, the item's previous output and remembered callbacks stay
            // as they were.
            composer.skipToGroupEnd()
        }
    }

}
