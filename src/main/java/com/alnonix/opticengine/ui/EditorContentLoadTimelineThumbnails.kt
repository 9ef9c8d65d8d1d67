package com.alnonix.opticengine.ui

import com.alnonix.opticengine.android.EditorSession
import com.alnonix.opticengine.core.OpticConfiguration

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.withContext

/**
 * Starts loading timeline thumbnails unless the session is closed or exporting, then
 * suspends until cancelled and cancels the loading on the way out.
 */
internal class EditorContentLoadTimelineThumbnails(
    private val session: EditorSession,
    private val config: OpticConfiguration,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.Main.immediate) {
            val current = session.state.value
            if (current.closed || current.exporting) return@withContext
            session.timelinePreview.load(config.timelineThumbnailCount)
            try {
                awaitCancellation()
            } finally {
                session.timelinePreview.cancelLoading()
            }
        }
    }
}
