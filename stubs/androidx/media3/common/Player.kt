// Stand-in for androidx.media3:media3-common's Player and PlaybackException, which Maven Central
// does not serve: only the members the project calls.
package androidx.media3.common

interface Player {
    interface Listener {
        fun onPlayerError(error: PlaybackException) {}
        fun onPlaybackStateChanged(state: Int) {}
        fun onPositionDiscontinuity(reason: Int) {}
    }

    val currentPosition: Long
    val isPlaying: Boolean
    var playWhenReady: Boolean
    val playbackState: Int
    val playerError: PlaybackException?
    var volume: Float
    var repeatMode: Int
    val currentMediaItem: MediaItem?

    fun addListener(listener: Listener)
    fun removeListener(listener: Listener)
    fun setMediaItem(mediaItem: MediaItem)
    fun prepare()
    fun seekTo(positionMs: Long)
    fun pause()
    fun release()

    companion object {
        const val STATE_IDLE = 1
        const val STATE_BUFFERING = 2
        const val STATE_READY = 3
        const val STATE_ENDED = 4
        const val REPEAT_MODE_OFF = 0
        const val REPEAT_MODE_ONE = 1
        const val DISCONTINUITY_REASON_SEEK = 1
    }
}

open class PlaybackException(message: String?, cause: Throwable?, val errorCode: Int) : Exception(message, cause)
