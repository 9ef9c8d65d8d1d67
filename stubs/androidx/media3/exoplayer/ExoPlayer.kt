// Stand-in for androidx.media3:media3-exoplayer's ExoPlayer, which Maven Central does not serve and
// which needs the device's codecs. This player decodes nothing: it keeps the clip, the play state
// and a position that runs on the system clock between the clip's start and end, and its
// effects; PlayerView shows the frame at that position.
package androidx.media3.exoplayer

import android.content.Context
import android.os.SystemClock
import androidx.media3.common.C
import androidx.media3.common.Effect
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

interface ExoPlayer : Player {
    val videoEffects: List<Effect>

    fun setVideoEffects(videoEffects: List<Effect>)

    class Builder(@Suppress("UNUSED_PARAMETER") context: Context) {
        fun build(): ExoPlayer = ClockPlayer()
    }
}

private class ClockPlayer : ExoPlayer {
    private val listeners = ArrayList<Player.Listener>()
    private var item: MediaItem? = null
    private var anchorPosition = 0L
    private var anchorTime = 0L
    private var state = Player.STATE_IDLE
    private var play = false

    override var videoEffects: List<Effect> = emptyList()
        private set
    override val playerError: PlaybackException? = null
    override var volume = 1f
    override var repeatMode = Player.REPEAT_MODE_OFF
    override val currentMediaItem: MediaItem? get() = item
    override val playbackState: Int
        get() {
            advance()
            return state
        }
    override val isPlaying: Boolean get() = play && playbackState == Player.STATE_READY

    /** The clip's length, or null when it runs to the end of a source of unknown length. */
    private val length: Long?
        get() = item?.clippingConfiguration?.let { clip ->
            if (clip.endPositionMs == C.TIME_END_OF_SOURCE) null else clip.endPositionMs - clip.startPositionMs
        }

    override val currentPosition: Long
        get() {
            advance()
            return anchorPosition + if (play && state == Player.STATE_READY) SystemClock.uptimeMillis() - anchorTime else 0L
        }

    override var playWhenReady: Boolean
        get() = play
        set(value) {
            anchor(currentPosition)
            play = value
        }

    private fun anchor(position: Long) {
        anchorPosition = position
        anchorTime = SystemClock.uptimeMillis()
    }

    /** Loops or ends the clip once the position passes its length. */
    private fun advance() {
        val end = length ?: return
        if (!play || state != Player.STATE_READY) return
        val position = anchorPosition + SystemClock.uptimeMillis() - anchorTime
        if (position < end) return
        if (repeatMode == Player.REPEAT_MODE_ONE && end > 0) {
            anchor(position % end)
        } else {
            anchor(end)
            state = Player.STATE_ENDED
            listeners.toList().forEach { it.onPlaybackStateChanged(Player.STATE_ENDED) }
        }
    }

    override fun setVideoEffects(videoEffects: List<Effect>) {
        this.videoEffects = videoEffects
    }

    override fun addListener(listener: Player.Listener) {
        listeners += listener
    }

    override fun removeListener(listener: Player.Listener) {
        listeners -= listener
    }

    private fun moved() = listeners.toList().forEach { it.onPositionDiscontinuity(Player.DISCONTINUITY_REASON_SEEK) }

    override fun setMediaItem(mediaItem: MediaItem) {
        item = mediaItem
        state = Player.STATE_IDLE
        anchor(0L)
        moved()
    }

    override fun prepare() {
        if (item == null) return
        state = Player.STATE_READY
        anchor(anchorPosition)
        listeners.toList().forEach { it.onPlaybackStateChanged(Player.STATE_READY) }
    }

    override fun seekTo(positionMs: Long) {
        if (state == Player.STATE_ENDED) state = Player.STATE_READY
        anchor(length?.let { positionMs.coerceIn(0L, it) } ?: positionMs.coerceAtLeast(0L))
        moved()
    }

    override fun pause() {
        playWhenReady = false
    }

    override fun release() {
        play = false
        state = Player.STATE_IDLE
        listeners.clear()
    }
}
