/*
 * Connects a TrimSlider's start, end and current-time callbacks to the selected sprite layer's
 * display range and to video playback. All sprite times are clamped into the video's trim range,
 * which is also the slider's visible range. If the selected layer is not a sprite, the setters do
 * nothing and the getters fall back to the trim bounds.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.widgets

import android.content.Context
import android.util.AttributeSet
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.stateHandlerResolve
import ly.img.android.pesdk.kotlin_extension.butMax
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.ui.video_trim.R
import ly.img.android.pesdk.ui.widgets.TrimSlider
import ly.img.android.pesdk.utils.clamp

open class TrimSpriteSlider @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) :
    TrimSlider(context, attrs, defStyleAttr) {

  /**
   * Resolved on each access, so the slider always edits whichever layer is selected at that
   * moment.
   */
  private val spriteTrimSettings: SpriteLayerSettings?
    get() {
      val spriteTrimSettings = layerSettings.selected
      if (spriteTrimSettings is SpriteLayerSettings) {
        return spriteTrimSettings
      }
      return null
    }

  private val layerSettings: LayerListSettings by stateHandlerResolve()
  private val trimSettings: TrimSettings by stateHandlerResolve()
  private val videoState: VideoState by stateHandlerResolve()


  init {
    // Limit checking is turned off, so range limits come only from the clamps in the callbacks
    // below.
    checkLimits = false
    themeReader.setDefaultValue(
        R.styleable.TrimSlider_autoZoomEnabled to false,
        R.styleable.TrimSlider_pauseWhenSeeking to true,
        R.styleable.TrimSlider_drawInsideSelectedArea to true,
        R.styleable.TrimSlider_drawOutsideSelectedArea to false
    )
    // Only the trimmed part of the video is shown on the slider.
    minVisibleTimeInNano = trimSettings.startTimeInNanoseconds
    maxVisibleTimeInNano = trimSettings.endTimeInNanoseconds

    getStartTimeInNanoseconds = {
      (spriteTrimSettings?.startTimeInNano ?: 0L).butMin(trimSettings.startTimeInNanoseconds)
    }

    // The sprite keeps a minimum display duration of one second
    setStartTimeInNanoseconds = { time ->
      spriteTrimSettings?.startTimeInNano = (time - singleFrameDuration + 1L).clamp(
          trimSettings.startTimeInNanoseconds,
          trimSettings.endTimeInNanoseconds.butMax((endTimeInNanoseconds - 1000000000L).butMin(0L))
      )
    }

    getCurrentTimeInNanoseconds = {
      videoState.previewPlayTimeInNano
    }

    // The returned value is the clamped local time. With a trim of 2s to 8s, 9s becomes 8s. The
    // seek target is that time converted to global presentation time, or left as is if no video is
    // selected, plus one frame minus 1 ns.
    setCurrentTimeInNanoseconds = { time ->
      val timeToSet = time.clamp(
          trimSettings.startTimeInNanoseconds,
          trimSettings.endTimeInNanoseconds
      )
      videoState.seekTimeInNano = (selectedVideo?.getGlobalPresentationTimeInNano(timeToSet)
          ?: timeToSet) + singleFrameDuration - 1L
      timeToSet
    }

    getEndTimeInNanoseconds = {
      (spriteTrimSettings?.endTimeInNano ?: -1L).let {
        // A negative end, including the -1 used when no sprite is selected, means the sprite runs
        // to the trim end.
        if (it < 0) trimSettings.endTimeInNanoseconds
        else it.butMax(trimSettings.endTimeInNanoseconds)
      }
    }

    // Moves the whole range and keeps its duration. With a trim of 0s to 10s and a duration of 3s,
    // a start of 9s is clamped to 7s, giving an end of 10s.
    setStartAndDuration = { time, duration ->
      val startTime = time.clamp(
          trimSettings.startTimeInNanoseconds,
          trimSettings.endTimeInNanoseconds - duration)
      spriteTrimSettings?.let { spriteTrimSettings ->
        spriteTrimSettings.startTimeInNano = startTime
        spriteTrimSettings.endTimeInNano = startTime + duration
      }
    }

    setEndTimeInNanoseconds = { endTime ->
      val timeToSet = endTime.clamp(
          trimSettings.startTimeInNanoseconds.butMin(startTimeInNanoseconds),
          trimSettings.endTimeInNanoseconds
      )
      spriteTrimSettings?.endTimeInNano = timeToSet
    }

    onSeekDone = { type ->
      spriteTrimSettings?.let { spriteTrimSettings ->
        if (type == TrimSlider.DraggedThump.END) {
          // After the end thumb is dragged, the preview seeks to 1 ns before the sprite's end, so
          // it shows the last moment the sprite is visible.
          videoState.seekTimeInNano = spriteTrimSettings.endTimeInNano - 1
        }
      }
    }
  }

  override fun convertTimeToText(timeInNanoseconds: Long): String {
    // Labels are measured from the trim start. With a trim start of 2s, a time of 5s is shown as
    // 3s.
    return super.convertTimeToText(timeInNanoseconds - trimSettings.startTimeInNanoseconds)
  }
}
