package com.selbelio.OVFEditor.ui.components

import androidx.compose.runtime.MutableLongState
import com.alnonix.fetchengine.DownloadProgress

/**
 * A progress callback that stores each update's received byte count in receivedBytes, so readers
 * of that state see the latest count.
 */
internal class PreviewPageDownloadProgress(
    private val receivedBytes: MutableLongState,
) : suspend (DownloadProgress) -> Unit {
    override suspend fun invoke(progress: DownloadProgress) {
        receivedBytes.longValue = progress.bytesReceived
    }
}
