package com.selbelio.OVFEditor.ui.components

import com.selbelio.OVFEditor.media.MediaWorkspace

internal class MediaPreviewDialogMediaPreviewDialogClosure4x2x1x1(
    private val workspace: MediaWorkspace,
) : () -> Unit {
    override fun invoke() {
        workspace.closePreview()
    }
}
