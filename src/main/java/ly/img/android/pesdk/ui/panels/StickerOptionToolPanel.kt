/*
 * Drives the option bar shown while an image sticker layer is selected, turning taps on option
 * items and slider drags into changes on that layer's settings and history saves. onAttached binds
 * the views, builds a filtered main option list and a quick option list from UiConfigSticker, and
 * calls refresh, which re-reads the selected layer and rebuilds the filter. One seekBarMode value
 * decides what the slider edits: onItemClick sets it, onOnSeekBarValueChange writes through the
 * contrast, brightness, saturation or opacity properties, and updateSeekBarView animates the
 * slider in or out. The on* and update* methods re-sync item state from the layer, history and
 * layer order.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.view.View
import ly.img.android.pesdk.backend.bgremoval.StickerBackgroundRemovalSupport
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.constants.StickerOptionsSeekBarMode
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.ActivatableOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.StickerColorOption
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.sticker.R
import ly.img.android.pesdk.ui.utils.FilteredDataSourceList
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews

/**
 * Serves as the click listener for both option lists and as the change listener for the slider.
 * All edits go to currentImageStickerSettings, so with no image sticker selected the actions do
 * nothing apart from saving or opening tools.
 */
open class StickerOptionToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler), DataSourceListAdapter.OnItemClickListener<OptionItem>, SeekSlider.OnSeekBarChangeListener {

    /**
     * Kept so a new slider animation can cancel the one still running before it starts.
     */
    private var currentSeekBarAnimation: AnimatorSet? = null
    /**
     * Starts as NONE, which hides the slider and ignores slider changes.
     */
    private var seekBarMode: StickerOptionsSeekBarMode = StickerOptionsSeekBarMode.NONE

    private lateinit var quickListAdapter: DataSourceListAdapter
    private lateinit var optionsListView: HorizontalListView
    private lateinit var seekBar: SeekSlider
    private var quickOptionListView: HorizontalListView? = null
    private var quickOptionList: ArrayList<OptionItem>? = null
    private var optionList: FilteredDataSourceList<OptionItem>? = null
    lateinit var listAdapter: DataSourceListAdapter
    /**
     * Shared layer list; its selected layer is the one this panel edits, and it is also used for
     * deleting and reordering.
     */
    private val layerSettings: LayerListSettings = stateHandler.getSettingsModel(LayerListSettings::class.java)
    private val uiConfig: UiConfigSticker = stateHandler.getStateModel(UiConfigSticker::class.java)

    /**
     * Set only when the selected sticker asset is temporary and its background removal state is
     * YES; onBackgroundRemovalStatusChanged can flip it later without checking the temporary flag.
     */
    var canRemoveBackground = false
    /**
     * Cached by refresh and cleared in onDetached; every property below reads or writes through
     * it, so the setters do nothing while it is null.
     */
    private var currentImageStickerSettings: ImageStickerLayerSettings? = null
    protected open val menuState: UiStateMenu
        get() = stateHandler.getStateModel(UiStateMenu::class.java)
    open val currentImageStickerConfig: ImageStickerAsset?
        get() = currentImageStickerSettings?.stickerConfig

    open val inkColor: Int
        get() = currentImageStickerSettings?.inkColor ?: Color.WHITE

    open val tintColor: Int
        get() = currentImageStickerSettings?.tintColor ?: Color.WHITE

    open var contrast: Float
        get() {
            // With no sticker selected, positive infinity is returned instead of a real value; the
            // other three adjustment getters do the same.
            return currentImageStickerSettings?.contrast ?: Float.POSITIVE_INFINITY
        }
        set(value) {
            currentImageStickerSettings?.contrast = value
        }

    open var brightness: Float
        get() {
            return currentImageStickerSettings?.brightness ?: Float.POSITIVE_INFINITY
        }
        set(value) {
            currentImageStickerSettings?.brightness = value
        }

    open var saturation: Float
        get() {
            return currentImageStickerSettings?.saturation ?: Float.POSITIVE_INFINITY
        }
        set(value) {
            currentImageStickerSettings?.saturation = value
        }

    open var opacity: Float
        get() {
            return currentImageStickerSettings?.opacity ?: Float.POSITIVE_INFINITY
        }
        set(value) {
            currentImageStickerSettings?.opacity = value
        }

    override val layoutResource: Int
        get() = LAYOUT

    override val historySettings: Array<Class<out Settings<*>>>
        get() = arrayOf(LayerListSettings::class.java)

    /**
     * The order here matters: listAdapter and optionList must exist before refresh, because
     * refresh calls setSeekBarMode, which calls listAdapter.setSelection and then
     * updateSeekBarView, and that returns early while optionList is null.
     */
    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)

        seekBar = panelView.findViewById(R.id.seekBar)
        optionsListView = panelView.findViewById(ly.img.android.pesdk.ui.R.id.optionList)
        optionsListView.setAnimated(false)
        quickOptionListView = panelView.findViewById(R.id.quickOptionList)

        seekBar.setOnSeekBarChangeListener(this)
        // Fixes the absolute slider range to -1..1; the visible range is then animated per mode in
        // updateSeekBarView.
        seekBar.setAbsoluteMinMaxValue(-1f, 1f)
        seekBar.alpha = 0f
        seekBar.value = 0f
        // Starts the slider and the quick list pushed down by the slider's current height, hidden
        // and at zero, matching the NONE state.
        seekBar.translationY = seekBar.height.toFloat()
        quickOptionListView?.translationY = seekBar.height.toFloat()

        listAdapter = DataSourceListAdapter()
        optionList = createOptionList()
        listAdapter.setOnItemClickListener(this)
        listAdapter.setData(optionList)
        optionsListView.adapter = listAdapter


        quickListAdapter = DataSourceListAdapter()
        quickOptionList = createQuickOptionList()
        quickListAdapter.setData(quickOptionList)
        quickListAdapter.setOnItemClickListener(this)
        quickOptionListView?.adapter = quickListAdapter

        refresh()
    }


    /**
     * Color, flip, to-front, replace and remove-background actions also reset the slider to NONE.
     * Adjustment options go through setSeekBarMode, so tapping the active one a second time closes
     * the slider. Ids with no branch are ignored.
     */
    override fun onItemClick(entity: OptionItem) {
        when (entity.id) {
            OPTION_ADD -> openStickerSelection()
            OPTION_COLOR_SOLID -> {
                openColorTintSelect()
                setSeekBarMode(StickerOptionsSeekBarMode.NONE)
            }
            OPTION_COLOR_COLORIZED -> {
                openColorInkSelect()
                setSeekBarMode(StickerOptionsSeekBarMode.NONE)
            }
            OPTION_FLIP_H -> {
                flipSticker(false)
                setSeekBarMode(StickerOptionsSeekBarMode.NONE)
            }
            OPTION_FLIP_V -> {
                flipSticker(true)
                setSeekBarMode(StickerOptionsSeekBarMode.NONE)
            }
            OPTION_STRAIGHTEN -> straightenSticker()
            OPTION_TO_FRONT -> {
                bringStickerToFront()
                setSeekBarMode(StickerOptionsSeekBarMode.NONE)
            }
            OPTION_DELETE -> deleteSticker()
            OPTION_REPLACE -> {
                replaceCurrentSticker()
                setSeekBarMode(StickerOptionsSeekBarMode.NONE)
            }
            OPTION_REDO -> redoLocalState()
            OPTION_UNDO -> undoLocalState()
            OPTION_CONTRAST -> setSeekBarMode(StickerOptionsSeekBarMode.CONTRAST)
            OPTION_SATURATION -> setSeekBarMode(StickerOptionsSeekBarMode.SATURATION)
            OPTION_BRIGHTNESS -> setSeekBarMode(StickerOptionsSeekBarMode.BRIGHTNESS)
            OPTION_OPACITY -> setSeekBarMode(StickerOptionsSeekBarMode.OPACITY)
            OPTION_REMOVE_BG -> {
                setSeekBarMode(StickerOptionsSeekBarMode.NONE)
                toggleRemoveBackground()
            }
            OPTION_DURATION -> selectDuration()
        }
    }

    /**
     * Contrast is doubled on the positive side only, so slider 0.5 gives contrast 1.0 while slider
     * -0.5 gives -0.5; updateSeekBarView halves it again when mapping back.
     */
    override fun onOnSeekBarValueChange(bar: SeekSlider, value: Float) {
        when (seekBarMode) {
            (StickerOptionsSeekBarMode.CONTRAST) -> contrast = if (value > 0) value * 2 else value
            (StickerOptionsSeekBarMode.BRIGHTNESS) -> brightness = value
            (StickerOptionsSeekBarMode.SATURATION) -> saturation = value
            (StickerOptionsSeekBarMode.OPACITY) -> opacity = value
            else -> {
            }
        }
    }

    /**
     * A history entry is saved only when the thumb is released, not for every value change while
     * dragging.
     */
    override fun onOnSeekBarThumbLeaved(bar: SeekSlider, value: Float) {
        saveLocalState()
    }

    override fun onBeforeDetach(panelView: View, revertChanges: Boolean): Int {
        // Takes the sticker out of edit mode before the base class detaches the panel.
        currentImageStickerSettings?.inEditMode = false
        return super.onBeforeDetach(panelView, revertChanges)
    }

    /**
     * Needs the layout to contain quickOptionList, because the non-null assertion throws
     * otherwise. The option list slides up from its own height while both lists fade in over 300
     * ms.
     */
    override fun createShowAnimator(panelView: View): Animator {
        val quickOptionListView = this.quickOptionListView!!

        val animator = AnimatorSet()
        animator.playTogether(
                ObjectAnimator.ofFloat(optionsListView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(quickOptionListView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(optionsListView, "translationY", optionsListView.height.toFloat(), 0f),
                ObjectAnimator.ofFloat(quickOptionListView, "translationY", quickOptionListView.height / 2f, seekBar.height.toFloat())
        )
        animator.addListener(SetHardwareAnimatedViews(optionsListView, quickOptionListView))
        animator.duration = 300
        return animator
    }

    /**
     * Fades and slides the whole panel down by the option list height instead of animating each
     * child.
     */
    override fun createExitAnimator(panelView: View): Animator {
        val animator = AnimatorSet()
        animator.playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(panelView, "translationY", 0f, optionsListView.height.toFloat()))
        animator.addListener(SetHardwareAnimatedViews(panelView))
        animator.duration = 300
        return animator
    }

    /**
     * Re-reads the selected layer, works out canRemoveBackground again, re-filters the options for
     * the new asset and then forces the slider back to NONE.
     */
    override fun refresh() {
        currentImageStickerSettings = getCurrentImageStickerSettings()

        canRemoveBackground = (currentImageStickerConfig?.isTemporary == true
                && currentImageStickerSettings?.backgroundRemovalState == StickerBackgroundRemovalSupport.YES)

        // Refresh the list of StickerOptions
        currentImageStickerConfig?.also { updateOptionListFilter(it) }

        setSeekBarMode(StickerOptionsSeekBarMode.NONE)
    }

    override fun onDetached() {
        currentImageStickerSettings = null
    }

    /**
     * Saves first so that the state before the duration sub-tool is in history.
     */
    protected open fun selectDuration() {
        saveLocalState()
        menuState.openSubTool("imgly_tool_sprite_duration")
    }

    protected open fun createQuickOptionList(): ArrayList<OptionItem> {
        // Needs the configured quick option list to be an ArrayList at runtime, or the cast
        // throws.
        return uiConfig.quickOptionList as ArrayList
    }

    protected open fun createOptionList(): FilteredDataSourceList<OptionItem> {
        return FilteredDataSourceList<OptionItem>().apply {
            setSource(uiConfig.optionList)
        }
    }

    /**
     * Gathers the option ids that depend on the sticker asset and passes them, together with this
     * panel, to OptionListFilter. For example, a temporary SOLID_STICKER asset gives REPLACE,
     * OPACITY, DURATION, REMOVE_BG and COLOR_SOLID. An option mode not handled here throws.
     */
    protected open fun updateOptionListFilter(config: ImageStickerAsset) {
        val filterLoop = ArrayList<Int>()

        filterLoop.add(OPTION_REPLACE)
        filterLoop.add(OPTION_OPACITY)
        filterLoop.add(OPTION_DURATION)

        if (config.isTemporary) {
            filterLoop.add(OPTION_REMOVE_BG)
        }

        when (config.optionMode) {
            ImageStickerAsset.OPTION_MODE.COLORIZED_STICKER -> {
                filterLoop.add(OPTION_COLOR_COLORIZED)
            }
            ImageStickerAsset.OPTION_MODE.SOLID_STICKER -> {
                filterLoop.add(OPTION_COLOR_SOLID)
            }
            ImageStickerAsset.OPTION_MODE.NO_OPTIONS -> {
            }
            ImageStickerAsset.OPTION_MODE.ADJUSTMENT_OPTIONS -> {
                filterLoop.add(OPTION_BRIGHTNESS)
                filterLoop.add(OPTION_CONTRAST)
                filterLoop.add(OPTION_SATURATION)
            }
            else -> throw RuntimeException("Not supported option mode")
        }

        optionList?.also {
            // Sets the source again so the new filter applies to the current configured list.
            it.setSource(uiConfig.optionList)
            it.filter = OptionListFilter(filterLoop, this)
            // Seeds the color swatches from the sticker so they show its current ink and tint
            // colors.
            for (o in it) {
                if (o is StickerColorOption) {
                    when (o.id) {
                        OPTION_COLOR_COLORIZED -> {
                            o.color = inkColor
                        }
                        OPTION_COLOR_SOLID -> {
                            o.color = tintColor
                        }
                    }
                }
            }
        }
    }

    /**
     * Flips canRemoveBackground only when it disagrees with the layer's state. For example, state
     * NO while the flag is true sets it to false, and then the filtered list wrapper is rebuilt.
     * States other than YES and NO leave the flag as it is.
     */
    open fun onBackgroundRemovalStatusChanged() {
        optionList?.also {
            if (currentImageStickerSettings?.backgroundRemovalState == StickerBackgroundRemovalSupport.YES && !canRemoveBackground
                    || currentImageStickerSettings?.backgroundRemovalState == StickerBackgroundRemovalSupport.NO && canRemoveBackground) {
                canRemoveBackground = !canRemoveBackground
                it.invalidateWrapperList()
            }
        }
    }

    /**
     * Syncs the remove-background item's activated look with the layer's removeBackground flag,
     * falling back to false with no sticker, and redraws only that item.
     */
    open fun onBackgroundRemovalToggle() {
        optionList?.also { optionItems ->
            optionItems.firstOrNull { it.id == OPTION_REMOVE_BG }
                    ?.also {
                        (it as? ActivatableOption)?.let { activatableOption ->
                            activatableOption.isActivated = currentImageStickerSettings?.removeBackground ?: false
                        }
                        listAdapter.invalidateItem(it)
                    }
        }
    }

    /**
     * Enables redo or undo only when at least one step exists in that direction. Every
     * ToggleOption in the quick list is redrawn, including those that are not undo or redo.
     */
    open fun onHistoryChanged(historyState: HistoryState) {
        quickOptionList?.forEach {
            if (it is ToggleOption) {
                if (it.id == OPTION_REDO || it.id == OPTION_UNDO) {
                    it.isEnabled = it.id == OPTION_REDO && historyState.hasRedoState(1)
                            || it.id == OPTION_UNDO && historyState.hasUndoState(1)
                }
                quickListAdapter.invalidateItem(it)
            }
        }
    }

    /**
     * Disables bring-to-front when the selected layer is already at the top of the stack.
     */
    open fun onLayerOrderChange() {
        quickOptionList?.forEach {
            if (it is ToggleOption) {
                if (it.id == OPTION_TO_FRONT) {
                    it.isEnabled = !layerSettings.isLayerAtTop(layerSettings.selected)
                }
                quickListAdapter.invalidateItem(it)
            }
        }
    }

    open fun changeQuickOptionVisibility(menuState: UiStateMenu) {
        // Compares by identity with the active tool. INVISIBLE keeps the quick list's layout
        // space.
        quickOptionListView?.visibility = if (menuState.currentTool === this) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Maps the layer's value for the current mode back onto the slider. For contrast, positive
     * values are halved, the inverse of onOnSeekBarValueChange: contrast 1.0 shows at 0.5. In NONE
     * mode the value goes to 0 and the slider fades out and slides down.
     */
    open fun updateSeekBarView() {
        if (optionList == null) return

        var newValue = 0f
        when (seekBarMode) {
            (StickerOptionsSeekBarMode.OPACITY) -> newValue = opacity
            (StickerOptionsSeekBarMode.BRIGHTNESS) -> newValue = brightness
            (StickerOptionsSeekBarMode.SATURATION) -> newValue = saturation
            (StickerOptionsSeekBarMode.CONTRAST) -> {
                newValue = contrast
                if (newValue > 0) {
                    newValue /= 2
                }
            }
            else -> {
            }
        }

        val seekBarNewAlpha = seekBarMode != StickerOptionsSeekBarMode.NONE

        // Cancelling first stops two animations from driving the same slider properties at once.
        currentSeekBarAnimation?.cancel()
        currentSeekBarAnimation = null

        currentSeekBarAnimation = AnimatorSet().apply {
            playTogether(
                    ObjectAnimator.ofFloat(seekBar, "min", seekBar.min, seekBarMode.min),
                    ObjectAnimator.ofFloat(seekBar, "max", seekBar.max, seekBarMode.max),
                    ObjectAnimator.ofFloat(seekBar, "value", seekBar.value, newValue),
                    ObjectAnimator.ofFloat(seekBar, "alpha", seekBar.alpha, if (seekBarNewAlpha) 1f else 0f),
                    ObjectAnimator.ofFloat(seekBar, "translationY", seekBar.translationY, if (seekBarNewAlpha) 0f else seekBar.height.toFloat()),
                    ObjectAnimator.ofFloat(quickOptionListView, "translationY", seekBar.translationY, if (seekBarNewAlpha) 0f else seekBar.height.toFloat())
            )

            addListener(object : Animator.AnimatorListener {
                // Android calls onAnimationEnd after onAnimationCancel too. This flag stops a
                // cancelled animation from changing visibility after its replacement has started.
                var isCanceled = false

                override fun onAnimationStart(animation: Animator) {
                    seekBar.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (!isCanceled)
                        // Hides the slider fully only when it ended transparent, so it no longer
                        // takes touches.
                        seekBar.visibility = if (seekBar.alpha == 0f) View.INVISIBLE else View.VISIBLE
                }

                override fun onAnimationCancel(animation: Animator) {
                    isCanceled = true
                }

                override fun onAnimationRepeat(animation: Animator) {}
            })

            duration = 300
            start()
        }

    }

    /**
     * Does nothing before onAttached has built the option list.
     */
    open fun onConfigChange() {
        if (optionList == null) return
        refresh()
        updateSeekBarView()
    }

    /**
     * Pushes the current ink and tint colors into the swatch items, marks them dirty and redraws
     * them. Without a selected sticker it returns without touching anything.
     */
    open fun updateColor() {
        optionList?.also { options ->
            if (currentImageStickerSettings == null) return@also
            for (o in options) {
                if (o is StickerColorOption) {
                    when (o.id) {
                        OPTION_COLOR_COLORIZED -> {
                            o.color = inkColor
                            o.dirtyFlag = true
                            listAdapter.invalidateItem(o)
                        }
                        OPTION_COLOR_SOLID -> {
                            o.color = tintColor
                            o.dirtyFlag = true
                            listAdapter.invalidateItem(o)
                        }
                    }
                }
            }
        }
    }

    open fun saveHistoryOnTouchEnd(menuState: UiStateMenu) {
        // Compares the exact runtime class, so a subclass instance matches only its own panel
        // class.
        if (menuState.currentPanelData.panelClass == this.javaClass) {
            saveLocalState()
        }
    }

    open fun openColorTintSelect() {
        selectTintColor()
    }

    open fun openColorInkSelect() {
        selectInkColor()
    }

    open fun openStickerSelection() {
        menuState.openMainTool("imgly_tool_sticker_selection")
    }

    open fun selectTintColor() {
        menuState.openSubTool("imgly_tool_sticker_tint_color")
    }

    open fun selectInkColor() {
        menuState.openSubTool("imgly_tool_sticker_ink_color")
    }

    /**
     * saveLocalState runs even when no sticker is selected.
     */
    open fun flipSticker(vertical: Boolean) {
        currentImageStickerSettings?.apply {
            if (vertical)
                flipVertical()
            else
                flipHorizontal()
        }
        saveLocalState()
    }

    /**
     * Removes the layer and records it with saveEndState, not saveLocalState.
     */
    open fun deleteSticker() {
        currentImageStickerSettings?.also { imageSticker ->
            layerSettings.removeLayer(imageSticker)
            saveEndState()
        }
    }

    open fun toggleRemoveBackground() {
        currentImageStickerSettings?.also { imageSticker ->
            imageSticker.toggleRemoveBackground()
            saveLocalState()
        }
    }

    open fun bringStickerToFront() {
        currentImageStickerSettings?.also { imageSticker ->
            layerSettings.bringLayerToFront(imageSticker)
            saveLocalState()
        }
    }

    /**
     * Sets the sticker rotation to the negated image rotation. For example, an image rotation of
     * 90 gives a sticker rotation of -90. The save runs even without a sticker.
     */
    open fun straightenSticker() {
        currentImageStickerSettings?.also { imageSticker ->
            imageSticker.stickerRotation = -stateHandler.getSettingsModel(TransformSettings::class.java).rotation
        }
        saveLocalState()
    }

    open fun replaceCurrentSticker() {
        menuState.openSubTool("imgly_tool_sticker_selection")
    }

    /**
     * Selecting the mode that is already active turns it off: CONTRAST chosen twice gives NONE and
     * clears the list selection. Either way the slider view is updated.
     */
    private fun setSeekBarMode(newSeekBarMode: StickerOptionsSeekBarMode) {
        if (seekBarMode === newSeekBarMode) {
            seekBarMode = StickerOptionsSeekBarMode.NONE
            listAdapter.setSelection(null)
        } else {
            seekBarMode = newSeekBarMode
        }
        updateSeekBarView()
    }

    private fun getCurrentImageStickerSettings(): ImageStickerLayerSettings? {
        // Yields null when nothing is selected or when the selected layer is not an image sticker.
        return layerSettings.selected as? ImageStickerLayerSettings
    }

    @Deprecated("", ReplaceWith("null"))
    protected fun createOptionList(config: ImageStickerAsset): ArrayList<OptionItem>? {
        return null
    }


    companion object {
        const val OPTION_ADD = 0
        /**
         * The deprecated aliases share values 1 and 2 with the solid and colorized ids, so when
         * branches on either name match the same items.
         */
        @Deprecated("Please use OPTION_COLOR_SOLID instead", ReplaceWith("OPTION_COLOR_SOLID"))
        const val OPTION_COLOR_TINT = OPTION_COLOR_SOLID

        @Deprecated("Please use OPTION_COLOR_COLORIZED instead", ReplaceWith("OPTION_COLOR_COLORIZED"))
        const val OPTION_COLOR_INK = OPTION_COLOR_COLORIZED
        const val OPTION_COLOR_SOLID = 1
        const val OPTION_COLOR_COLORIZED = 2
        const val OPTION_FLIP_H = 3
        const val OPTION_FLIP_V = 4
        const val OPTION_STRAIGHTEN = 5
        const val OPTION_TO_FRONT = 6
        const val OPTION_DELETE = 7
        const val OPTION_REDO = 8
        const val OPTION_UNDO = 9
        const val OPTION_CONTRAST = 10
        const val OPTION_SATURATION = 11
        const val OPTION_BRIGHTNESS = 12
        const val OPTION_OPACITY = 13
        const val OPTION_REPLACE = 14
        const val OPTION_REMOVE_BG = 15
        const val OPTION_DURATION = 16

        /**
         * Tool id string for this panel. The other tool ids are passed directly to openMainTool
         * and openSubTool in this class.
         */
        const val TOOL_ID = "imgly_tool_sticker_options"
        private val LAYOUT = R.layout.imgly_panel_tool_sticker_options
    }
}
