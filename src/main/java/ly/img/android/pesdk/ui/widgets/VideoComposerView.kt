/*
 * Shows the composition's video clips as a horizontal list, lets the user reorder them by
 * dragging, opens the trim tool when a clip is tapped, and adds clips from a library panel or an
 * external picker. Attaching to the UI posts a setup step that wraps
 * videoCompositionSettings.videos in a DelegateWrapperList, so each row maps to a part as it is
 * shown, and then attaches the lazily built ItemTouchHelper. TouchCallback only animates rows
 * while a drag is in progress; the new order is written to the settings once, when the item is
 * dropped in clearView. Detaching destroys the helper and removes the click listener, so attach
 * and detach are expected to come in pairs.
 */
package ly.img.android.pesdk.ui.widgets

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.util.AttributeSet
import android.view.DragEvent
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import java.lang.reflect.InvocationTargetException
import java.util.ArrayList
import ly.img.android.PESDK
import ly.img.android.SourceType
import ly.img.android.pesdk.backend.model.CompositionPart
import ly.img.android.pesdk.backend.model.DelegateWrapperList
import ly.img.android.pesdk.backend.model.VideoPart
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.stateHandlerResolve
import ly.img.android.pesdk.ui.activity.ImgLyContext
import ly.img.android.pesdk.ui.adapter.DataSourceInterface
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.AbstractItem
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder
import ly.img.android.pesdk.utils.DownloadUtils
import ly.img.android.pesdk.utils.SingletonReference
import ly.img.android.pesdk.utils.ThreadUtils

open class VideoComposerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalListView(context, attrs, defStyleAttr) {

    /**
     * These state objects are resolved through stateHandlerResolve, so they are read from the
     * state handler this view is attached to.
     */
    private val uiConfig: UiConfigComposition by stateHandlerResolve()
    private val menuState: UiStateMenu by stateHandlerResolve()
    private val videoState: VideoState by stateHandlerResolve()
    internal val videoCompositionSettings: VideoCompositionSettings by stateHandlerResolve()

    /**
     * Replaced with a fresh adapter on every setListAdapter call; other code must read it again
     * rather than keep the old instance.
     */
    internal var listAdapter = DataSourceListAdapter()
        private set

    /**
     * The helper is only built when value is first read, and building it also attaches it to this
     * view; onDetachedFromUI destroys it and detaches it from the view.
     */
    private val itemTouchHelper = SingletonReference {
        val itemTouchHelper = ItemTouchHelper(TouchCallback())
        itemTouchHelper.attachToRecyclerView(this@VideoComposerView)
        itemTouchHelper
    }

    override fun onAttachedToUI(stateHandler: StateHandler?) {
        super.onAttachedToUI(stateHandler)
        // The flag is read once, when the view attaches; stateHandler!! throws if the view is
        // attached without a handler.
        val allowAddVideoClips = stateHandler!!.get(UiConfigComposition::class).allowAddVideoClips
        // Posting defers the adapter and helper setup to a later turn of the main loop, after
        // onAttachedToUI has returned.
        post {
            // With 3 videos and adding allowed, the list has 4 rows and the code treats row 3, the
            // last one, as the add tile; without adding it has 3 rows.
            setListAdapter(
                DelegateWrapperList(
                    videoCompositionSettings.videos,
                    if (allowAddVideoClips) ({ VideoAddItem() }) else null,
                    if (allowAddVideoClips) 1 else 0,
                    { VideoItem(it) }
                )
            )
            itemTouchHelper.value.attachToRecyclerView(this)
            itemAnimator = DefaultItemAnimator()
        }
    }

    /**
     * A new adapter is built each time, so the click listener is registered again on it.
     */
    private fun setListAdapter(data: List<DataSourceInterface>) {
        listAdapter = DataSourceListAdapter()
        listAdapter.setData(data)
        adapter = listAdapter
        // Tapping the add tile starts addVideoAction; tapping a clip selects its part in
        // VideoState and opens the trim sub tool by its id.
        listAdapter.setOnItemClickListener { dsi ->
            if (dsi is VideoAddItem) {
                addVideoAction()
            } else if (dsi is VideoItem) {
                videoState.selectedPart = dsi.video
                menuState.openSubTool("imgly_tool_composition_trim")
            }
        }
    }

    fun tryToOpenLibrary(): Boolean {
        // The library panel is looked up by name, so it is only used when its module is present
        return try {
            // The context must be an ImgLyContext; the method is invoked with a null receiver, so
            // it has to be static, and its Boolean result is returned as is.
            val handler = (context as ImgLyContext).stateHandler
            val clazz = Class.forName("ly.img.android.pesdk.ui.panels.VideoLibraryToolPanel")
            val method = clazz.getDeclaredMethod("openIfEnabled", StateHandler::class.java)
            method.invoke(null, handler) as Boolean
        } catch (ignore: NoClassDefFoundError) {
            false
        } catch (ignore: ClassNotFoundException) {
            false
        } catch (ignore: NoSuchMethodException) {
            false
        } catch (ignore: IllegalAccessException) {
            false
        } catch (ignore: InvocationTargetException) {
            false
        }
    }

    /**
     * The library panel takes priority; the picker intent from the UI config is only launched when
     * the panel does not open.
     */
    protected fun addVideoAction() {
        if (tryToOpenLibrary()) {
            return
        }
        val activity = (context as ImgLyContext).activity
        val i = Intent(uiConfig.addVideoIntent)
        // Lets the receiving side read the content URIs passed in the intent.
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            // The result is only handled when it is RESULT_OK and carries data; a cancelled pick
            // adds nothing.
            activity.getActivityResult(i) { resultCode, data ->
                if (data != null && resultCode == Activity.RESULT_OK) {
                    val videoParts = ArrayList<VideoPart>()
                    val clipData = data.clipData
                    // For a multi-pick, each URI is downloaded if needed and kept only when it is
                    // detected as VIDEO; other items are dropped without a message.
                    if (clipData != null) {
                        for (i in 0 until clipData.itemCount) {
                            val uri = clipData.getItemAt(i).uri
                            val downloaded = uri?.let { DownloadUtils.downloadIfNeeded(stateHandler, it) }
                            if (downloaded != null) {
                                if (SourceType.detectTypeSafe(downloaded) == SourceType.VIDEO) {
                                    videoParts.add(VideoPart(downloaded))
                                }
                            }
                        }
                    } else {
                        // For a single pick, a missing URI, a failed download or a non-video
                        // source shows a toast instead.
                        val uri = data.data
                        val downloaded = uri?.let { DownloadUtils.downloadIfNeeded(stateHandler, it) }
                        if (downloaded != null && SourceType.detectTypeSafe(downloaded) == SourceType.VIDEO) {
                            videoParts.add(VideoPart(downloaded))
                        } else {
                            // The toast is shown on the main thread, because this callback does
                            // not run there for certain.
                            ThreadUtils.runOnMainThread {
                                Toast.makeText(
                                    PESDK.getAppContext(), ly.img.android.R.string.imgly_unknown_source_from_gallery,
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    }

                    // The insertion runs synchronised with the main thread, since it changes the
                    // list the adapter shows.
                    ThreadUtils.syncWithMainThread {
                        // Parts are only inserted when the composition already has parts; with an
                        // empty composition the picked clips are not added.
                        if (videoCompositionSettings.isEmpty.not()) {
                            @Suppress("UNCHECKED_CAST")
                            val position = (listAdapter.data as List<Any>).size - 1
                            videoCompositionSettings.videos.addAll(position, videoParts)
                        }
                    }
                }
            }
        } catch (nfe: ActivityNotFoundException) {
            // Raised when no activity can handle the picker intent.
            Toast.makeText(
                PESDK.getAppContext(), ly.img.android.R.string.imgly_no_gallery_found,
                Toast.LENGTH_LONG
            ).show()
        }
    }

    override fun onDetachedFromUI(stateHandler: StateHandler?) {
        super.onDetachedFromUI(stateHandler)
        // Detaching the helper stops it from handling touches on this view after it leaves the UI.
        itemTouchHelper.destroy { it.attachToRecyclerView(null) }
        listAdapter.setOnItemClickListener(null)
    }

    override fun onDragEvent(event: DragEvent): Boolean {
        return super.onDragEvent(event)
    }

    /**
     * Dragging is allowed in all horizontal directions; the swipe directions are 0, so swiping is
     * turned off and onSwiped does nothing.
     */
    inner class TouchCallback : ItemTouchHelper.SimpleCallback(
        ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT or
                ItemTouchHelper.START or ItemTouchHelper.END, 0
    ) {

        /**
         * Set to the last row the dragged item moved over; clearView treats null as a drag in
         * which no move happened.
         */
        private var latestTarget: RecyclerView.ViewHolder? = null

        /**
         * Clearing the target means a drag that makes no move is skipped on drop.
         */
        fun startDrag(viewHolder: RecyclerView.ViewHolder) {
            latestTarget = null
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // ignore
        }

        override fun onMove(
            recyclerView: RecyclerView,
            source: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            // Only the adapter rows are moved here; the composition is not changed until
            // clearView.
            val fromPosition = source.adapterPosition
            val toPosition = target.adapterPosition

            // Neither position may be the last row; with 4 rows, positions 0 to 2 may move and
            // position 3, the add tile, is rejected.
            if (fromPosition <= listAdapter.itemCount - 2 && toPosition <= listAdapter.itemCount - 2) {
                val vhSource = unwrapViewHolder(source) as? VideoItemViewHolder
                val vhTarget = unwrapViewHolder(target) as? VideoItemViewHolder
                if (vhSource != null && vhTarget != null) {
                    latestTarget = target
                    listAdapter.notifyItemMoved(fromPosition, toPosition)
                    return true
                }
            }
            // A rejected move also cancels the pending long press on this view.
            cancelLongPress()
            return false
        }

        /**
         * Runs when the drag ends; the dragged holder's final adapter position is the part's new
         * index.
         */
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            val target = this.latestTarget
            if (target == null) {
                // skip this interaction
                return
            }
            // For example, dragging the first of three clips to the third slot gives index 2, so
            // the part is moved to index 2.
            val index: Int = viewHolder.adapterPosition

            // do not allow to swap last item
            if (index > listAdapter.itemCount - 2) {
                // skip drop action
                latestTarget = null
                return
            }

            // The add tile uses VideoItemViewHolder too, but its data is null, so the null check
            // on video below skips it.
            val vhSource = unwrapViewHolder(viewHolder) as? VideoItemViewHolder
            val vhTarget = unwrapViewHolder(target) as? VideoItemViewHolder
            if (vhSource != null && vhTarget != null) {

                videoCompositionSettings.withPartList {
                    val video = (vhSource.data)?.video
                    if (video != null) {
                        // The whole list is rebound afterwards, since the wrapper list now maps
                        // every row to a new part order.
                        videoCompositionSettings.moveCompositionParts(video, index)
                        listAdapter.notifyDataSetChanged()
                    }
                }
            }

            latestTarget = null
        }

        override fun getDragDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            // Returning 0 means the last row can never be picked up for a drag.
            if (viewHolder.adapterPosition > listAdapter.itemCount - 2) {
                return 0
            }
            return super.getDragDirs(recyclerView, viewHolder)
        }

        override fun interpolateOutOfBoundsScroll(
            recyclerView: RecyclerView,
            viewSize: Int, viewSizeOutOfBounds: Int,
            totalSize: Int, msSinceStartScroll: Long
        ): Int {
            // Auto-scroll speed depends only on the overflow, not on elapsed time: an item 200 px
            // past the edge scrolls 20 px per step.
            return viewSizeOutOfBounds / 10
        }
    }

    /**
     * The add tile is not selectable; every VideoAddItem equals every other and all hash to 0, so
     * the adapter sees them as one item.
     */
    class VideoAddItem : AbstractItem("Video1") {
        override fun getLayout(): Int {
            return ly.img.android.pesdk.ui.video_composition.R.layout.imgly_list_item_video_add
        }

        override fun getViewHolderClass(): Class<VideoItemViewHolder> {
            return VideoItemViewHolder::class.java
        }

        override fun isSelectable(): Boolean {
            return false
        }

        override fun equals(other: Any?): Boolean {
            return this::class == other?.let { it::class }
        }

        override fun hashCode(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<VideoAddItem> = object : Parcelable.Creator<VideoAddItem> {
                // The parcel is not read; a new tile is returned because the tile holds no state.
                override fun createFromParcel(source: android.os.Parcel): VideoAddItem {
                    return VideoAddItem()
                }

                override fun newArray(size: Int): Array<VideoAddItem?>? {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * A list row for one composition part, shown with a thumbnail from the part's video source.
     */
    class VideoItem(val video: CompositionPart) : AbstractItem(
        null, video.videoSource.getThumbnailImageSource()
    ) {
        override fun getLayout(): Int {
            return ly.img.android.pesdk.ui.video_composition.R.layout.imgly_list_item_video_thump
        }

        override fun getViewHolderClass(): Class<VideoItemViewHolder> {
            return VideoItemViewHolder::class.java
        }

        override fun equals(other: Any?): Boolean {
            // Equality is by identity, so two items wrapping the same part are still different
            // items.
            return this === other
        }

        override fun hashCode(): Int {
            return super.hashCode()
        }

        override fun toString(): String {
            return name ?: "unknown"
        }

        override fun isSelectable(): Boolean {
            return true
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<VideoItem> = object : Parcelable.Creator<VideoItem> {
                override fun createFromParcel(source: android.os.Parcel): VideoItem {
                    throw NotImplementedError()
                }

                override fun newArray(size: Int): Array<VideoItem?>? {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * The holder keeps its item only when it is a VideoItem, so the drag code can reach the bound
     * part; for any other item data is null.
     */
    class VideoItemViewHolder(v: View) : DefaultViewHolder(v) {
        var data: VideoItem? = null

        override fun bindData(data: AbstractItem?) {
            super.bindData(data)
            this.data = if (data is VideoItem) data else null
        }
    }

}
