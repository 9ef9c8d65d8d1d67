/*
 * Edits the video composition. When attached, the panel finds the time labels and the trim slider,
 * and it builds a quick-option list whose clicks toggle playback or step undo and redo through
 * local history. It slides and fades itself in or out whenever the menu's current tool changes.
 * onMenuChanged refreshes the toggle states from playback and history, and updateTimeViews shows
 * the playhead position and the trimmed length as minutes and seconds. Detaching is refused while
 * the composition holds no videos and the load source is empty, and the refusal is reported to
 * UiStateMenu as a close click.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView
import ly.img.android.Feature
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.ui.adapter.DataSourceInterface
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.video_composition.R
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.TrimSlider
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews
import kotlin.math.floor

/**
 * This [ly.img.android.pesdk.ui.panels.AbstractToolPanel] is used to edit the
 * [ly.img.android.pesdk.backend.model.state.VideoCompositionSettings].
 */
open class VideoCompositionToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    /**
     * These state objects are fetched once at construction and shared by every method below.
     */
    private val videoComposition = stateHandler[VideoCompositionSettings::class]
    private val trimSettings = stateHandler[TrimSettings::class]
    private val videoState = stateHandler[VideoState::class]
    private val loadState = stateHandler[LoadState::class]
    private val uiConfig = stateHandler[UiConfigComposition::class]

    /**
     * The running show or exit animation is kept here so onUpdateVisibility can cancel it before
     * starting the next one.
     */
    private var visibilityAnimationSet: Animator? = null
    private var durationTextView: TextView? = null
    private var currentTimeTextView: TextView? = null
    private var trimView: TrimSlider? = null
    private var quickOptionList: ArrayList<OptionItem>? = null
    private var quickListAdapter: DataSourceListAdapter? = null

    final override fun feature(): Feature = Feature.COMPOSITION

    override val layoutResource: Int
        get() = LAYOUT

    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)
        durationTextView = view.findViewById(ly.img.android.pesdk.ui.video_trim.R.id.duration)
        currentTimeTextView = view.findViewById(ly.img.android.pesdk.ui.video_trim.R.id.currentTime)
        // The slider's ID comes from this module's R, while the labels use video_trim IDs. The
        // theme default turns advancedInformationMode on unless the theme overrides it.
        trimView = view.findViewById<TrimSlider>(R.id.trimSlider)?.apply {
            themeReader.setDefaultValue(ly.img.android.pesdk.ui.video_trim.R.styleable.TrimSlider_advancedInformationMode, true)
        }
    }

    /**
     * The read lock keeps the videos list stable while it is checked. For example, an empty list
     * with an EMPTY source type returns false, so detaching is prevented.
     */
    override fun canDetach(): Boolean = videoComposition.readLock {
        videoComposition.videos.isNotEmpty() ||
                loadState.videoSource?.sourceType != VideoSource.SOURCE_TYPE.EMPTY
    }

    override fun onDetachPrevented(isCancel: Boolean?) {
        super.onDetachPrevented(isCancel)
        stateHandler[UiStateMenu::class].notifyCloseClicked()
    }

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        // If the layout has no quickOptionList view, the list and adapter stay null and
        // onMenuChanged does nothing.
        panelView.findViewById<HorizontalListView?>(R.id.quickOptionList)?.apply {
            quickOptionList = createQuickOptionList()
            val quickListAdapter = DataSourceListAdapter()
            quickListAdapter.setData(quickOptionList)
            quickListAdapter.setOnItemClickListener { dsi ->
                when ((dsi as? OptionItem)?.id ?: -1) {
                    OPTION_PLAY_PAUSE -> {
                        if (videoState.isPlaying) {
                            videoState.stopVideo()
                        } else {
                            videoState.startVideo()
                        }
                    }
                    OPTION_UNDO -> {
                        undoLocalState()
                    }
                    OPTION_REDO -> {
                        redoLocalState()
                    }
                }
            }
            adapter = quickListAdapter
            // The adapter is stored in the field so onMenuChanged can invalidate individual items
            // later.
            this@VideoCompositionToolPanel.quickListAdapter = quickListAdapter
        }
    }

    override fun onDetached() {
    }

    /**
     * Subclasses can override this to supply other items. The click handler only reacts to IDs 0,
     * 1 and 2.
     */
    protected open fun createQuickOptionList(): ArrayList<OptionItem> = uiConfig.quickOptionList

    fun onUpdateVisibility(menu: UiStateMenu) {
        // Nothing is animated until the panel has a tool view.
        val toolView = toolView ?: return

        visibilityAnimationSet?.cancel()
        visibilityAnimationSet = if (menu.currentTool == this) {
            createShowAnimator(toolView)
        } else {
            createExitAnimator(toolView)
        }
        visibilityAnimationSet?.start()
    }

    protected open fun onMenuChanged(historyState: HistoryState) {
        quickOptionList?.forEach {
            if (it is ToggleOption) {
                // Here && binds tighter than ||, so each ID is paired with its own condition.
                // Play/pause is enabled while playing, and undo or redo is enabled when history at
                // historyLevel has a step in that direction.
                it.isEnabled = (it.id == OPTION_PLAY_PAUSE && videoState.isPlaying)
                        || it.id == OPTION_UNDO && historyState.hasUndoState(historyLevel)
                        || it.id == OPTION_REDO && historyState.hasRedoState(historyLevel)
                quickListAdapter?.invalidateItem(it as DataSourceInterface)
            }
        }
    }

    /**
     * onMenuChanged checks undo and redo availability at this level.
     */
    override val historyLevel: Int
        get() = 1

    open fun createHistoryEntry() {
        saveLocalState()
    }

    open fun updateTimeViews() {
        val currentTimeInNanoseconds = videoState.resultFramePresentationTimeInNano butMin 0L
        // A negative trim end falls back to the full video duration, and the trim start is
        // subtracted in both cases. For example, a 90 s video with start 10 s and end -1 gives 80
        // s.
        val durationInNanoseconds = if (trimSettings.endTimeInNanoseconds < 0) {
            videoState.durationInNano
        } else {
            trimSettings.endTimeInNanoseconds
        } - trimSettings.startTimeInNanoseconds
        val duration: Long = durationInNanoseconds butMin 0L

        currentTimeTextView?.apply {
            // Integer division drops fractional seconds before the conversion to Float. For
            // example, 125.7e9 ns becomes 125 s, which gives minutes 2 and seconds 125 - 120 = 5.
            val currentTimeAsSec = (currentTimeInNanoseconds / 1_000_000_000).toFloat()
            val currentTimeAsMin = floor(currentTimeAsSec / 60f).toLong()
            text = resources.getString(ly.img.android.pesdk.ui.video_trim.R.string.vesdk_trim_current_time,
                    currentTimeAsMin, (currentTimeAsSec - currentTimeAsMin * 60).toLong())
        }
        durationTextView?.apply {
            val durationAsSec = (duration / 1_000_000_000).toFloat()
            val durationAsMin = floor(durationAsSec / 60f).toLong()
            text = resources.getString(ly.img.android.pesdk.ui.video_trim.R.string.vesdk_trim_duration,
                    durationAsMin, (durationAsSec - durationAsMin * 60).toLong())
        }
    }

    override fun createShowAnimator(panelView: View): Animator {
        val animatorSet = AnimatorSet()
        val animatorSetList = arrayListOf(
                ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
        )
        animatorSet.playTogether(*animatorSetList.toTypedArray())
        animatorSet.addListener(SetHardwareAnimatedViews(panelView))
        // When this is the only tool, the panel appears instantly; otherwise it takes 300 ms.
        animatorSet.duration = if ((stateHandler[UiStateMenu::class]).singleToolId == TOOL_ID) 0 else 300
        return animatorSet
    }

    override fun createExitAnimator(panelView: View): Animator {
        val animatorSet = AnimatorSet()
        val animatorSetList = arrayListOf(
                ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
        )
        animatorSet.playTogether(*animatorSetList.toTypedArray())
        animatorSet.addListener(SetHardwareAnimatedViews(panelView))
        // Exit takes 600 ms, twice as long as the normal show animation.
        animatorSet.duration = 600
        return animatorSet
    }

    companion object {
        /** The identifier of the related tool. */
        const val TOOL_ID = "imgly_tool_composition"
        /**
         * The click handler and onMenuChanged match these values against OptionItem IDs, so the
         * configured items must use the same numbers.
         */
        const val OPTION_PLAY_PAUSE = 0
        private const val OPTION_UNDO = 1
        private const val OPTION_REDO = 2
        private val LAYOUT: Int = R.layout.imgly_panel_tool_video_composition
    }

    /**
     * The panel cannot be cancelled, and it supplies no history settings of its own.
     */
    override val isCancelable: Boolean = false
    override val historySettings: Nothing? = null
}
