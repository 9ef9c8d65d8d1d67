package com.alnonix.opticengine.ui

import android.graphics.Bitmap

import com.alnonix.opticengine.android.EditorSession
import com.alnonix.opticengine.core.MediaEdits

/** Renders a preview bitmap of the given edits through the engine session. */
internal class FilterPanelEffectPreviewRender(
    private val session: EditorSession,
    private val edits: MediaEdits,
) : suspend () -> Bitmap {
    override suspend fun invoke(): Bitmap =
        session.renderPreview(edits)
}
