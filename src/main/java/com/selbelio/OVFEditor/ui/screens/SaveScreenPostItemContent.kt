/*
 * Composes one item of the resolved post's list for a lazy-list index. It reads the FetchMediaItem
 * at that index from the captured items and calls SaveItem with the captured model, state and
 * thumbnail-failure set. When composer.q returns false, only composer.O() runs.
 */
package com.selbelio.OVFEditor.ui.screens

import androidx.compose.foundation.lazy.b
import androidx.compose.runtime.g
import androidx.compose.runtime.h

import com.alnonix.fetchengine.FetchMediaItem
import com.selbelio.OVFEditor.media.MediaWorkspace
import com.selbelio.OVFEditor.save.SaveState

class SaveScreenPostItemContent(
    private val items: List<Any?>,
    private val model: MediaWorkspace,
    private val state: SaveState,
    private val thumbnailFailures: Set<Any?>,
) : (b, Int, g, Int) -> Unit {
    override fun invoke(
        lazyItemScope: b,
        index: Int,
        composer: g,
        changed: Int,
    ) {
        h.e(composer, "CN(it)179@8971L22:LazyDsl.kt#428nma")
        var changed = changed
        // Each pair of bits is filled only if the caller left it empty: 4 or 2 from
        // composer.X(lazyItemScope), and 32 or 16 from composer.d(index).
        if ((changed and 0x6) == 0) {
            changed = changed or (if (composer.X(lazyItemScope)) 0x4 else 0x2)
        }
        if ((changed and 0x30) == 0) {
            changed = changed or (if (composer.d(index)) 0x20 else 0x10)
        }

        // Skip composing the item when its inputs are unchanged.
        if (composer.q(
                changed and 0x00000093 != (0x00000092),
                changed and 0x00000001
            )
        ) {
            if (h.c()) {
                h.i(
                    802480018,
                    changed,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:179)"
                )
            }
            // The cast throws ClassCastException for anything but a FetchMediaItem, and an index
            // outside items throws as well.
            val item = items[index] as FetchMediaItem

            composer.Y(-54_260_592)
            h.e(composer, "CN(item)*231@16953L44:SaveScreen.kt#w9jk66")
            SaveItem(
                model = model,
                item = item,
                state = state,
                thumbnailFailures = thumbnailFailures,
                composer = composer,
                changed = MediaWorkspace.`$stable` or (SaveState.`$stable` shl 0x00000006),
            )
            composer.S()
            if (h.c()) {
                h.h()
            }
        } else {
            composer.O()
        }
    }
}
