package com.alnonix.opticengine.ui

import com.alnonix.opticengine.android.EditorSession
import com.alnonix.opticengine.core.OpticConfiguration

import kotlinx.coroutines.a
import kotlinx.coroutines.g
import kotlinx.coroutines.m
import kotlinx.coroutines.u

/**
 * Starts loading timeline thumbnails unless the session is closed or exporting, then
 * suspends until cancelled and cancels the loading on the way out.
 */
internal class OpticEditorEditorContentClosure2x1x1(
    private val session: EditorSession,
    private val config: OpticConfiguration,
) : suspend m.() -> Unit {
    override suspend fun invoke(scope: m) {
        g(u.c.w) {
            val current = session.state.value
            if (current.closed || current.exporting) return@g
            session.timelinePreview.load(config.timelineThumbnailCount)
            try {
                a()
            } finally {
                session.timelinePreview.cancelLoading()
            }
        }
    }
}
