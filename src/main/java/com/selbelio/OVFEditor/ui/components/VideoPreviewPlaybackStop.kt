package com.selbelio.OVFEditor.ui.components

import android.widget.VideoView
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

/**
 * A disposal result that stops playback on the VideoView the state holds at disposal time; when
 * the state is null, nothing happens.
 */
class VideoPreviewPlaybackStop(
    private val viewState: MutableState<VideoView?>,
) : DisposableEffectResult {
    override fun dispose() {
        viewState.value?.stopPlayback()
    }
}
