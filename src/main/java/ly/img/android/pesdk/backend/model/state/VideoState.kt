package ly.img.android.pesdk.backend.model.state

import androidx.annotation.AnyThread
import androidx.annotation.UiThread
import ly.img.android.pesdk.backend.model.CompositionPart
import ly.img.android.pesdk.backend.model.CompositionPartUpdateListener
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.utils.ImpulseNanosecondClock

/**
 * This is a helper for the backend function of the [Video Editor][ly.img.android.pesdk.VideoEditorActivity].
 * When extend this class and it into [ImglySettings] using a unique key.
 * It will make sure the ranges are set propper and start the [PlaybackThread] for drawing.
 */
open class VideoState : ImglyState(), CompositionPartUpdateListener {
    object Event {
        private const val CLASS = "VideoState"
        @AnyThread
        const val PRESENTATION_TIME = "$CLASS.PRESENTATION_TIME"

        @AnyThread
        const val REQUEST_SEEK = "$CLASS.REQUEST_SEEK"

        @AnyThread
        const val REQUEST_NEXT_FRAME = "$CLASS.REQUEST_NEXT_FRAME"

        @UiThread
        const val SOURCE_VIDEO_BROKEN = "$CLASS.SOURCE_VIDEO_BROKEN"

        @UiThread
        const val VIDEO_BROKEN = "$CLASS.VIDEO_BROKEN"

        @UiThread
        const val VIDEO_START = "$CLASS.VIDEO_START"

        @UiThread
        const val VIDEO_STOP = "$CLASS.VIDEO_STOP"

        @UiThread
        const val VIDEO_READY = "$CLASS.VIDEO_READY"

        @AnyThread
        const val VIDEO_SELECTED = "$CLASS.VIDEO_SELECTED"

        @UiThread
        const val SEEK_START = "$CLASS.SEEK_START"

        @UiThread
        const val SEEK_STOP = "$CLASS.SEEK_STOP"
    }

    private val loadState: LoadState by stateHandlerResolve()
    private val trimSettings: TrimSettings by stateHandlerResolve()

    /**
     * Read only property if it is currently played or not.
     * While waiting for the audio buffer this reports false.
     */
    var isPlaying = true
        get() = field && !waitForAudioBuffer
        private set

    /**
     * Stores the current [ImpulseNanosecondClock] state of the video.
     */
    private val previewPlayTimer = ImpulseNanosecondClock()

    /**
     * Read only property if the current video is ready for playback
     */
    var videoNotReady = true
        private set

    /**
     * The duration of the video in nanoseconds.
     * If unknown (-1) it is read from the format info of the loaded video source.
     */
    var durationInNano: Long = -1
        get() {
            if (field == -1L) {
                val info = loadState.videoSource?.fetchFormatInfo()
                if (info != null) {
                    field = info.durationInNano
                }
            }
            return field
        }

    /*
      The requested seek time; setting it moves the preview timer and requests a seek.
     */
    var seekTimeInNano: Long = -1
        set(value) {
            field = value
            previewPlayTimer.update(value)
            dispatchEvent(Event.REQUEST_SEEK)
        }

    /**
     * If false no renderer method need to be called.
     * This can only be set to true by manual.
     */
    @Volatile
    var hasNextFrame: Boolean = true

    /**
     * True while the playback waits for the audio buffer.
     * While set, the preview timer is paused.
     */
    @get:UiThread
    var waitForAudioBuffer: Boolean = false
        set(value) {
            field = value
            updatePreviewPlayTimerState()
        }

    /**
     * When a [TimeLine.activePart] is changes all listener are notified here.
     */
    @AnyThread
    override fun onCompositionPartTrimUpdated(part: CompositionPart) {
        // Update timer min max values to fit with min max range
        val video = selectedPart ?: return
        enableTemporaryRange(video.globalStartInNano, video.globalEndInNano)
    }

    private fun enableTemporaryRange(minTimeInNanoseconds: Long, maxTimeInNanoseconds: Long) {
        minTimeInNano = minTimeInNanoseconds
        maxTimeInNano = maxTimeInNanoseconds
        previewPlayTimer.setRange(minTimeInNanoseconds, maxTimeInNanoseconds)
    }

    private var minTimeInNano: Long = 0L
    private var maxTimeInNano: Long = 0L

    /** Resets the timer range to the trim range when no part is selected */
    private fun disableTemporaryRange() {
        minTimeInNano = 0L
        maxTimeInNano = -1L
        previewPlayTimer.setRange(trimSettings.startTimeInNanoseconds, trimSettings.endTimeInNanoseconds)
    }

    protected fun onVideoTrimLengthChanges() {
        if (maxTimeInNano <= 0) {
            previewPlayTimer.setRange(trimSettings.startTimeInNanoseconds, trimSettings.endTimeInNanoseconds)
        }
    }

    protected fun onSourceChanged() {
        durationInNano = -1
        selectedPart = null
    }

    /**
     * This is an helper method that notifies the state about a finished buffer
     * that has the video should start playing
     */
    @AnyThread
    fun notifyVideoIsReadyToPlay() {
        if (videoNotReady) {
            updatePreviewTime(0)
            videoNotReady = false
        }
        dispatchEvent(Event.VIDEO_READY)
    }

    @AnyThread
    fun notifyVideoIsBroken(video: CompositionPart) {
        if (loadState.videoSource == video.videoSource) {
            loadState.notifyVideoDecodingIsUnsupported()
            dispatchEvent(Event.SOURCE_VIDEO_BROKEN)
        } else {
            dispatchEvent(Event.VIDEO_BROKEN)
        }
    }

    /**
     * This is an helper method that reset the pointer position and start the timer alyways if
     * it wants to switch into the running state.
     */
    @JvmOverloads
    fun updatePreviewTime(time: Long, playing: Boolean = isPlaying) {
        if (playing) {
            previewPlayTimer.start(time)
        } else {
            previewPlayTimer.pause(time)
        }
    }

    @JvmOverloads
    open fun startSeek(pauseVideo: Boolean = true, isTrim: Boolean = false) {
        if (isPlaying) {
            if (pauseVideo) {
                stopVideo()
            } else {
                previewPlayTimer.pause()
            }
        }
        inSeekMode = true
        inTrimMode = isTrim
        dispatchEvent(Event.SEEK_START)
    }

    open fun stopSeek() {
        inSeekMode = false
        inTrimMode = false
        updatePreviewPlayTimerState()
        dispatchEvent(Event.SEEK_STOP)
    }

    var inSeekMode = false
        private set
    var inTrimMode = false
        private set

    private fun updatePreviewPlayTimerState() {
        if (isPlaying && !inSeekMode) {
            previewPlayTimer.start()
        } else {
            previewPlayTimer.pause()
        }
    }

    /** This method start the playing.
     * By default, starting the video editor starts the playback.
     */
    open fun startVideo() {
        isPlaying = true
        updatePreviewPlayTimerState()
        dispatchEvent(Event.VIDEO_START)
    }

    /** This method stops the playback and pause it.
     * By default, starting the video editor starts the playback.
     */
    open fun stopVideo() {
        isPlaying = false
        updatePreviewPlayTimerState()
        dispatchEvent(Event.VIDEO_STOP)
    }

    open fun wantNextFrame() {
        dispatchEvent(Event.REQUEST_NEXT_FRAME)
    }

    protected fun onStartExport() {
        updatePreviewTime(0)
        hasNextFrame = true
        resultFramePresentationTimeInNano = 0
    }

    @Deprecated(message = "Replaced by durationInNano", ReplaceWith("durationInNano"))
    val durationInNanoseconds: Long
        get() = durationInNano
    @Deprecated(message = "Replaced by frameTimeInNano", ReplaceWith("frameTimeInNano"))
    val presentationTimeInNanoseconds: Long
        get() = framePresentationTimeInNano
    @Deprecated(message = "Replaced by seekTimeInNanoseconds", ReplaceWith("seekTimeInNano"))
    var seekTimeInNanoseconds: Long
        get() = seekTimeInNano
        set(value) {
            seekTimeInNano = value
        }

    /**
     * The time Instant of the presented frame time in Nanoseconds
     */
    var resultFramePresentationTimeInNano: Long = 0
        set(value) {
            if (field != value) {
                field = value
                dispatchEvent(Event.PRESENTATION_TIME)
            }
        }


    /**
     * Store or read the current play state time (if not playing this will also set
     * [CompositionPart.isRangeFrameTime] to true)
     *
     * @return the previewPlayTime in nano second
     */
    val previewPlayTimeInNano: Long
        get() = previewPlayTimer.time


    /**
     * Store or read the current frame time from the presented frame
     *
     * @return current frame presentation time in nano
     */
    val framePresentationTimeInNano: Long
        get() = resultFramePresentationTimeInNano + trimSettings.startTimeInNanoseconds

    var selectedPart: CompositionPart? = null
        set(value) {
            if (field != value) {
                field?.removeListener(this)
                field = value

                val part = value
                if (part != null) {
                    part.addListener(this)
                    onCompositionPartTrimUpdated(part)
                    if (previewPlayTimer.running) {
                        previewPlayTimer.update(part.globalStartInNano)
                    } else {
                        previewPlayTimer.update(part.globalStartInNano)
                    }
                } else {
                    disableTemporaryRange()
                    previewPlayTimer.update(0)
                }
                dispatchEvent(Event.VIDEO_SELECTED)
            }
        }
}
