/*
 * Drives the overlay tool: one horizontal list picks the overlay asset, a second list picks its
 * blend mode, and a slider sets its intensity. Every change is written into the shared
 * OverlaySettings and followed by a preview refresh. onAttached must run first, because it looks
 * up the views, builds both adapters with selections taken from the current settings and sets the
 * initial bar visibility. Picking an overlay goes through onOverlayItemSelected, after which
 * updateOverlaySettings copies the settings back into the blend list and the slider. The bars are
 * shown and hidden through animator sets that can be cancelled, and a TimeOut callback hides the
 * blend-mode bar when it fires.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.Toast
import ly.img.android.IMGLY
import ly.img.android.pesdk.backend.model.config.OverlayAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.overlay.R
import ly.img.android.pesdk.ui.panels.item.BlendModeItem
import ly.img.android.pesdk.ui.panels.item.OverlayItem
import ly.img.android.pesdk.ui.utils.SetVisibilityAfterAnimation
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews
import ly.img.android.pesdk.utils.TimeOut

/**
 * A Tool Panel that is used for overlay option of PhotoEditor
 */
open class OverlayToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler), SeekSlider.OnSeekBarChangeListener {
	/**
	 * Names OverlaySettings as the settings that this panel's history covers.
	 */
	override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(OverlaySettings::class.java)

	private val assetConfig: AssetConfig = stateHandler[AssetConfig::class.java]
	private val overlaySettings: OverlaySettings = stateHandler[OverlaySettings::class.java]
	private val uiConfigOverlay: UiConfigOverlay = stateHandler[UiConfigOverlay::class.java]
	private var overlayListView: HorizontalListView? = null
	private var blendModeListView: HorizontalListView? = null
	private var overlayListAdapter: DataSourceListAdapter? = null
	private var blendModeListAdapter: DataSourceListAdapter? = null

	private var seekBar: SeekSlider? = null
	private var modeBar: View? = null
	private var currentSeekBarAnimation: Animator? = null
	private var currentBlendModeAnimation: Animator? = null

	/**
	 * When it fires it hides the blend-mode bar with the 300 ms start delay; it is armed only
	 * while HIDE_BLEND_MODE_AFTER_TIME is true, by touches on the blend list and by choosing an
	 * overlay.
	 */
	private val timeOut: TimeOut<Enum<*>> = TimeOut<Enum<*>>(null).addCallback {
		setBlendModesVisibility(false, true)
	}


	override fun getLayoutResource(): Int {
		return LAYOUT
	}

	override fun onAttached(context: Context, panelView: View) {
		super.onAttached(context, panelView)

		modeBar = panelView.findViewById(R.id.modeBar)
		seekBar = panelView.findViewById(R.id.seekBar)
		overlayListView = panelView.findViewById(ly.img.android.pesdk.ui.R.id.optionList)
		blendModeListView = panelView.findViewById(R.id.modesList)

		// Overlay
		val overlayListAdapter = DataSourceListAdapter()
		overlayListAdapter.setData(uiConfigOverlay.overlayList)
		overlayListAdapter.setOnItemClickListener { entity ->
			if (entity is OverlayItem) {
				onOverlayItemSelected(entity)
			}
		}
		// Preselects the entry whose id matches the active asset, so reopening the panel
		// highlights the current overlay.
		overlayListAdapter.selection = uiConfigOverlay.overlayList.findById(overlaySettings.overlayAsset.id)
		this.overlayListAdapter = overlayListAdapter

		// BlendMode
		val blendModeListAdapter = DataSourceListAdapter()
		blendModeListAdapter.setData(uiConfigOverlay.blendModeList)
		blendModeListAdapter.setOnItemClickListener { entity ->
			if (entity is BlendModeItem) {
				overlaySettings.blendMode = entity.mode
				this.blendModeListView?.scrollItemToVisibleArea(entity)
				// Redraws the preview so the new blend mode shows at once.
				overlaySettings.callPreviewDirty()
			}
		}

		// Takes the first blend item whose mode equals the stored mode, or null if none matches.
		blendModeListAdapter.selection = uiConfigOverlay.blendModeList
				.firstOrNull { it.mode == overlaySettings.blendMode }
		this.blendModeListAdapter = blendModeListAdapter

		overlayListView?.apply {
			this@OverlayToolPanel.overlayListAdapter?.let { adapter ->
				setAdapter(adapter)
				scrollToPosition(adapter.selectedPosition)
			}
		}
		blendModeListView?.apply {
			this@OverlayToolPanel.blendModeListAdapter?.let { adapter ->
				setAdapter(adapter)
				scrollToPosition(adapter.selectedPosition)
				// Each touch on the blend list re-arms the hide timer; returning false leaves the
				// event to the list's own scrolling.
				setOnTouchListener { _, _ ->
					if (HIDE_BLEND_MODE_AFTER_TIME) {
						timeOut.setTimeOut(BLEND_MODE_SHOW_TIME)
					}

					false
				}
			}
		}

		seekBar?.apply {
			setAbsoluteMinMaxValue(0f, 1f)
			steps = INTENSITY_VALUE_STEPS
			value = overlaySettings.intensity
			setOnSeekBarChangeListener(this@OverlayToolPanel)
			// Pushes the slider down by its own height, so setSeekBarVisibility animates it up
			// from there.
			translationY = height.toFloat()
		}

		// Both bars are shown only when an overlay other than NONE_BACKDROP is active, and the
		// blend bar appears without the start delay.
		setSeekBarVisibility(OverlayAsset.NONE_BACKDROP != overlaySettings.overlayAsset)
		setBlendModesVisibility(OverlayAsset.NONE_BACKDROP != overlaySettings.overlayAsset, false)
	}

	/**
	 * Called when a OverlayState item was selected.
	 *
	 * @param entity       the selected overlay item
	 */
	open fun onOverlayItemSelected(entity: OverlayItem) {
		val overlayMap = assetConfig.getAssetMap(OverlayAsset::class.java)
		val overlayAsset = entity.getData(overlayMap)

		if (overlayAsset == null) {
			Toast.makeText(IMGLY.getAppContext(), "Missing asset data for " + entity.id,
					Toast.LENGTH_LONG).show()
			return
		}

		when {
			"imgly_overlay_none" == entity.id -> Unit
			// Tapping the active overlay again cycles to the next blend mode and wraps at the end:
			// with 5 modes and position 4 selected, index 5 >= 5 gives entry 0. A different
			// overlay takes its asset's default blend mode, and the none entry keeps the current
			// mode.
			overlayAsset.id == overlaySettings.overlayAsset.id -> {
				// same overlay is selected now switch the blendMode
				blendModeListAdapter?.let { blendModeListAdapter ->
					val index = blendModeListAdapter.selectedPosition + 1
					val newMode = blendModeListAdapter.getEntityAt(if (index >= blendModeListAdapter.itemCount) 0 else index)
					(newMode as? BlendModeItem)?.let { mode ->
						overlaySettings.blendMode = mode.mode
					}
				}
			}
			else -> overlaySettings.blendMode = overlayAsset.blendMode
		}

		// Compared before the asset is replaced; intensity resets to the asset default only when
		// the overlay changes, so tapping the same overlay again keeps the intensity the user set.
		val isSameOverlay = overlayAsset.id == overlaySettings.overlayAsset.id
		overlaySettings.overlayAsset = overlayAsset
		if (!isSameOverlay) {
			overlaySettings.intensity = overlayAsset.intensity
		}

		// force rendering for overlay scroll preview
		overlaySettings.callPreviewDirty()
		overlayListView?.scrollItemToVisibleArea(entity)

		// Brings the blend list selection and the slider value in line with the mode and intensity
		// just changed.
		updateOverlaySettings()

		// The none entry hides both bars; any other entry shows them and arms the hide timer with
		// BLEND_MODE_SHOW_TIME.
		when {
			"imgly_overlay_none" == entity.id -> {
				setSeekBarVisibility(false)
				setBlendModesVisibility(false, false)
			}
			else -> {
				setSeekBarVisibility(true)
				setBlendModesVisibility(true, false)
				if (HIDE_BLEND_MODE_AFTER_TIME) {
					timeOut.setTimeOut(BLEND_MODE_SHOW_TIME)
				}
			}
		}

	}

	override fun createShowAnimator(panelView: View): AnimatorSet {
		val animator = AnimatorSet()
		// Fades in while sliding up from the option list's height, or from the panel's own height
		// when the list is absent.
		animator.playTogether(
				ObjectAnimator.ofFloat(panelView, View.ALPHA, 0f, 1f),
				ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, (overlayListView ?: panelView).height.toFloat(), 0f)
		)
		animator.addListener(SetHardwareAnimatedViews(panelView))
		animator.duration = when {
			// No animation when the overlay tool is opened as the only tool.
			stateHandler[UiStateMenu::class.java].singleToolId == TOOL_ID -> 0L
			else -> 300L
		}
		return animator

	}

	override fun createExitAnimator(panelView: View): AnimatorSet {
		val animator = AnimatorSet()
		// Mirrors the show animation but always takes 300 ms.
		animator.playTogether(
				ObjectAnimator.ofFloat(panelView, View.ALPHA, 1f, 0f),
				ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, 0f, (overlayListView ?: panelView).height.toFloat())
		)
		animator.addListener(SetHardwareAnimatedViews(panelView))
		animator.duration = 300L
		return animator
	}

	override fun onDetached() {}


	/**
	 * Animates from the bar's current alpha and offset, so a reversal partway through carries on
	 * from where it is; cancelling the previous set first stops two animations from driving the
	 * bar at once.
	 */
	private fun setBlendModesVisibility(barVisible: Boolean, delay: Boolean) {
		val modeBar = modeBar ?: return
		currentBlendModeAnimation?.cancel()
		val anim = AnimatorSet()
		anim.playTogether(
				ObjectAnimator.ofFloat(modeBar, View.ALPHA, modeBar.alpha, if (barVisible) 1f else 0f),
				ObjectAnimator.ofFloat(modeBar, View.TRANSLATION_Y, modeBar.translationY, if (barVisible) 0f else modeBar.height.toFloat())
		)
		anim.addListener(SetVisibilityAfterAnimation(modeBar))
		if (delay) {
			anim.startDelay = 300
		}
		anim.start()
		currentBlendModeAnimation = anim
	}

	private fun setSeekBarVisibility(barVisible: Boolean) {
		val seekBar = seekBar ?: return
		currentSeekBarAnimation?.cancel()
		val anim = AnimatorSet()
		anim.playTogether(
				ObjectAnimator.ofFloat(seekBar, View.ALPHA, seekBar.alpha, if (barVisible) 1f else 0f),
				ObjectAnimator.ofFloat(seekBar, View.TRANSLATION_Y, seekBar.translationY, if (barVisible) 0f else seekBar.height.toFloat())
		)
		// Reports the slider's top edge on screen minus its current translation, which is where it
		// rests when fully shown: a screen y of 1800 with translationY 120 gives 1680. -1 is
		// passed when the slider is hidden.
		if (barVisible) {
			val array = IntArray(2)
			seekBar.getLocationOnScreen(array)
			val y = (array[1] - seekBar.translationY).toInt()
			updateStageOverlapping(y)
		} else {
			updateStageOverlapping(-1)
		}
		anim.addListener(SetVisibilityAfterAnimation(seekBar))
		anim.start()
		currentSeekBarAnimation = anim
	}


	/**
	 * Open so that subclasses can extend the syncing; the selection becomes null if no blend item
	 * has the stored mode.
	 */
	protected open fun updateOverlaySettings() {
		val blendModeListView = this.blendModeListView
		val blendModeListAdapter = this.blendModeListAdapter
		if (blendModeListView != null && blendModeListAdapter != null) {
			blendModeListAdapter.selection = uiConfigOverlay.blendModeList
					.firstOrNull { it.mode == overlaySettings.blendMode }
			blendModeListView.smoothScrollToPosition(blendModeListAdapter.selectedPosition, true)
		}

		val seekBar = seekBar ?: return
		seekBar.value = overlaySettings.intensity

	}

	/**
	 * Each slider move stores the intensity, from 0 to 1 in 255 steps, and redraws the preview.
	 */
	override fun onOnSeekBarValueChange(bar: SeekSlider, value: Float) {
		overlaySettings.intensity = value
		overlaySettings.callPreviewDirty()
	}

	override fun onOnSeekBarThumbLeaved(bar: SeekSlider, value: Float) {

	}



	companion object {
		const val TOOL_ID = "imgly_tool_overlay"

		private const val INTENSITY_VALUE_STEPS = 255

		private const val BLEND_MODE_SHOW_TIME = 2000

		@JvmField
		var HIDE_BLEND_MODE_AFTER_TIME = true
		private val LAYOUT = R.layout.imgly_panel_tool_overlay
	}
}
