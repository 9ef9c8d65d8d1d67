/*
 * Shows a panel for choosing the time range in which the selected sprite layer is visible, built
 * around a TrimSpriteSlider and a horizontal list of quick options. On attach it remembers whether
 * the video was playing and stops it, then restarts it on detach if it was. Clicks in the quick
 * list toggle playback or call the base class undo/redo, and onMenuChanged keeps those toggles'
 * enabled flags in step with playback and history. The trim controls are disabled while the video
 * plays.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.AbstractToolPanel
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews
import ly.img.android.pesdk_mobile_ui_sprite_duration.R
import ly.img.android.pesdk_mobile_ui_sprite_duration.model.state.UiConfigSpriteDuration
import ly.img.android.pesdk_mobile_ui_sprite_duration.widgets.TrimSpriteSlider

/**
 * This Panel is made for adjusting the time range in which the selected sprite layer is shown
 */
@Suppress("MemberVisibilityCanBePrivate")
open class SpriteDurationToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
  private val uiConfig: UiConfigSpriteDuration = stateHandler[UiConfigSpriteDuration::class]
  /**
   * Undo and redo in this panel query history at this level, both in onMenuChanged and through
   * undoLocalState/redoLocalState.
   */
  override val historyLevel: Int
    get() = -2
  private var quickListAdapter = DataSourceListAdapter()
  override val historySettings: Array<Class<LayerListSettings>>
    get() = arrayOf(LayerListSettings::class.java)
  override val layoutResource: Int
    get() = LAYOUT

  private var trimView: TrimSpriteSlider? = null
  private val videoState: VideoState = stateHandler[VideoState::class]

  /**
   * Captured in onAttached before the video is stopped, and read in onDetached to resume playback.
   */
  var videoWasInitiallyPlayed: Boolean = false

  override fun preAttach(context: Context?, view: View) {
    super.preAttach(context, view)

    // The default must be set here, before attach, so the slider reads advanced information mode
    // as on unless a theme overrides it.
    trimView = view.findViewById<TrimSpriteSlider>(R.id.trimSlider)?.also {
      it.themeReader.setDefaultValue(
          ly.img.android.pesdk.ui.video_trim.R.styleable.TrimSlider_advancedInformationMode, true
      )
    }
  }


  override fun onDetachPrevented(isCancel: Boolean?) {
    super.onDetachPrevented(isCancel)
    // When the base class keeps the panel from detaching, the close click is still passed on to
    // the menu state.
    stateHandler[UiStateMenu::class].notifyCloseClicked()
  }

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)
    // change the play state to stopped and restart the video on detach if it was playing
    videoWasInitiallyPlayed = videoState.isPlaying
    videoState.stopVideo()

    // Items that are not OptionItem map to id -1, which matches no branch, so the click is
    // ignored.
    panelView.findViewById<HorizontalListView>(R.id.quickOptionList)?.let { horizontalListView ->
      quickListAdapter.setData(createQuickOptionList())
      quickListAdapter.onItemClickListener = {
        when ((it as? OptionItem)?.id ?: -1) {
          OPTION_PLAY_PAUSE -> {
            if (videoState.isPlaying) {
              videoState.stopVideo()
            } else {
              videoState.startVideo()
            }
            // Dragging thumbs is allowed only while paused; after a toggle the controls follow the
            // new play state.
            trimView?.controlsEnabled = !videoState.isPlaying
          }
          OPTION_UNDO -> {
            undoLocalState()
          }
          OPTION_REDO -> {
            redoLocalState()
          }
        }
      }
      horizontalListView.adapter = quickListAdapter
    }
  }

  fun onPlayStateChanged() {
    // Same rule as the play/pause click: the slider is editable only while the video is stopped.
    trimView?.controlsEnabled = !videoState.isPlaying
  }


  /**
   * Get a List with all Quick Options that should be displayed
   */
  @Suppress("UNCHECKED_CAST")
  protected open fun createQuickOptionList(): ArrayList<OptionItem> {
    return uiConfig.quickOptionListTrimView as ArrayList<OptionItem>
  }

  /**
   * Updates the enabled state of the quick options.
   */
  protected open fun onMenuChanged(historyState: HistoryState) {
    // Only ToggleOption entries are updated. The play/pause toggle is enabled exactly while the
    // video plays. Undo and redo are enabled when history at historyLevel has a state in that
    // direction. Any other toggle is always enabled.
    quickListAdapter.data?.let { data ->
      for (dataSourceInterface in data) {
        if (dataSourceInterface !is ToggleOption) {
          continue
        }
        val option = dataSourceInterface
        option.isEnabled = when (option.id) {
          OPTION_PLAY_PAUSE -> videoState.isPlaying
          OPTION_UNDO -> historyState.hasUndoState(historyLevel)
          OPTION_REDO -> historyState.hasRedoState(historyLevel)
          else -> true
        }
        // The item is redrawn so its new enabled state shows at once.
        quickListAdapter.invalidateItem(option)
      }
    }
  }

  protected fun onSettingsChangedEvents() {
    // Each settings change stores a local state, so there is something for the undo and redo
    // options to step through.
    saveLocalState()
  }

  override fun createShowAnimator(panelView: View): Animator {
    // Fades in while sliding up from one panel height below its resting position, over 300 ms.
    return AnimatorSet().apply {
      playTogether(
          ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
          ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
      )
      addListener(SetHardwareAnimatedViews(panelView))
      duration = 300
    }
  }

  override fun createExitAnimator(panelView: View): Animator {
    // The reverse of the show animation: it fades out and slides down by the panel height over 300
    // ms.
    return AnimatorSet().apply {
      playTogether(
          ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
          ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
      )
      addListener(SetHardwareAnimatedViews(panelView))
      duration = 300
    }
  }


  override fun onDetached() {
    // Restores playback only if the video was playing when the panel opened.
    if (videoWasInitiallyPlayed) videoState.startVideo()
  }

  companion object {
    const val TOOL_ID: String = "imgly_tool_sprite_duration"
    private val LAYOUT = R.layout.imgly_panel_tool_sprite_duration

    const val OPTION_PLAY_PAUSE: Int = 0 // The menu option id of play/pause
    const val OPTION_UNDO: Int = 1 // The menu option id of undo
    const val OPTION_REDO: Int = 2 // The menu option id of redo
  }
}
