/*
 * Supplies the player's audio sink and video renderers by overriding two hooks of its base class.
 * The audio hook chains the gain processor into the sink it builds. The video hook appends a
 * single renderer, and that renderer's graph wrapper is made by an override in an anonymous
 * subclass.
 */
package com.alnonix.opticengine.ui

import android.content.Context
import android.os.Handler

import androidx.media3.common.audio.c
import androidx.media3.exoplayer.b
import androidx.media3.exoplayer.mediacodec.e
import androidx.media3.exoplayer.video.a
import androidx.media3.exoplayer.video.d

import com.alnonix.opticengine.android.AudioGainProcessor

import java.util.ArrayList

/**
 * Renderers factory that runs [AudioGainProcessor] inside the audio sink and builds the video
 * renderer with its own playback video graph wrapper.
 */
class EditorRenderersFactory(
    context: Context,
    private val gain: AudioGainProcessor,
) : b(context) {
    /**
     * The gain processor is the only element of the processor array handed to the sink builder,
     * and the playback-params flag is forwarded unchanged.
     */
    override fun buildAudioSink(
        context: Context,
        enableFloatOutput: Boolean,
        enableAudioOutputPlaybackParams: Boolean,
    ): androidx.media3.exoplayer.audio.b = androidx.media3.exoplayer.audio.b.a(context)
        .c(enableAudioOutputPlaybackParams)
        .b(arrayOf<c>(gain))
        .a()

    override fun buildVideoRenderers(
        context: Context,
        extensionRendererMode: Int,
        mediaCodecSelector: e,
        enableDecoderFallback: Boolean,
        eventHandler: Handler,
        eventListener: androidx.media3.exoplayer.video.e,
        allowedVideoJoiningTimeMs: Long,
        out: ArrayList<androidx.media3.exoplayer.e>,
    ) {
        // Gathers the caller's codec selector, joining time, fallback flag, event handler and
        // listener into one builder, together with this.c() from the base factory.
        val builder = a.a_2(context)
            .b(this.c())
            .f(mediaCodecSelector)
            .a(allowedVideoJoiningTimeMs)
            .c(enableDecoderFallback)
            .d(eventHandler)
            .e(eventListener)
        // Only one renderer is added to out, and any entries already in the list are left in
        // place.
        out.add(
            object : a(builder) {
                override fun createPlaybackVideoGraphWrapper(
                    context: Context,
                    videoFrameReleaseControl: d,
                ): androidx.media3.exoplayer.video.c =
                    androidx.media3.exoplayer.video.c.a(context, videoFrameReleaseControl)
                        .c(true)
                        .b(D())
                        .d(true)
                        .a()
            },
        )
    }
}
