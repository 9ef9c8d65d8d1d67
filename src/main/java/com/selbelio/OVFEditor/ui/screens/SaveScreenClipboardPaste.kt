/*
 * Paste action for the link field. It reads the clipboard entry and, if its clip has at least one
 * item, writes that item's text, or failing that its URI, into the save input. A missing entry or
 * an empty clip changes nothing.
 */
package com.selbelio.OVFEditor.ui.screens

import androidx.compose.ui.platform.Clipboard
import androidx.compose.ui.platform.clipData
import com.selbelio.OVFEditor.media.MediaWorkspace
import kotlinx.coroutines.CoroutineScope

/** Reads the first clipboard item (text, else URI) and feeds it to the save input. */
internal class SaveScreenClipboardPaste(
    private val clipboard: Clipboard,
    private val model: MediaWorkspace?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        clipboard.getClipEntry()?.clipData?.let { clip ->
            if (clip.itemCount > 0) {
                model?.save?.input(
                    clip.getItemAt(0).text?.toString()
                        ?: clip.getItemAt(0).uri?.toString().orEmpty(),
                )
            }
        }
    }
}
