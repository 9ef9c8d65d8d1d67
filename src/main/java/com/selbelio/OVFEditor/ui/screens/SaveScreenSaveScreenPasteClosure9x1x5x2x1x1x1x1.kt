package com.selbelio.OVFEditor.ui.screens

import androidx.compose.ui.platform.c
import com.selbelio.OVFEditor.media.MediaWorkspace
import kotlinx.coroutines.m

/** Reads the first clipboard item (text, else URI) and feeds it to the save input. */
internal class SaveScreenSaveScreenPasteClosure9x1x5x2x1x1x1x1(
    private val clipboard: c,
    private val model: MediaWorkspace?,
) : suspend (m) -> Unit {

    override suspend fun invoke(scope: m) {
        clipboard.a()?.a()?.let { clip ->
            if (clip.itemCount > 0) {
                model?.save?.input(
                    clip.getItemAt(0).text?.toString()
                        ?: clip.getItemAt(0).uri?.toString().orEmpty(),
                )
            }
        }
    }
}
