/*
 * Drives the trim panel for one part of a video composition. preAttach binds the trim slider and
 * the time labels to the selected part. onAttached fills a horizontal quick-option list whose
 * clicks toggle playback or delete that part. updateTimeViews shows the position and length within
 * the part as minutes and seconds. The panel reads and writes state objects fetched from the
 * StateHandler, chiefly VideoState.selectedPart, which onDetach clears; the views are found in
 * preAttach and onAttached, so the update methods rely on those having run first.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import kotlin.math.floor
import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.video_composition.R
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.TrimSlider
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews

open class VideoCompositionTrimToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    private val videoComposition: VideoCompositionSettings = stateHandler[VideoCompositionSettings::class]
    private val trimSettings: TrimSettings = stateHandler[TrimSettings::class]
    private val videoState: VideoState = stateHandler[VideoState::class]
    private val menuState: UiStateMenu = stateHandler[UiStateMenu::class]
    private val uiConfig: UiConfigComposition = stateHandler[UiConfigComposition::class]

    private var trimSliderView: TrimSlider? = null
    private var durationTextView: TextView? = null
    private var currentTimeTextView: TextView? = null
    /**
     * Both lateinit fields are assigned only inside onAttached, and only when the quickOptionList
     * view exists; onMenuChanged reads them, so calling it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var quickListAdapter: DataSourceListAdapter
    private lateinit var quickOptionList: ArrayList<OptionItem>

    @LayoutRes
    override fun getLayoutResource(): Int = LAYOUT
    final override fun feature() = Feature.TRIM

    protected open fun onMenuChanged(historyState: HistoryState) {
        quickOptionList.forEach { item ->
            if (item is ToggleOption) {
                // Every ToggleOption is recomputed: only the play/pause toggle can end up enabled,
                // and only while the video plays, while any other toggle is disabled; each one is
                // then invalidated so the adapter redraws it.
                item.isEnabled = item.id == OPTION_PLAY_PAUSE && videoState.isPlaying
                quickListAdapter.invalidateItem(item)
            }
        }
    }

    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)
        trimSliderView = view.findViewById<TrimSlider>(R.id.trimSlider)?.apply {
            // The theme default for advanced information mode is set to true before the selected
            // part is handed to the slider.
            themeReader.setDefaultValue(ly.img.android.pesdk.ui.video_trim.R.styleable.TrimSlider_advancedInformationMode, true)
        }
        trimSliderView?.setSelectedVideo(videoState.selectedPart)
        durationTextView = view.findViewById(ly.img.android.pesdk.ui.video_trim.R.id.duration)
        currentTimeTextView = view.findViewById(ly.img.android.pesdk.ui.video_trim.R.id.currentTime)
    }

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)

        panelView.findViewById<HorizontalListView>(R.id.quickOptionList)?.apply {

            quickListAdapter = DataSourceListAdapter()

            quickOptionList = createQuickOptionList()

            quickListAdapter.setData(quickOptionList)
            quickListAdapter.setOnItemClickListener { itemView ->
                val option = (itemView as? OptionItem)?.id ?: -1
                when (option) {
                    OPTION_PLAY_PAUSE -> {
                        if (videoState.isPlaying) videoState.stopVideo() else videoState.startVideo()
                    }
                    OPTION_DELETE -> {
                        // Removes the part being trimmed, then reports an accept click to the menu
                        // state.
                        videoComposition.removeCompositionPart(videoState.selectedPart)
                        menuState.notifyAcceptClicked()
                    }
                }
            }
            setAdapter(quickListAdapter)
        }
    }

    override fun onDetached() {

    }

    override fun onDetach() {
        // The selection is cleared before the base detach runs, so it does not outlive this panel.
        videoState.selectedPart = null
        super.onDetach()
    }

    /**
     * Open hook; the default returns the list held by UiConfigComposition, and onAttached passes
     * that same instance to the adapter.
     */
    protected open fun createQuickOptionList(): ArrayList<OptionItem> = uiConfig.quickOptionListTrimView

    open fun updateTimeViews() {
        val selectedPart = videoState.selectedPart
        if (selectedPart != null) {
            // Position within the part: the frame time mapped into the part, minus the part's
            // global start, clamped so it is never negative; the duration below is clamped the
            // same way.
            val currentTimePosition = (selectedPart.getInternalPresentationTimeInNano(videoState.framePresentationTimeInNano) - selectedPart.globalStartInNano).butMin(0)
            val duration = (selectedPart.globalEndInNano - selectedPart.globalStartInNano).butMin(0)

            currentTimeTextView?.let { view ->
                val time = (currentTimePosition.toDouble() / 1_000_000_000).toLong()
                val seconds = floor(time / 60.0f).toLong()
                view.text = view.resources.getString(ly.img.android.pesdk.ui.video_trim.R.string.vesdk_trim_current_time, seconds, (time - seconds * 60).toLong())
            }
            durationTextView?.let { view ->
                val time = (duration.toDouble() / 1_000_000_000).toLong()
                val seconds = floor(time / 60f).toLong()
                view.text = view.resources.getString(ly.img.android.pesdk.ui.video_trim.R.string.vesdk_trim_duration, seconds, (time - seconds * 60).toLong())
            }
        }
    }

    override fun createShowAnimator(panelView: View): Animator {
        // Fades in while sliding up from one panel height below its resting place, over 300 ms;
        // the exit animator mirrors this over 600 ms.
        val set = AnimatorSet()
        set.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0.0f)
        )
        set.addListener(SetHardwareAnimatedViews(panelView))
        set.setDuration(300)
        return set
    }

    override fun createExitAnimator(panelView: View): Animator {
        val set = AnimatorSet()
        set.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
            ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
        )
        set.addListener(SetHardwareAnimatedViews(panelView))
        set.setDuration(600)
        return set
    }

    override fun getHistorySettings(): Array<Class<out Settings<*>>> {
        // No settings classes are listed for history here, unlike the single-video trim panel.
        return arrayOf()
    }

    companion object {
        private val LAYOUT = R.layout.imgly_panel_tool_video_composition_trim
        const val TOOL_ID = "imgly_tool_composition_trim"
        const val OPTION_PLAY_PAUSE = 2
        const val OPTION_DELETE = 3
    }

    override fun isCancelable() = false
}
