/*
 * Casts the stored receiver to MediaWorkspace and returns its engine; any other receiver throws
 * ClassCastException.
 */
package com.selbelio.OVFEditor.media

import com.alnonix.fetchengine.FetchEngine

// Bound reference to MediaWorkspace.engine.
internal class MediaWorkspaceEngineProvider(
    private val receiver: Any?,
) : suspend () -> FetchEngine {
    override suspend operator fun invoke(): FetchEngine = (receiver as MediaWorkspace).engine()
}
