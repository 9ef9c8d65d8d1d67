/*
 * Drives the panel for adjusting an attached audio overlay: a slider sets the overlay's audioLevel
 * against the video sound, a title line shows its title and artist, and a quick option row either
 * toggles video playback or removes the overlay. The shared state objects are fetched from the
 * StateHandler at construction. preAttach wires the title and slider first, then onAttached fills
 * the option list and opens the audio gallery when no overlay is set. Visibility changes run
 * through show and exit animators, cancelling any running one first, while onMenuChanged keeps the
 * play toggle in step with playback.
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
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.audio_composition.R
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews
import ly.img.android.pesdk.utils.ThreadUtils

open class AudioOverlayOptionsToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    companion object {
        const val TOOL_ID = "imgly_tool_audio_overlay_options"
        private val LAYOUT = R.layout.imgly_panel_tool_audio_composition
        /**
         * These ids are matched against OptionItem.id in the click listener and in onMenuChanged,
         * so items from the UI config need these ids to trigger an action.
         */
        const val OPTION_PLAY_PAUSE = 0
        const val OPTION_DELETE = 1
    }

    private val videoComposition: VideoCompositionSettings = stateHandler[VideoCompositionSettings::class]
    private val audioComposition: AudioOverlaySettings = stateHandler[AudioOverlaySettings::class]
    private val videoState: VideoState = stateHandler[VideoState::class]
    private val menuState: UiStateMenu = stateHandler[UiStateMenu::class]
    private val loadState: LoadState = stateHandler[LoadState::class]
    private val uiConfig: UiConfigAudio = stateHandler[UiConfigAudio::class]
    private var titleTextView: TextView? = null
    private var seekBar: SeekSlider? = null

    /**
     * Filled in onAttached and null until then, so onMenuChanged changes nothing before attach.
     */
    private var quickOptionList: ArrayList<OptionItem>? = null
    private var quickListAdapter: DataSourceListAdapter = DataSourceListAdapter()

    override fun getLayoutResource(): Int {
        return LAYOUT
    }

    override fun feature(): Feature {
        return Feature.AUDIO
    }

    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)

        titleTextView = view.findViewById(R.id.title)
        // Cleared first so no old text stays visible if the overlay has no title or artist.
        titleTextView?.text = ""
        // Called after titleTextView is assigned, because onOverlayAudioChange does nothing while
        // that field is null.
        onOverlayAudioChange()
        seekBar = view.findViewById(R.id.seekBar)

        // The label depends only on the sign: 0 gets the equal-level text, any negative value the
        // video-level text, any positive value the overlay-level text.
        seekBar?.toolTipLabelMaker = {
            when {
                it == 0f -> view.resources.getString(R.string.vesdk_audio_composition_equal_level)
                it < 0f -> view.resources.getString(R.string.vesdk_audio_composition_video_level)
                else -> view.resources.getString(R.string.vesdk_audio_composition_overlay_level)
            }
        }
        seekBar?.apply {
            // With a range of -1 to 1, snapping at 0 and the neutral point at 0, a slider at -0.5
            // shows the video label and writes -0.5 to audioLevel.
            min = -1.0f
            max = 1.0f
            snapValue = 0.0f
            neutralStartPoint = 0.0f
            value = audioComposition.audioLevel
            onSeekBarChangeListener = object : SeekSlider.OnSeekBarChangeListener {
                override fun onOnSeekBarValueChange(bar: SeekSlider, value: Float) {
                    // Each value change is written straight into the settings, not only when the
                    // thumb is released.
                    audioComposition.audioLevel = value
                }

                override fun onOnSeekBarThumbLeaved(bar: SeekSlider, value: Float) {}
            }
        }
    }

    /**
     * Reads title and artist on the calling thread, turns empty strings into null, then sets the
     * text inside a ThreadUtils.MainThreadRunnable. If both are present it uses the formatted
     * title resource; if only one is present it shows that one; if neither is, the text is set to
     * null.
     */
    fun onOverlayAudioChange() {
        titleTextView?.let { titleTextView ->
            val audioOverlay = audioComposition.audioOverlay
            // fetchTitle is skipped when there is no overlay, and the let maps both null and "" to
            // null.
            val title = audioOverlay?.fetchTitle().let { if (it.isNullOrEmpty()) null else it }
            val artist = audioOverlay?.fetchArtist().let { if (it.isNullOrEmpty()) null else it }

            object : ThreadUtils.MainThreadRunnable() {
                override fun run() {
                    if (title != null && artist != null) {
                        titleTextView.text =
                            titleTextView.resources.getString(R.string.vesdk_audio_composition_title, title, artist)
                    } else {
                        titleTextView.text = title ?: artist
                    }
                }
            }.invoke()
        }
    }

    /**
     * Reads the video list under the part-list read lock, which finally releases even if the read
     * throws. Detach is allowed when at least one video exists or the loaded source type is not
     * EMPTY; a null videoSource also counts as not EMPTY.
     */
    override fun canDetach(): Boolean {
        videoComposition.acquirePartListReadLock()
        try {
            videoComposition.videos
            return videoComposition.videos.isNotEmpty() || loadState.videoSource?.sourceType != VideoSource.SOURCE_TYPE.EMPTY
        } finally {
            videoComposition.releasePartListReadLock()
        }
    }

    override fun onDetachPrevented(isCancel: Boolean?) {
        super.onDetachPrevented(isCancel)
        // When detach is refused, the close click is still passed on to the menu state.
        stateHandler[UiStateMenu::class].notifyCloseClicked()
    }

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)

        (panelView.findViewById(R.id.quickOptionList) as HorizontalListView?)?.run {
            // This runs only when the layout has the list view; otherwise quickOptionList stays
            // null.
            quickOptionList = createQuickOptionList()

            quickListAdapter.setData(quickOptionList)
            quickListAdapter.setOnItemClickListener {
                // Entries that are not OptionItems map to -1, match no branch and are ignored.
                when ((it as? OptionItem)?.id ?: -1) {
                    OPTION_PLAY_PAUSE -> if (videoState.isPlaying) {
                        videoState.stopVideo()
                    } else {
                        videoState.startVideo()
                    }
                    OPTION_DELETE -> {
                        // Delete clears the overlay and its start offset before returning to the
                        // main menu.
                        audioComposition.audioOverlay = null
                        audioComposition.startInNanoseconds = 0L
                        // Reset audio level whenever audio is deleted
                        audioComposition.audioLevel = 0f
                        menuState.openMainMenu()
                    }
                }
            }
            adapter = quickListAdapter
        }

        // Switch to audio gallery, if there's no audio to adjust
        if (audioComposition.audioOverlay == null) {
            menuState.openSubTool("imgly_tool_audio_gallery")
        }
    }

    /**
     * Subclasses can override this to supply their own items. The returned instance is shared by
     * the adapter and onMenuChanged.
     */
    protected open fun createQuickOptionList(): ArrayList<OptionItem> {
        @Suppress("UNCHECKED_CAST")
        return uiConfig.quickOptionList as ArrayList<OptionItem>
    }

    /**
     * Keeps the running visibility animation so the next change can cancel it before another
     * starts.
     */
    private var visibilityAnimationSet: Animator? = null

    /**
     * Shows the panel when it is the menu's current tool and hides it otherwise. It returns early
     * while toolView is not set.
     */
    fun onUpdateVisibility(menu: UiStateMenu) {
        val toolView = toolView ?: return

        visibilityAnimationSet?.cancel()
        visibilityAnimationSet = if (menu.currentTool == this) {
            createShowAnimator(toolView as View)
        } else {
            createExitAnimator(toolView as View)
        }
        visibilityAnimationSet?.start()
    }

    protected open fun onMenuChanged(historyState: HistoryState) {
        quickOptionList?.forEach {
            if (it is ToggleOption) {
                // The play/pause toggle is enabled only while the video plays, and every other
                // ToggleOption is disabled. Each item is then invalidated so the list redraws it.
                it.isEnabled = it.id == OPTION_PLAY_PAUSE && videoState.isPlaying
                quickListAdapter.invalidateItem(it)
            }
        }
    }

    override fun createShowAnimator(panelView: View): Animator {
        // Visibility is decided before animating: with no overlay the panel is GONE, so the
        // fade-in has no visible effect.
        panelView.visibility = if (audioComposition.audioOverlay !== null) View.VISIBLE else View.GONE
        val animatorSet = AnimatorSet()
        // Fades in while sliding up from one view height below its place, over 300 ms.
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 0F, 1F),
            ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0F)
        )
        animatorSet.addListener(SetHardwareAnimatedViews(panelView))
        animatorSet.duration = 300
        return animatorSet
    }

    override fun createExitAnimator(panelView: View): Animator {
        val animatorSet = AnimatorSet()
        // Fades from the current alpha, so an interrupted show exits without a jump, and slides
        // down by the view height over 600 ms.
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", panelView.alpha, 0F),
            ObjectAnimator.ofFloat(panelView, "translationY", 0F, panelView.height.toFloat())
        )
        animatorSet.addListener(SetHardwareAnimatedViews(panelView))
        animatorSet.duration = 600
        return animatorSet
    }

    override fun getHistorySettings(): Array<out Class<out Settings<*>>> {
        // No settings classes are returned here for history tracking.
        return arrayOf()
    }

    override fun isCancelable(): Boolean {
        return false
    }

    override fun onDetached() {
    }
}
