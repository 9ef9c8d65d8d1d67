// Stand-in for androidx.media3:media3-exoplayer (RenderersFactory, DefaultRenderersFactory,
// Renderer, the audio sink and the MediaCodec video renderer): the classes a renderers factory
// extends and builds, with the members the project overrides or calls. The ExoPlayer stand-in
// plays without renderers.
package androidx.media3.exoplayer

import android.content.Context
import android.os.Handler
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.DefaultAudioSink
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.video.VideoRendererEventListener

/** A renderer of one kind of track. */
interface Renderer

interface RenderersFactory

open class DefaultRenderersFactory(private val context: Context) : RenderersFactory {
    private val codecAdapterFactory = MediaCodecAdapter.Factory.DEFAULT

    protected open fun buildAudioSink(
        context: Context,
        enableFloatOutput: Boolean,
        enableAudioOutputPlaybackParams: Boolean,
    ): AudioSink? = DefaultAudioSink.Builder(context).setEnableAudioOutputPlaybackParameters(enableAudioOutputPlaybackParams).build()

    protected open fun buildVideoRenderers(
        context: Context,
        extensionRendererMode: Int,
        mediaCodecSelector: MediaCodecSelector,
        enableDecoderFallback: Boolean,
        eventHandler: Handler,
        eventListener: VideoRendererEventListener,
        allowedVideoJoiningTimeMs: Long,
        out: ArrayList<Renderer>,
    ) {}

    protected fun getCodecAdapterFactory(): MediaCodecAdapter.Factory = codecAdapterFactory
}
