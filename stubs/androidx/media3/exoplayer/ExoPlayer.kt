// Stand-in for androidx.media3:media3-exoplayer (ExoPlayer): a player with no decoder that keeps
// its state, clip and position like the real one. The clip's length is read from the MP4 boxes
// with org.mp4parser; while playing the position follows the clock, and at the end it loops
// (REPEAT_MODE_ONE) or ends. Listeners are called on the main looper.
package androidx.media3.exoplayer

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.media3.common.C
import androidx.media3.common.Effect
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import org.mp4parser.muxer.container.mp4.MovieCreator

interface ExoPlayer : Player {
    fun setVideoEffects(videoEffects: List<Effect>)

    class Builder(context: Context, private val renderersFactory: RenderersFactory? = null) {
        // The renderers factory is not used and the player decodes nothing, unlike media3's
        // ExoPlayer, which builds its renderers from that factory.
        fun build(): ExoPlayer = ClockPlayer()
    }
}

private class ClockPlayer : ExoPlayer {
    private val handler = Handler(Looper.getMainLooper())
    private val listeners = CopyOnWriteArrayList<Player.Listener>()
    private var item: MediaItem? = null
    private var effects: List<Effect> = emptyList()
    private var state = Player.STATE_IDLE
    private var error: PlaybackException? = null
    private var lengthMs = C.TIME_UNSET
    private var basePosition = 0L
    private var startedAt = -1L
    private var released = false

    override var playWhenReady = false
        set(value) {
            settle()
            field = value
            update()
        }
    /**
     * The volume is only stored, since no audio is played.
     */
    override var volume = 1f
    override var repeatMode = Player.REPEAT_MODE_OFF

    override val playbackState: Int get() = state
    override val isPlaying: Boolean get() = state == Player.STATE_READY && playWhenReady
    override val duration: Long get() = lengthMs
    override val playerError: PlaybackException? get() = error
    override val currentMediaItem: MediaItem? get() = item
    override val currentPosition: Long
        get() {
            if (startedAt < 0 || lengthMs <= 0) return basePosition
            val position = basePosition + SystemClock.elapsedRealtime() - startedAt
            return if (repeatMode == Player.REPEAT_MODE_ONE) position % lengthMs else position.coerceAtMost(lengthMs)
        }

    override fun setVideoEffects(videoEffects: List<Effect>) {
        // The effects are only stored and nothing applies them, whereas media3 applies them to the
        // rendered video.
        effects = videoEffects
    }

    override fun addListener(listener: Player.Listener) { listeners += listener }
    override fun removeListener(listener: Player.Listener) { listeners -= listener }

    override fun setMediaItem(mediaItem: MediaItem) {
        item = mediaItem
        basePosition = 0
        startedAt = -1
        state(Player.STATE_IDLE)
    }

    override fun prepare() {
        if (released) return
        val current = item ?: return
        error = null
        try {
            // Only a local file path is accepted, whereas media3 also loads remote URIs.
            val path = requireNotNull(current.localConfiguration?.uri?.path) { "Only local files are played" }
            val movie = MovieCreator.build(File(path).path)
            val total = try {
                movie.tracks.maxOf { it.duration * 1000 / it.trackMetaData.timescale }
            } finally {
                movie.tracks.forEach { it.close() }
            }
            val clip = current.clippingConfiguration
            val end = if (clip.endPositionMs == C.TIME_END_OF_SOURCE) total else minOf(total, clip.endPositionMs)
            lengthMs = (end - clip.startPositionMs).coerceAtLeast(0)
            // Preparing runs synchronously and goes straight from IDLE to READY, without the
            // BUFFERING state that media3 passes through.
            state(Player.STATE_READY)
            update()
        } catch (failure: Exception) {
            val exception = PlaybackException(failure.message, failure, PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED)
            error = exception
            state(Player.STATE_IDLE)
            handler.post { listeners.forEach { it.onPlayerError(exception) } }
        }
    }

    override fun play() { playWhenReady = true }
    override fun pause() { playWhenReady = false }

    override fun seekTo(positionMs: Long) {
        basePosition = positionMs.coerceAtLeast(0)
        if (startedAt >= 0) startedAt = SystemClock.elapsedRealtime()
        if (state == Player.STATE_ENDED) state(Player.STATE_READY)
        update()
    }

    override fun release() {
        released = true
        handler.removeCallbacksAndMessages(null)
        listeners.clear()
        state = Player.STATE_IDLE
    }

    // Folds the running clock into the base position.
    private fun settle() {
        basePosition = currentPosition
        startedAt = -1
    }

    private fun update() {
        handler.removeCallbacksAndMessages(END)
        if (isPlaying && lengthMs > 0) {
            if (startedAt < 0) startedAt = SystemClock.elapsedRealtime()
            if (repeatMode != Player.REPEAT_MODE_ONE) {
                handler.postAtTime({ settle(); state(Player.STATE_ENDED) }, END, SystemClock.uptimeMillis() + (lengthMs - basePosition).coerceAtLeast(0))
            }
        } else if (startedAt >= 0) {
            settle()
        }
    }

    private fun state(value: Int) {
        if (state == value) return
        state = value
        handler.post { listeners.forEach { it.onPlaybackStateChanged(value) } }
    }

    private companion object {
        val END = Any()
    }
}
