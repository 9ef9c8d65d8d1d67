/*
 * Shows a tool panel that lists video clip categories and adds library clips or videos picked from
 * the device to the video composition. onAttached binds the category adapter to the configured
 * clip lists, then replays a click on the stored or first category so the clip grid is filled.
 * Every item click goes through onItemClick, which swaps the grid data, builds a VideoPart on a
 * worker thread, or opens the external picker through addVideoAction. Both clip paths end in
 * VideoCompositionSettings.addVideos on the main thread. preAttach must run before onAttached and
 * the animators, because they use the views it looks up.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import ly.img.android.Feature
import ly.img.android.PESDK
import ly.img.android.SourceType
import ly.img.android.pesdk.backend.model.VideoPart
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.ImgLyContext
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiConfigVideoLibrary
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.model.state.UiStateVideoLibrary
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.VideoClipAddItem
import ly.img.android.pesdk.ui.panels.item.VideoClipCategoryItem
import ly.img.android.pesdk.ui.panels.item.VideoClipItem
import ly.img.android.pesdk.ui.video_library.R
import ly.img.android.pesdk.ui.widgets.DraggableExpandView
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.DownloadUtils
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * This is a panel implementation that shows the video clip categories of the library
 * and lets the user pick a clip or add videos from the device to the composition.
 */
class VideoLibraryToolPanel(stateHandler: StateHandler) :
    AbstractToolPanel(stateHandler),
    DataSourceListAdapter.OnItemClickListener<AbstractIdItem>,
    DataSourceArrayList.Callback {
    /**
     * Returns the layout resource used to create the tool panel view
     *
     * @return The id of the panel view layout
     */
    override fun getLayoutResource() = LAYOUT

    /**
     * Provides videoClipLists, the category data source that this panel both displays and watches
     * through the DataSourceArrayList.Callback methods below.
     */
    private val uiConfig = stateHandler[UiConfigVideoLibrary::class]
    /**
     * Only used for addVideoIntent, the intent that opens the external video picker.
     */
    private val compositionUiConfig = stateHandler[UiConfigComposition::class]
    /**
     * Both adapters are created in onAttached, so the list callbacks and animators that use them
     * must not run before attachment.
     */
    private lateinit var categoryListAdapter: DataSourceListAdapter
    private lateinit var videoListAdapter: DataSourceListAdapter

    private val menuState = stateHandler[UiStateMenu::class]
    private lateinit var categoryListView: RecyclerView
    private lateinit var videoListView: RecyclerView
    /**
     * Nullable because the layout may lack R.id.expandView; in that case the show animator
     * animates videoListView instead.
     */
    private var expandView: DraggableExpandView? = null

    internal val videoComposition = stateHandler[VideoCompositionSettings::class]
    /**
     * Holds selectedCategory as an adapter position in shared state, so onAttached can restore the
     * previous selection when the panel is shown again.
     */
    private val uiStateVideoLibrary = stateHandler[UiStateVideoLibrary::class]

    override fun feature() = Feature.VIDEO_LIBRARY

    override fun getHistorySettings() = arrayOf<Class<out Settings<*>>>()

    override fun isCancelable() = false

    /**
     * The views looked up here back the lateinit fields read by onAttached, onItemClick and both
     * animators.
     */
    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)
        expandView = view.findViewById(R.id.expandView)
        videoListView = view.findViewById(R.id.grid)
        categoryListView = view.findViewById(ly.img.android.pesdk.ui.R.id.optionList)
    }

    override fun onDetached() {
        // Unregistering stops removal callbacks from posting work against views of a detached
        // panel.
        uiConfig.videoClipLists.removeCallback(this)
    }

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        // Registered before the adapters are built, so removals of the selected category re-select
        // an item from then on.
        uiConfig.videoClipLists.addCallback(this)

        categoryListAdapter = DataSourceListAdapter().apply {
            data = uiConfig.videoClipLists
            setOnItemClickListener(this@VideoLibraryToolPanel)
        }

        categoryListView.adapter = categoryListAdapter
        videoListAdapter = DataSourceListAdapter().apply {
            setOnItemClickListener(this@VideoLibraryToolPanel)
        }
        videoListView.adapter = videoListAdapter

        (categoryListAdapter.data.getOrNull(uiStateVideoLibrary.selectedCategory)
            ?: categoryListAdapter.data.firstOrNull { it is VideoClipCategoryItem })?.let {
            // getOrNull returns null when the stored position is out of range (for example
            // selectedCategory 5 with 3 lists), so the first VideoClipCategoryItem is used
            // instead; if there is none, nothing is selected and the grid stays empty.
            categoryListAdapter.dispatchOnItemClick(it)
            categoryListAdapter.setSelection(it)
        }
    }

    protected fun addVideoAction() {
        val context = toolView.context
        // Assumes the view context implements ImgLyContext; any other context makes this cast
        // throw.
        val activity = (context as ImgLyContext).activity

        val intent = Intent(compositionUiConfig.addVideoIntent)
        // Lets the editor read the content URIs the picker returns.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            activity.getActivityResult(intent) { resultCode, data ->
                //Note: it is executed Asynchronous witch means not inside the main/UI Thread
                if (data != null && resultCode == Activity.RESULT_OK) {
                    // Collects only entries whose detected type is VIDEO; other picked files are
                    // left out.
                    var parts = ArrayList<VideoPart>()
                    val clipData = data.clipData


                    if (clipData != null) {
                        // Multi-select result: each URI goes through downloadIfNeeded, and a null
                        // result or a non-video type skips that item without any message.
                        for (i in 0 until clipData.itemCount) {
                            clipData.getItemAt(i).uri?.let {
                                DownloadUtils.downloadIfNeeded(stateHandler, it)
                            }?.let {
                                if (SourceType.detectTypeSafe(it) == SourceType.VIDEO) {
                                    parts.add(VideoPart(it))
                                }
                            }
                        }
                    } else {
                        // Single-result path, used when the picker returns no clip data.
                        val uri = data.data?.let {
                            DownloadUtils.downloadIfNeeded(stateHandler, it)
                        }
                        if (uri != null && SourceType.detectTypeSafe(uri) == SourceType.VIDEO) {
                            parts.add(VideoPart(uri))
                        } else {
                            // The toast is posted to the main thread because this callback runs
                            // off it.
                            ThreadUtils.runOnMainThread {
                                Toast.makeText(
                                    PESDK.getAppContext(),
                                    ly.img.android.R.string.imgly_unknown_source_from_gallery,
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    }

                    // Runs after either branch with whatever parts were collected, on the main
                    // thread where the composition is changed.
                    ThreadUtils.runOnMainThread {
                        videoComposition.addVideos(parts)
                    }
                }
            }


        } catch (e: ActivityNotFoundException) {
            // Thrown when no activity can handle the picker intent; the user gets a toast instead
            // of a crash.
            Toast.makeText(PESDK.getAppContext(), ly.img.android.R.string.imgly_no_gallery_found, Toast.LENGTH_LONG).show()
        }

    }

    override fun createShowAnimator(panelView: View): Animator {
        return AnimatorSet().also { set ->
            val expandView = this.expandView ?: this.videoListView
            // Each list slides up into place while fading in: the category list starts one full
            // height below, the expand view half its height (a 400 px view starts 200 px lower).
            // Both run together for 300 ms.
            set.playTogether(
                ObjectAnimator.ofFloat(categoryListView, "alpha", 0.0f, 1.0f),
                ObjectAnimator.ofFloat(categoryListView, "translationY", categoryListView.height.toFloat(), 0.0f),
                ObjectAnimator.ofFloat(expandView, "alpha", 0.0f, 1.0f),
                ObjectAnimator.ofFloat(expandView, "translationY", expandView.height / 2f, 0.0f)
            )
            set.addListener(SetHardwareAnimatedViews(categoryListView, expandView))
            set.duration = 300
        }
    }

    override fun createExitAnimator(panelView: View): Animator {
        return AnimatorSet().also { set ->
            set.playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 1.0f, 0.0f),
                ObjectAnimator.ofFloat(panelView, "translationY", 0.0f, videoListView.height.toFloat())
            )
            set.addListener(SetHardwareAnimatedViews(panelView))
            set.duration = 300
        }
    }

    /**
     * Close this panel.
     */
    fun close() {
        // Closing is reported as an accept, in line with isCancelable returning false.
        menuState.notifyAcceptClicked()
    }

    /**
     * @inheritDoc
     */
    override fun onItemClick(entity: AbstractIdItem) {
        if (entity is VideoClipCategoryItem) {
            // Stores the position so restore on attach and the removal callbacks can find the
            // selected category.
            uiStateVideoLibrary.selectedCategory = categoryListAdapter.getPosition(entity)
            // Scrolls to the top first so a new category starts at its first clip, not at the old
            // scroll offset.
            videoListView.scrollToPosition(0)
            videoListAdapter.setData(entity.videoClipList)
            // open is posted so that it runs from the view's queue after the grid has received its
            // new data.
            expandView?.let { view ->
                view.post { expandView?.open() }
            }
        } else if (entity is VideoClipItem) {
            // Creates the VideoPart on a sequenced worker thread, then hands it to the main
            // thread.
            object : ThreadUtils.SequencedThreadRunnable("LoadVideoClip${System.identityHashCode(null)}") {
                override fun run() {
                    // Prepare the clip off the UI thread, then add it on the main thread.
                    val part = VideoPart(entity.videoClip.videoSource)
                    ThreadUtils.runOnMainThread {
                        this@VideoLibraryToolPanel.videoComposition.addVideos(listOf(part))
                        // A single tap on a library clip adds that one clip and leaves the panel.
                        this@VideoLibraryToolPanel.close()
                    }
                }
            }.invoke()
        } else if (entity is VideoClipAddItem) {
            // The add item opens the external picker; its result arrives asynchronously.
            addVideoAction()
        }
    }

    /**
     * Additions and changes never affect the selected category, so these hooks stay empty.
     */
    override fun listItemAdded(data: MutableList<*>, index: Int) {

    }

    override fun listItemsAdded(data: MutableList<*>, from: Int, to: Int) {
    }

    override fun listItemRemoved(data: MutableList<*>, index: Int) {
        // Posted with a 100 ms delay on the grid's queue so the adapter handles the removal first;
        // the click is then replayed at the same position, which now holds the next category
        // (selected 2, item 2 removed, former item 3 becomes selected).
        videoListView.postDelayed({
            if (uiStateVideoLibrary.selectedCategory == index) {
                categoryListAdapter.dispatchOnItemClick(index)
                categoryListAdapter.setSelection(index)
            }
        }, 100)
    }

    override fun listItemsRemoved(data: MutableList<*>, from: Int, to: Int) {
        // from is inclusive and to exclusive here: with from 1 and to 3, a selection of 2 is
        // replayed, a selection of 3 is not.
        videoListView.postDelayed({
            val category = uiStateVideoLibrary.selectedCategory
            if (from <= category && category < to) {
                categoryListAdapter.dispatchOnItemClick(uiStateVideoLibrary.selectedCategory)
                categoryListAdapter.setSelection(uiStateVideoLibrary.selectedCategory)
            }
        }, 100)
    }

    override fun listItemChanged(data: MutableList<*>, index: Int) {

    }

    /**
     * Selection is fixed only after removal, so the before-removal hooks stay empty.
     */
    override fun beforeListItemRemoved(data: MutableList<*>, index: Int) {

    }

    override fun beforeListItemsRemoved(data: MutableList<*>, from: Int, to: Int) {

    }

    /**
     * A full invalidation does not re-dispatch the selection.
     */
    override fun listInvalid(data: MutableList<*>) {
    }


    /**
     * TOOL_ID is the key passed to openSubTool by openIfEnabled.
     */
    companion object {
        /**
         * The ID of this tool.
         */
        const val TOOL_ID = "imgly_tool_video_library"

        /**
         * The resource id of the panel layout
         */
        @LayoutRes
        private val LAYOUT = R.layout.imgly_panel_tool_video_library

        /**
         * If the video library is enabled and contains any video clip lists this helper method
         * opens the video library tool of the PhotoEditor SDK.
         *
         * @param stateHandler The StateHandler containing the state of the PhotoEditor SDK
         * @return true if the tool has been opened
         * @see [StateHandler.hasFeature]
         */
        @JvmStatic
        fun openIfEnabled(stateHandler: StateHandler): Boolean {
            // The tool opens only when the feature is enabled and at least one clip list is
            // configured; otherwise false is returned and nothing is opened.
            if (stateHandler.hasFeature(Feature.VIDEO_LIBRARY)) {
                // Skip this tool if there are no video clip lists.
                if (stateHandler[UiConfigVideoLibrary::class].videoClipLists.size > 0) {
                    stateHandler[UiStateMenu::class].openSubTool(TOOL_ID)
                    return true
                }
            }

            return false
        }
    }
}
