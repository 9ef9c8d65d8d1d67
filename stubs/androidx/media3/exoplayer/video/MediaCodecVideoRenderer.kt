// Stand-in for androidx.media3:media3-exoplayer (MediaCodecVideoRenderer with its Builder,
// VideoRendererEventListener, VideoFrameReleaseControl, PlaybackVideoGraphWrapper): shells holding
// what they are built with; the ExoPlayer stand-in draws no video.
package androidx.media3.exoplayer.video

import android.content.Context
import android.os.Handler
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector

interface VideoRendererEventListener

class VideoFrameReleaseControl internal constructor()

class PlaybackVideoGraphWrapper private constructor(val playlistMode: Boolean) {
    class Builder(context: Context, videoFrameReleaseControl: VideoFrameReleaseControl) {
        private var playlistMode = false
        fun setEnablePlaylistMode(enabled: Boolean) = apply { playlistMode = enabled }
        fun build() = PlaybackVideoGraphWrapper(playlistMode)
    }
}

open class MediaCodecVideoRenderer(builder: Builder) : Renderer {
    class Builder(internal val context: Context) {
        internal var selector = MediaCodecSelector.DEFAULT
        /**
         * These setters ignore their arguments, unlike media3's builder, which passes the adapter
         * factory, joining time, fallback flag, event handler and listener on to the renderer.
         */
        fun setCodecAdapterFactory(factory: MediaCodecAdapter.Factory) = this
        fun setMediaCodecSelector(selector: MediaCodecSelector) = apply { this.selector = selector }
        fun setAllowedJoiningTimeMs(allowedJoiningTimeMs: Long) = this
        fun setEnableDecoderFallback(enabled: Boolean) = this
        fun setEventHandler(eventHandler: Handler?) = this
        fun setEventListener(eventListener: VideoRendererEventListener?) = this
    }

    protected open fun createPlaybackVideoGraphWrapper(
        context: Context,
        videoFrameReleaseControl: VideoFrameReleaseControl,
    ): PlaybackVideoGraphWrapper = PlaybackVideoGraphWrapper.Builder(context, videoFrameReleaseControl).build()
}
