package com.selbelio.OVFEditor.ui.components

import com.selbelio.OVFEditor.media.MediaWorkspace

/**
 * A back-click callback for the save preview that closes the workspace's preview.
 */
internal class MediaPreviewDialogSavePreviewBackClick(
    private val workspace: MediaWorkspace,
) : () -> Unit {
    override fun invoke() {
        workspace.closePreview()
    }
}
