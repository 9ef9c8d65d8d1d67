/*
 * Drives the trim panel for a single video. onAttached binds the time labels, the trim slider and
 * a play/pause toggle that starts or stops playback in VideoState. The open update methods refresh
 * those views from VideoState and TrimSettings, showing the playback position and the trimmed
 * length as minutes and seconds. TrimSettings is the settings class reported for history, and the
 * show animation is skipped when this is the menu's single tool.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.ToggleButton
import androidx.annotation.LayoutRes
import kotlin.math.floor
import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.video_trim.R
import ly.img.android.pesdk.ui.widgets.TrimSlider
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews

open class VideoTrimToolPanel(
        stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

    private var trimSlider: TrimSlider? = null
    private var durationTextView: TextView? = null
    private var currentTimeTextView: TextView? = null
    private var playPauseToggle: ToggleButton? = null
    private val videoState: VideoState = stateHandler[VideoState::class.java]
    private val trimSettings: TrimSettings = stateHandler[TrimSettings::class.java]

    /**
     * TrimSettings is the only settings class listed for history by this panel.
     */
    protected override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(
        TrimSettings::class.java
    )

    @LayoutRes
    override fun getLayoutResource() = LAYOUT

    final override fun feature() = Feature.TRIM


    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        durationTextView = panelView.findViewById(R.id.duration)
        currentTimeTextView = panelView.findViewById(R.id.currentTime)
        trimSlider = panelView.findViewById(R.id.trimSlider)

        playPauseToggle = panelView.findViewById<ToggleButton>(R.id.playPauseToggle)?.apply {
            // The click only toggles playback; the checked state is set separately in
            // updatePlayState.
            setOnClickListener {
                if (videoState.isPlaying)
                    videoState.stopVideo()
                else
                    videoState.startVideo()
            }
        }
    }

    override fun onDetached() {

    }

    open fun updatePlayState() {
        val iv = playPauseToggle ?: return
        // Checked means not playing, so the toggle is checked while playback is stopped.
        iv.isChecked = !videoState.isPlaying
    }

    open fun updateTimeViews() {
        val currentTimePosition = videoState.resultFramePresentationTimeInNano
            .butMin(0)
        val stopPos =
            if(trimSettings.endTimeInNanoseconds < 0) videoState.durationInNano else trimSettings.endTimeInNanoseconds
        // Example: an end of -1, a 90 s video and a 10 s start give 80 s, shown as 1 and 20; a
        // start past the stop clamps to 0.
        val duration = (stopPos - trimSettings.startTimeInNanoseconds)
            .butMin(0)

        currentTimeTextView?.let { view ->
            val time = currentTimePosition / 1_000_000_000L
            val seconds = floor(time / 60.0f).toLong()
            view.text = view.resources.getString(R.string.vesdk_trim_current_time, seconds, (time - seconds * 60L))
        }
        durationTextView?.let { view ->
            val time = duration / 1_000_000_000L
            val seconds = floor(time / 60.0f).toLong()
            view.text = view.resources.getString(R.string.vesdk_trim_duration, seconds, (time - seconds * 60L))
        }
    }

    open fun onSourceInfoAvailable() {
        // Only the slider's time view is reset when source information arrives.
        trimSlider?.resetTimeView()
    }

    override fun createShowAnimator(panelView: View): Animator {
        val set = AnimatorSet()
        set.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0.0f)
        )
        set.addListener(SetHardwareAnimatedViews(panelView))
        val menuState: UiStateMenu = stateHandler[UiStateMenu::class]
        // The duration is 0 when the menu runs only this tool, so the panel appears at once;
        // otherwise it takes 300 ms.
        set.setDuration(if(menuState.singleToolId == TOOL_ID )0 else 300)
        return set
    }

    override fun createExitAnimator(panelView: View): Animator {
        val set = AnimatorSet()
        set.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
            ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
        )
        set.addListener(SetHardwareAnimatedViews(panelView))
        // The exit always takes 300 ms, even in single-tool mode.
        set.setDuration(300)

        return set
    }

    companion object {
        private val LAYOUT = R.layout.imgly_panel_tool_video_trim
        const val TOOL_ID = "imgly_tool_trim"
    }
}
