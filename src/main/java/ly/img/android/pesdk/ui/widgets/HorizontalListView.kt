/*
 * A horizontally scrolling RecyclerView that scales down horizontal flings, uses fixed-duration
 * smooth scrolls that can center the target, and can bring an entity from a DataSourceListAdapter
 * into view. At construction it installs its own inner LinearLayoutManager. If nothing has been
 * laid out yet, scrollItemToVisibleArea registers that manager's onComplete hook and retries after
 * the next layout pass. Touches are rejected when more than one pointer is down or when their time
 * matches the shared ignoredEvent. On Android Q and later, each layout excludes the left and right
 * gesture-inset strips from system gestures.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import ly.img.android.pesdk.backend.views.abstracts.ImgLyUiRecyclerView
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.adapter.DataSourceInterface
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.adapter.EmptyAdapter
import ly.img.android.pesdk.ui.animators.LeftToRightAnimator

/**
 * A RecyclerView for horizontal item lists.
 *
 * * It has a LinearLayoutManager with horizontal orientation
 * * It override behave of [fling]
 * * It override behave of [smoothScrollToPosition] and now could scroll a element to the center
 */
open class HorizontalListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ImgLyUiRecyclerView(context, attrs, defStyle) {

    /**
     * Two rects, one for the left strip and one for the right, are reused and rewritten on every
     * layout instead of being allocated each time.
     */
    private val exclusionRects: List<Rect> = listOf(Rect(), Rect())

    /**
     * calculate the time of the smooth scroll to a element
     */
    private open class SmoothScroller(context: Context) : LinearSmoothScroller(context) {
        // Returns 5 ms for a distance below 1 px and 60 ms for any other distance, so scroll time
        // does not grow with distance.
        override fun calculateTimeForScrolling(dx: Int) = if (dx < 1) 5 else 60
    }

    /**
     * calculate the time of the smooth scroll to a element and put it to the center
     */
    private class CenterSmoothScroller(context: Context) : SmoothScroller(context) {
        override fun calculateDtToFit(
            viewStart: Int,
            viewEnd: Int,
            boxStart: Int,
            boxEnd: Int,
            snapPreference: Int
        ): Int {
            // Returns the distance from the view's center to the box's center, ignoring
            // snapPreference. For example, a box of 0..1000 (center 500) and a view of 700..800
            // (center 750) give -250, which moves the view 250 px toward the start.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2)
        }
    }

    /**
     * Read by fling to scale horizontal velocity, so 0.5 turns 4000 px/s into 2000 px/s.
     */
    protected var velocityMultiplier = 0.5

    /**
     * Delegates to the adapter only when it is a DataSourceListAdapter; otherwise returns the
     * holder unchanged.
     */
    open fun unwrapViewHolder(viewHolder: RecyclerView.ViewHolder?): RecyclerView.ViewHolder? {
        return if (this.adapter is DataSourceListAdapter<*, *>) {
            (this.adapter as DataSourceListAdapter<*, *>).unwrapViewHolder(viewHolder)
        } else viewHolder
    }

    /**
     * Final, so no subclass override runs when init assigns linearLayoutManager through this
     * setter.
     */
    final override fun setLayoutManager(layout: LayoutManager?) {
        super.setLayoutManager(layout)
    }

    /**
     * Enables or disables the animation of this list.
     */
    fun setAnimated(animated: Boolean) {
        // true installs the left-to-right item animator; false clears the animator so item changes
        // appear without animation.
        if (animated) {
            setFolderAnimator()
        }
        else {
            setItemAnimator(null)
        }
    }

    fun setFolderAnimator() {
        // Change animations take 0 ms, so they apply at once, while adds, moves and removes each
        // take 300 ms.
        setItemAnimator(LeftToRightAnimator().apply {
            addDuration = 300
            changeDuration = 0
            moveDuration = 300
            removeDuration = 300
        })
    }

    /**
     * Declared above the init block, so it is already built when init assigns it as the layout
     * manager.
     */
    val linearLayoutManager: LinearLayoutManager = LinearLayoutManager(getContext()).apply {
        orientation = RecyclerView.HORIZONTAL
        isItemPrefetchEnabled = true
        initialPrefetchItemCount = 0
    }

    init {
        // Starts with an EmptyAdapter until setAdapter supplies a real one.
        super.setAdapter(EmptyAdapter())

        var animated = false
        attrs?.let { attributeSet ->
            context.theme.obtainStyledAttributes(attributeSet, R.styleable.HorizontalListView, defStyle, 0).apply {
                // Defaults to false when the attribute is absent or attrs is null.
                animated = getBoolean(R.styleable.HorizontalListView_animateItems, animated)
                recycle()
            }
        }
        layoutManager = linearLayoutManager
        setAnimated(animated)
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        // A touch reaches RecyclerView only if its eventTime differs from ignoredEvent and exactly
        // one pointer is down.
        return ignoredEvent != e.eventTime
                && e.pointerCount == 1
                && super.onTouchEvent(e)
    }

    override fun onDetachedFromWindow() {
        // Drops the current adapter before detaching; after reattaching, the list stays empty
        // until setAdapter is called again.
        super.setAdapter(EmptyAdapter())
        super.onDetachedFromWindow()
    }

    @Deprecated("Use HorizontalListView only with DataSourceListAdapter.")
    override fun setAdapter(adapter: Adapter<*>?) {
        super.setAdapter(adapter)
    }

    /**
     * Sets the adapter to provide the items in this list.
     */
    open fun setAdapter(adapter: DataSourceListAdapter<*, *>?) {
        super.setAdapter(adapter)
    }

    override fun smoothScrollToPosition(position: Int) {
        smoothScrollToPosition(position, false)
    }

    open fun smoothScrollToPosition(position: Int, toMiddle: Boolean){
        val smoothScroller = if (toMiddle) CenterSmoothScroller(context) else SmoothScroller(context)

        smoothScroller.targetPosition = position
        layoutManager?.startSmoothScroll(smoothScroller)
    }

    @JvmOverloads
    open fun scrollItemToVisibleArea(entity: DataSourceInterface, toMiddle: Boolean = false, smoothScroll: Boolean = true) {
        (this.adapter as? DataSourceListAdapter<*, *>)?.run {
            // -1 means no item has been laid out yet, so positions are not usable and the call is
            // deferred.
            if (linearLayoutManager.findLastVisibleItemPosition() >= 0) {
                var pos = this.getPosition(entity)
                if (toMiddle) {
                    smoothScrollToPosition(pos, true)
                } else if (smoothScroll && this@HorizontalListView.childCount > 0) {
                    // Targets the item after the entity, clamped to the last index, so the
                    // entity's right neighbour also comes into view. For example, entity 3 of 10
                    // items targets 4, and entity 9 stays at 9.
                    smoothScrollToPosition(Math.min(pos + 1, this.itemCount - 1))
                } else {
                    pos = Math.min(pos + 1, this.itemCount - 1)
                    val firstVisiblePos = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
                    val lastVisiblePos = linearLayoutManager.findLastCompletelyVisibleItemPosition()
                    // Jumps only when the target is not already fully visible, placing it at the
                    // start edge with offset 0.
                    if (pos in firstVisiblePos..lastVisiblePos) {
                        // do nothing
                    } else {
                        linearLayoutManager.scrollToPositionWithOffset(pos, 0)
                    }
                }
            } else {
                // Re-runs this method after the next completed layout, then clears itself so the
                // retry happens once.
                linearLayoutManager.onComplete = object : OnComplete {
                    override fun onLayoutCompleted(state: State?) {
                        scrollItemToVisibleArea(entity, toMiddle, smoothScroll)
                        linearLayoutManager.onComplete = null
                    }
                }
            }
        }
    }

    open fun scrollItemToPositionWithOffset(entity: DataSourceInterface, offset: Int) {
        (this.adapter as? DataSourceListAdapter<*, *>)?.run {
            val pos = this.getPosition(entity)
            // The offset is measured in pixels from the list's start edge.
            linearLayoutManager.scrollToPositionWithOffset(pos, offset)
        }
    }

    override fun fling(velocityX: Int, velocityY: Int): Boolean {
        // Only horizontal velocity is scaled; vertical velocity passes through unchanged.
        return super.fling((velocityMultiplier * velocityX).toInt(), velocityY)
    }

    override fun onLayout(changedCanvas: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changedCanvas, left, top, right, bottom)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val insets = rootView.rootWindowInsets.systemGestureInsets

            // Exclude the left and right gesture areas from system gestures
            exclusionRects[0].set(0, 0, insets.left, height)
            // For example, with a width of 1080 and a right inset of 48, the right strip spans
            // 1032..1080.
            exclusionRects[1].set(width - insets.right, 0, width,  height)
            systemGestureExclusionRects = exclusionRects
        }
    }

    inner class LinearLayoutManager : androidx.recyclerview.widget.LinearLayoutManager {
        var onComplete: OnComplete? = null

        constructor(context: Context?) : super(context)
        constructor(context: Context?, orientation: Int, reverseLayout: Boolean)
                : super(context, orientation, reverseLayout)

        constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int,
                    defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

        override fun onLayoutCompleted(state: State) {
            super.onLayoutCompleted(state)
            // Runs after super finishes, so positions are valid when the listener reacts.
            onComplete?.onLayoutCompleted(state)
        }
    }

    interface OnComplete {
        fun onLayoutCompleted(state: State?)
    }

    /**
     * Shared by every instance. The default of -1 never equals a real eventTime, because
     * uptime-based event times are not negative.
     */
    companion object {
        /**
         * A timestamp of an event which should be ignored by [HorizontalListView.onTouchEvent].
         */
        @JvmField
        var ignoredEvent: Long = -1
    }
}
