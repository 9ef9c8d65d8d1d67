package com.alnonix.opticengine.ui

import android.os.Handler

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

/** Stops recovery and releases the preview player when leaving composition. */
class VideoPreviewPlayerRelease(
    private val recovery: Handler,
    private val player: ExoPlayer,
) : DisposableEffectResult {
    override fun dispose() {
        recovery.removeCallbacksAndMessages(null)
        player.release()
    }
}
