/*
 * Composes one file row of the library list for a lazy-list index. The caller's change bits are
 * filled in for the scope and the index. When composer.shouldExecute agrees, the body casts the
 * item at that index to LibraryFile. It then passes that file, the workspace, the enabled flag and
 * a remembered export callback to LibraryMemberCard. Otherwise only skipToGroupEnd runs.
 */
package com.selbelio.OVFEditor.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.selbelio.OVFEditor.library.LibraryFile
import com.selbelio.OVFEditor.media.MediaWorkspace

/**
 * Conteúdo de cada arquivo membro na lista da biblioteca; a exportação é lembrada por `model`.
 */
class LibraryScreenMemberItemContent(
    private val items: List<Any?>,
    private val model: MediaWorkspace?,
    private val enabled: Boolean,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        it: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)179@8971L22:LazyDsl.kt#428nma")
        var dirty = changed
        // A pair of bits that the caller already set is kept as it is. Only an empty pair is
        // filled: 4 or 32 for a changed value, 2 or 16 for an unchanged one.
        if ((changed and 6) == 0) {
            dirty = dirty or
                when {
                    composer.changed(it) -> 4
                    else -> 2
                }
        }
        if ((changed and 48) == 0) {
            dirty = dirty or
                when {
                    composer.changed(index) -> 32
                    else -> 16
                }
        }
        // The first argument is false only when dirty and 147 equals 146. With changed = 0 and
        // neither value changed, dirty is 18, and 18 and 147 is 18, so the argument is true.
        if (composer.shouldExecute((dirty and 147) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:179)")
            }
            val file = items[index] as LibraryFile
            composer.startReplaceGroup(1420195076)
            sourceInformation(composer, "CN(file)*121@8110L43,121@8064L90:LibraryScreen.kt#w9jk66")
            // model must be non-null whenever a row composes; the !! throws a NullPointerException
            // otherwise.
            val model = model!!
            val enabled = enabled
            sourceInformationMarkerStart(composer, -1339659152, "CC(remember):LibraryScreen.kt#9igjgp")
            val value = composer.changedInstance(model)
            var value2 = composer.rememberedValue()
            // The lambda is rebuilt only for a new workspace instance or when nothing is
            // remembered yet, so recompositions hand LibraryMemberCard the same callback object.
            if (value || value2 === Composer.Empty) {
                val function = { selected: LibraryFile -> model.exportFileWithPermissionRequest(selected) }
                composer.updateRememberedValue(function)
                value2 = function
            }
            sourceInformationMarkerEnd(composer)
            LibraryMemberCard(
                model,
                file,
                enabled,
                false,
                value2 as (LibraryFile) -> Unit,
                composer,
                MediaWorkspace.`$stable` or LibraryFile.`$stable`.shl(3),
                8,
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
