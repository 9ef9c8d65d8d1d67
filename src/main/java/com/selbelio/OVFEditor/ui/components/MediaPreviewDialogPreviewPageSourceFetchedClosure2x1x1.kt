package com.selbelio.OVFEditor.ui.components

import androidx.compose.runtime.MutableLongState
import com.alnonix.fetchengine.DownloadProgress

internal class MediaPreviewDialogPreviewPageSourceFetchedClosure2x1x1(
    private val receivedBytes: MutableLongState,
) : suspend (DownloadProgress) -> Unit {
    override suspend fun invoke(progress: DownloadProgress) {
        receivedBytes.longValue = progress.bytesReceived
    }
}
