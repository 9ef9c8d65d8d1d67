/*
 * Draws a horizontal video timeline of thumbnail tiles with a selectable trim range, two range
 * handles and a playhead, and turns touch drags into changes of trim start, trim end, playhead
 * time, or a shift of the whole range. Times in nanoseconds flow between the shared state objects
 * (trim settings, video state, composition) or a selected composition part and screen x positions
 * through convertPosToTime and convertTimeToScreenPos. Both conversions depend on timeViewZoom and
 * timeViewOffset, which updateFocus sets or animates so the trimmed range fills the width. While a
 * drag lasts, startHandleUpdateLoop reposts itself every frame to auto-extend the range near the
 * edges, update the tooltip and flag limit hits. Thumbnails are requested asynchronously from a
 * VideoThumbnailGenerator held between attach and detach, cached per video source under a
 * read-write lock, and requests that a draw pass did not ask for are closed.
 */
package ly.img.android.pesdk.ui.widgets

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import java.io.Closeable
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.withLock
import kotlin.concurrent.write
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.decoder.video.VideoThumbnailGenerator
import ly.img.android.pesdk.backend.model.CompositionPart
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RectRecycler
import ly.img.android.pesdk.backend.model.chunk.RecyclerMark
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.stateHandlerResolve
import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUIView
import ly.img.android.pesdk.kotlin_extension.ThemeReader
import ly.img.android.pesdk.kotlin_extension.butMax
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.kotlin_extension.upscaleToLog2
import ly.img.android.pesdk.ui.video_trim.R
import ly.img.android.pesdk.utils.BitmapFactoryUtils
import ly.img.android.pesdk.utils.DoubleEvaluator
import ly.img.android.pesdk.utils.ForgettableTreeMap
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.ResourceUtils
import ly.img.android.pesdk.utils.TimeUtils
import ly.img.android.pesdk.utils.TransformedMotionEvent
import ly.img.android.pesdk.utils.clamp
import ly.img.android.pesdk.utils.convert

/**
 * Trim slider that shows thumbnails of the video and lets the user select the trimmed range.
 * <b>Note:</b>But it is allowed to use this view standalone or integrated
 */
@Suppress("unused")
open class TrimSlider @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ImgLyUIView(context, attrs, defStyleAttr, defStyleRes) {
    companion object {
        // XML Attributes
        const val HALF_SECOND_IN_NANOSECONDS = 500_000_000L
        const val ONE_SECOND_IN_NANOSECONDS = 1_000_000_000L
        @JvmField var DISPLAY_FRAME_INSTEAD_OF_FRACTION_OF_SECOND = false as Boolean
        @JvmField var SHOW_TIME_IN_MAX_LABEL = false as Boolean
        @JvmField var SHOW_TIME_IN_MIN_LABEL = false as Boolean
        /**
         * Width over height of one thumbnail tile; draw divides the timeline width by height times
         * this value to get how many tiles fit, so 30/88 on an 88 px tall bar gives tiles 30 px
         * wide.
         */
        @JvmField var TARGET_FRAME_IMAGE_ASPECT = 30F / 88F as Float
        /**
         * Alpha kept for thumbnails outside the selection; 0.3 times 255 rounds to 77 in
         * outSideAlphaCleanPaint.
         */
        @JvmField var TIME_LINE_OUTSIDE_ALPHA = 0.3F as Float
        @JvmField var TIME_LINE_THUMB_PADDING_IN_DP = 4F as Float
        @JvmField var TIME_LINE_THUMB_WIDTH_IN_DP = 4F as Float
        @JvmField var TIME_LINE_RANGE_CORNER_RADIUS_IN_DP = 4F as Float
        @JvmField var TIME_LINE_RANGE_THUMB_WIDTH_IN_DP = 24F as Float
        @JvmField var TIME_LINE_RANGE_BORDER_THICKNESS_IN_DP = 4F as Float
        @JvmField var TIME_LINE_RANGE_THUMB_MARK_WIDTH_IN_DP = 8F as Float
        @JvmField var TIME_LINE_RANGE_THUMB_MARK_HEIGHT_IN_DP = 20F as Float
        @JvmField var TIME_LINE_RANGE_THUMB_MARK_THICKNESS_IN_DP = 2F as Float
        /**
         * Minimum size the handle and playhead hit rectangles are grown to in onTouchEvent through
         * setMinSize, so thin handles are still easy to grab.
         */
        @JvmField var TIME_LINE_RANGE_THUMB_TOUCH_OFFSET_IN_DP = 46F as Float
        /**
         * Distance past the timeline edges beyond which a dragged range handle starts to
         * auto-extend the range.
         */
        @JvmField var ACCELERATION_OFFSET_IN_DP = 23F as Float
        @JvmField var LIMIT_REACHED_COLOR_ANIMATION_TIME = 500L as Long
        @JvmField var TIME_LINE_THUMB_COLOR_ATTR = ly.img.android.pesdk.ui.R.attr.imgly_thumb_handle_color as Int
        @JvmField var TIME_LINE_RANGE_THUMB_MARK_HAS_DEFAULT_COLOR_ATTR = ly.img.android.pesdk.ui.R.attr.imgly_thumb_handle_has_default_value as Int
        @JvmField var TIME_LINE_RANGE_THUMB_LIMIT_REACHED_COLOR_ATTR = ly.img.android.pesdk.ui.R.attr.imgly_time_line_range_limit_reached_color as Int
        @JvmField var TIME_LINE_RANGE_THUMB_MARK_LIMIT_MARK_COLOR_ATTR = ly.img.android.pesdk.ui.R.attr.imgly_thumb_handle_limit_reached_color as Int
        @JvmField var TIME_LINE_RANGE_THUMB_COLOR_ATTR = ly.img.android.pesdk.ui.R.attr.imgly_time_line_range_color as Int
        @JvmField var TIME_LINE_RANGE_THUMB_MARK_COLOR_ATTR = ly.img.android.pesdk.ui.R.attr.imgly_thumb_handle_color as Int
        @JvmField var DURATION_TIME_BACKGROUND_COLOR_ATTR = ly.img.android.pesdk.ui.R.attr.imgly_tooltip_background_color as Int
        @JvmField var DURATION_TIME_TEXT_COLOR_ATTR = ly.img.android.pesdk.ui.R.attr.imgly_text_on_image_color as Int
        @JvmField var TIME_LINE_SELECTED_AREA_COLOR_ATTR = ly.img.android.pesdk.ui.R.attr.imgly_time_line_selected_area_color as Int
    }

    /**
     * The Theme reader for the custom Theme XML attributes
     */
    val themeReader = ThemeReader(R.styleable.TrimSlider)

    /**
     * Enables a label with the selected duration
     */
    @Suppress("MemberVisibilityCanBePrivate")
    var advancedInformationMode: Boolean
            by themeReader.bool(
                false,
                R.styleable.TrimSlider_advancedInformationMode
            )
    /**
     * When true, getLimitText puts the minimal length, formatted by TimeUtils, into the
     * min-reached tooltip text.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    var showTimeInMinLabel: Boolean
            by themeReader.bool(
                SHOW_TIME_IN_MIN_LABEL,
                R.styleable.TrimSlider_showTimeInMinLabel
            )
    @Suppress("MemberVisibilityCanBePrivate")
    var showTimeInMaxLabel: Boolean
            by themeReader.bool(
                SHOW_TIME_IN_MAX_LABEL,
                R.styleable.TrimSlider_showTimeInMaxLabel
            )
    @Suppress("MemberVisibilityCanBePrivate")
    var targetFrameImageAspect: Float
            by themeReader.float(
                TARGET_FRAME_IMAGE_ASPECT,
                R.styleable.TrimSlider_targetFrameImageAspect
            )
    @Suppress("MemberVisibilityCanBePrivate")
    var timeLineOutsideAlpha: Float
            by themeReader.float(
                TIME_LINE_OUTSIDE_ALPHA,
                R.styleable.TrimSlider_timeLineOutsideAlpha
            )
    /**
     * Vertical inset of the playhead from the top and bottom of the view, used by obtainThumbRect.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    var timeLineThumpPadding: Float
            by themeReader.size(
                TIME_LINE_THUMB_PADDING_IN_DP * uiDensity,
                R.styleable.TrimSlider_timeLineThumpPadding
            )
    @Suppress("MemberVisibilityCanBePrivate")
    var timeLineThumbWidth: Float
            by themeReader.size(
                TIME_LINE_THUMB_WIDTH_IN_DP * uiDensity,
                R.styleable.TrimSlider_timeLineThumbWidth
            )
    @Suppress("MemberVisibilityCanBePrivate")
    var timeLineRangeCornerRadius: Float
            by themeReader.size(
                TIME_LINE_RANGE_CORNER_RADIUS_IN_DP * uiDensity,
                R.styleable.TrimSlider_timeLineRangeCornerRadius
            )
    /**
     * Width of each range handle beside the selection; obtainTimeLineBounds adds it as horizontal
     * margin and obtainLeftThumbRect and obtainRightThumbRect use it as the handle width.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    var timeLineRangeThumbWidth: Float
            by themeReader.size(
                TIME_LINE_RANGE_THUMB_WIDTH_IN_DP * uiDensity,
                R.styleable.TrimSlider_timeLineRangeThumbWidth
            )
    /**
     * Vertical margin obtainTimeLineBounds adds above and below the selection, which shows as the
     * top and bottom border of the range frame.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    var timeLineRangeBorderThickness: Float
            by themeReader.size(
                TIME_LINE_RANGE_BORDER_THICKNESS_IN_DP * uiDensity,
                R.styleable.TrimSlider_timeLineRangeBorderThickness
            )
    @Suppress("MemberVisibilityCanBePrivate")
    var timeLineRangeThumbMarkWidth: Float
            by themeReader.size(
                TIME_LINE_RANGE_THUMB_MARK_WIDTH_IN_DP * uiDensity,
                R.styleable.TrimSlider_timeLineRangeThumbMarkWidth
            )
    @Suppress("MemberVisibilityCanBePrivate")
    var timeLineRangeThumbMarkHeight: Float
            by themeReader.size(
                TIME_LINE_RANGE_THUMB_MARK_HEIGHT_IN_DP * uiDensity,
                R.styleable.TrimSlider_timeLineRangeThumbMarkHeight
            )
    /**
     * Stroke width of the two grip lines drawn by drawRangeMarker; it is also set on the duration
     * label paints.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    var timeLineRangeThumbMarkThickness: Float
            by themeReader.size(
                TIME_LINE_RANGE_THUMB_MARK_THICKNESS_IN_DP * uiDensity,
                R.styleable.TrimSlider_timeLineRangeThumbMarkThickness
            )
    @Suppress("MemberVisibilityCanBePrivate")
    var timeLineRangeThumbTouchOffset: Float
            by themeReader.size(
                TIME_LINE_RANGE_THUMB_TOUCH_OFFSET_IN_DP * uiDensity,
                R.styleable.TrimSlider_timeLineRangeThumbTouchOffset
            )
    /**
     * Pixels outside the timeline area after which onTouchEvent computes a non-zero auto-scroll
     * speed.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    var accelerationOffset: Float
            by themeReader.size(
                ACCELERATION_OFFSET_IN_DP * uiDensity,
                R.styleable.TrimSlider_accelerationOffset
            )
    /**
     * Offset to the sides in pixels within which the time view follows the dragged thumb
     */
    var rubberBandOffset: Float
            by themeReader.size(
                uiDensity * 10,
                R.styleable.TrimSlider_rubberBandOffset
            )
    /**
     * displays the slider timestamps as frames instead of fraction of a second
     */
    var displayFrameInsteadOfFractionOfSecond: Boolean
            by themeReader.bool(
                DISPLAY_FRAME_INSTEAD_OF_FRACTION_OF_SECOND,
                R.styleable.TrimSlider_displayFrameInsteadOfFractionOfSecond
            )
    /**
     * Length in milliseconds of the limit-reached color fade computed by isLimitReachedProgress
     * and checked by isLimitReached.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    var limitReachedColorAnimationTime: Int
            by themeReader.int(
                LIMIT_REACHED_COLOR_ANIMATION_TIME.toInt(),
                R.styleable.TrimSlider_limitReachedColorAnimationTime
            )
    /**
     * The thumb line color
     */
    var timeLineThumbColor: Int
            by themeReader.int(
                ResourceUtils.getStyledColor(context, TIME_LINE_THUMB_COLOR_ATTR, null),
                R.styleable.TrimSlider_timeLineThumbColor
            )
    /**
     * Frame color that draw uses whenever hasDefaultValues is true, taking priority over the
     * limit-reached animation.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    var timeLineRangeThumbHasDefaultColor: Int
            by themeReader.int(
                ResourceUtils.getStyledColor(
                    context,
                    TIME_LINE_RANGE_THUMB_MARK_HAS_DEFAULT_COLOR_ATTR,
                    null
                ),
                R.styleable.TrimSlider_timeLineRangeThumbHasDefaultColor
            )
    /**
     * Frame color blended toward while a trim limit is being hit.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    var timeLineRangeThumbLimitReachedColor: Int
            by themeReader.int(
                ResourceUtils.getStyledColor(
                    context,
                    TIME_LINE_RANGE_THUMB_LIMIT_REACHED_COLOR_ATTR,
                    null
                ),
                R.styleable.TrimSlider_timeLineRangeThumbLimitReachedColor
            )
    /**
     * Grip line color that drawRangeMarker blends toward while a trim limit is being hit.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    var timeLineRangeThumbMarkLimitColor: Int
            by themeReader.int(
                ResourceUtils.getStyledColor(
                    context,
                    TIME_LINE_RANGE_THUMB_MARK_LIMIT_MARK_COLOR_ATTR,
                    null
                ),
                R.styleable.TrimSlider_timeLineRangeThumbMarkLimitColor
            )
    @Suppress("MemberVisibilityCanBePrivate")
    var timeLineRangeThumbColor: Int
            by themeReader.int(
                ResourceUtils.getStyledColor(
                    context,
                    TIME_LINE_RANGE_THUMB_COLOR_ATTR,
                    null
                ),
                R.styleable.TrimSlider_timeLineRangeThumbColor
            )
    @Suppress("MemberVisibilityCanBePrivate")
    var timeLineRangeThumbMarkColor: Int
            by themeReader.int(
                ResourceUtils.getStyledColor(
                    context,
                    TIME_LINE_RANGE_THUMB_MARK_COLOR_ATTR,
                    null
                ),
                R.styleable.TrimSlider_timeLineRangeThumbMarkColor
            )
    @Suppress("MemberVisibilityCanBePrivate")
    var durationTimeBackgroundColor: Int
            by themeReader.int(
                ResourceUtils.getStyledColor(
                    context,
                    DURATION_TIME_BACKGROUND_COLOR_ATTR,
                    null
                ),
                R.styleable.TrimSlider_durationTimeBackgroundColor
            )
    @Suppress("MemberVisibilityCanBePrivate")
    var durationTimeTextColor: Int
            by themeReader.int(
                ResourceUtils.getStyledColor(
                    context,
                    DURATION_TIME_TEXT_COLOR_ATTR,
                    null
                ),
                R.styleable.TrimSlider_durationTimeTextColor
            )
    /**
     * Fill of timeLineSelectedAreaOverlayPaint, shown inside the selection only when
     * drawInsideSelectedArea is on and the trim range differs from the default.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    var timeLineSelectedAreaColor: Int
            by themeReader.int(
                ResourceUtils.getStyledColor(
                    context,
                    TIME_LINE_SELECTED_AREA_COLOR_ATTR,
                    null
                ),
                R.styleable.TrimSlider_timeLineSelectedAreaColor
            )
    /**
     * Enable the Zoom function
     */
    var autoZoomEnabled: Boolean
            by themeReader.bool(true, R.styleable.TrimSlider_autoZoomEnabled)
    /**
     * if the playback should be stopped when seeking
     */
    var pauseWhenSeeking: Boolean
            by themeReader.bool(
                true,
                R.styleable.TrimSlider_pauseWhenSeeking
            )
    /**
     * Display the selected area background
     */
    var drawInsideSelectedArea: Boolean
            by themeReader.bool(
                false,
                R.styleable.TrimSlider_drawInsideSelectedArea
            )
    /**
     * When true, draw fades the thumbnails left and right of the selection with
     * outSideAlphaCleanPaint.
     */
    var drawOutsideSelectedArea: Boolean
            by themeReader.bool(
                true,
                R.styleable.TrimSlider_drawOutsideSelectedArea
            )
    /**
     * Interpolate the indicator color to the limit Reached color if needed., else the color changes immediately on limit reached
     */
    var interpolateIndicatorColor: Boolean
            by themeReader.bool(
                true,
                R.styleable.TrimSlider_interpolateIndicatorColor
            )

    /**
     * The thumb that is currently dragged
     */
    enum class DraggedThump {
        // SCROLL shifts the whole range keeping its length, START and END move one edge, TIME
        // moves the playhead.
        SCROLL, START, TIME, END
    }

    // update states
    private val videoComposition: VideoCompositionSettings by stateHandlerResolve()
    /**
     * Resolved from the state handler; trimSettings and videoState are what the default getter and
     * setter lambdas read and write unless a composition part is selected.
     */
    private val trimSettings: TrimSettings by stateHandlerResolve()
    private val videoState: VideoState by stateHandlerResolve()
    private val loadState: LoadState by stateHandlerResolve()

    // Tooltip
    private var currentToolTip: ImgLyTooltip? = null

    /**
     * Acquired in onAttachedToWindow and released in onDetachedFromUI; while it is null, getFrame
     * issues no thumbnail requests and only returns cached bitmaps.
     */
    private var thumbnailGenerator: VideoThumbnailGenerator? = null
    /**
     * Fair read-write lock guarding frameThumbnails, which onThumbnailGenerated writes from the
     * generator callback while getFrame and updateVideoList read or prune it.
     */
    private val frameMapLock = ReentrantReadWriteLock(true)
    /**
     * Thumbnail cache with one time-keyed map per video source; keys are presentation times inside
     * that source, not times on the global timeline.
     */
    private val frameThumbnails = HashMap<VideoSource, ForgettableTreeMap<Long, Bitmap>>()

    /**
     * Two reused rectangles for the left and right gesture exclusion zones set in onLayout.
     */
    private val exclusionRects = listOf(Rect(), Rect())

    // animation
    private var keepFocusAnimation: Animator? = null
    private var isLimitReached = false
    /**
     * Wall-clock milliseconds of the last setLimitReached(true); isLimitReached and
     * isLimitReachedProgress measure the color fade from this moment.
     */
    private var isLimitReachedTime = 0L
    /**
     * Snapshot of the range taken at each touch checkpoint; a SCROLL drag offsets from the
     * snapshot start so the range moves relative to where the gesture began, and dragTrimDuration
     * is the length it keeps.
     */
    private var dragTrimStartPos = 0F
    private var dragTrimDuration = 0L
    /**
     * Clamped playhead time returned by the current-time setter; the getter shows this value while
     * the playhead is dragged instead of the player position.
     */
    private var draggedTimeInNanoseconds = 0L
    private var dragTrimStartTime = 0L
    /**
     * Auto-extend speed in nanoseconds of trim time per second, set by onTouchEvent from the
     * finger's distance past the acceleration bounds; negative values extend the start, positive
     * values the end.
     */
    private var timeShiftInPixelPerSecond: Long = 0L

    /**
     * get / set the visual zoom of the Slider time view
     */
    var timeViewZoom = 1F
        set(value) {
            // Redrawing on every change lets the ObjectAnimator in updateFocus animate this
            // property by its name through the generated setter.
            field = value
            invalidate()
        }

    /**
     * Set the visibility of the controls
     */
    var controlsEnabled = true
        set(value) {
            // When false, draw hides the range frame, grips and duration label, and onTouchEvent
            // skips the handle hit tests.
            field = value
            invalidate()
        }

    /**
     * Specify if the minimal and maximal trim length limits are checked
     */
    var checkLimits = true

    init {
        // The timeline is always laid out from left to right
        layoutDirection = View.LAYOUT_DIRECTION_LTR
    }

    /**
     * get is selected time by pixel given X position
     *
     * @param clamp should the unit be clamped to the minVisibleTime and MaxVisibleTime
     */
    private fun convertPosToTime(posX: Float, clamp: Boolean = true): Long {
        // Inverse of convertTimeToScreenPos. With paddingLeft 20, spanWidth 1000, zoom 6, offset
        // 10 s, minVisible 0 and a 60 s visible duration, posX 520 gives 500 * 60 s / 6000 = 5 s,
        // plus 10 s = 15 s. With clamp the relative part is limited to 0 until the video duration
        // before adding the start.
        val startTime = minVisibleTimeInNano + timeViewOffset
        val duration =
            ((posX - paddingLeft) * maxVisibleDurationInNano / (spanWidth * timeViewZoom)).roundToLong()

        return startTime + (if (clamp) MathUtils.clamp(
            duration,
            0L,
            videoDurationInNanoseconds
        ) else duration)
    }

    /**
     * get pixel x position by selected time
     */
    private fun convertTimeToScreenPos(timeInNanoseconds: Long): Float {
        // Same mapping as convertPosToTime in reverse: 15 s with zoom 6 and offset 10 s gives 20 +
        // 1000 * 6 * 5 s / 60 s = 520. The visible duration is floored at 1 so an unloaded video
        // cannot cause a division by zero.
        return (paddingLeft + spanWidth * timeViewZoom * (timeInNanoseconds - timeViewOffset - minVisibleTimeInNano) / maxVisibleDurationInNano.toDouble().butMin(
            1.0
        )).toFloat()
    }

    /**
     * Convert distance X in pixel into distance in timeInNanoseconds
     */
    private fun convertDisplayDistanceInTime(distanceInPixel: Float): Long {
        // Converts only a length, ignoring padding and offset: with spanWidth 1000, zoom 6 and 60
        // s visible, 10 px equals 100 ms.
        return (distanceInPixel * maxVisibleDurationInNano / (spanWidth * timeViewZoom)).roundToLong()
    }

    private fun obtainViewArea(): MultiRect {
        // Whole view rectangle from the origin; the MultiRect is pooled, so callers chain it into
        // a RecyclerMark as draw does.
        val centeredHeight = height - paddingTop - paddingBottom

        return MultiRect.obtain(
            0,
            0,
            paddingLeft + spanWidth + paddingRight,
            paddingTop + centeredHeight + paddingBottom
        )

    }

    private fun obtainTimeLineArea(): MultiRect {
        val centeredHeight = height - paddingTop - paddingBottom

        // Area inside the padding in which the thumbnail tiles are laid out and against which
        // acceleration bounds are measured.
        return MultiRect.obtain(
            paddingLeft,
            paddingTop,
            paddingLeft + spanWidth,
            paddingTop + centeredHeight
        )
    }

    private fun obtainTimeLineSelectionArea(): MultiRect {
        val centeredHeight = height.toFloat() - paddingTop - paddingBottom

        // The end time is at least 1 ns and its position is never left of the start position, so
        // the selection rectangle never has negative width.
        val rangeStartPos = convertTimeToScreenPos(startTimeInNanoseconds)
        val rangeEndPos =
            convertTimeToScreenPos(
                endTimeInNanoseconds.butMin(1L)
            ).butMin(rangeStartPos)


        return MultiRect.obtain(
            rangeStartPos,
            paddingTop.toFloat(),
            rangeEndPos,
            paddingTop + centeredHeight
        )
    }

    private fun obtainTimeLineBounds(): MultiRect {
        val timeLineBounds = obtainTimeLineSelectionArea()
        // Grows the selection by the handle width on both sides and the border thickness above and
        // below, giving the outer frame drawn around the selection.
        timeLineBounds.addMargin(timeLineRangeThumbWidth, timeLineRangeBorderThickness)

        return timeLineBounds
    }

    private fun obtainThumbRect(): MultiRect {
        // Playhead rectangle centered on the current time, spanning the view height minus the
        // padding at each end.
        val thumbPos = convertTimeToScreenPos(currentTimeInNanoseconds)

        return MultiRect.obtain(
            thumbPos - timeLineThumbWidth / 2,
            timeLineThumpPadding,
            thumbPos + timeLineThumbWidth / 2,
            height - timeLineThumpPadding
        )
    }

    private fun obtainLeftThumbRect(): MultiRect {
        val leftThumbMarkRect = obtainTimeLineSelectionArea()

        // The left handle covers the handle width directly left of the selection start.
        leftThumbMarkRect.right = leftThumbMarkRect.left
        leftThumbMarkRect.left = leftThumbMarkRect.left - timeLineRangeThumbWidth

        return leftThumbMarkRect
    }

    private fun obtainRightThumbRect(): MultiRect {
        val rightThumbMarkRect = obtainTimeLineSelectionArea()

        // The right handle covers the handle width directly right of the selection end.
        rightThumbMarkRect.left = rightThumbMarkRect.right
        rightThumbMarkRect.right = rightThumbMarkRect.right + timeLineRangeThumbWidth

        return rightThumbMarkRect
    }

    /**
     * Grip rectangle of mark width and height centered on the given point.
     */
    private fun obtainThumbMarkRect(posX: Float, posY: Float): MultiRect {
        return MultiRect.obtain(
            posX - timeLineRangeThumbMarkWidth / 2,
            posY - timeLineRangeThumbMarkHeight / 2,
            posX + timeLineRangeThumbMarkWidth / 2,
            posY + timeLineRangeThumbMarkHeight / 2
        )
    }

    private fun drawRangeMarker(
        canvas: Canvas,
        rect: MultiRect
    ) {
        // Half the stroke width, so each grip line lies inside the rectangle's left or right edge
        // instead of straddling it.
        val thickness =
            timeLineRangeThumbMarkPaint.strokeWidth / 2F
        if (interpolateIndicatorColor) {
            val paint = timeLineRangeThumbMarkPaint
            val color1 = timeLineRangeThumbMarkColor
            val color2 =
                timeLineRangeThumbMarkLimitColor
            // Channel-wise linear blend: with progress 0.8, a red channel going from 255 to 55
            // becomes 255 + (55 - 255) * 0.8 = 95. Progress is 0 when no limit was hit recently.
            val progress = isLimitReachedProgress()
            val red1 = Color.red(color1)
            val red2 = Color.red(color2)
            val green1 = Color.green(color1)
            val green2 = Color.green(color2)
            val blue1 = Color.blue(color1)
            val blue2 = Color.blue(color2)
            val alpha1 = Color.alpha(color1)
            val alpha2 = Color.alpha(color2)
            paint.color = Color.argb(
                (alpha1 + (alpha2 - alpha1) * progress.clamp(0F, 1F)).roundToInt(),
                (red1 + (red2 - red1) * progress.clamp(0F, 1F)).roundToInt(),
                (green1 + (green2 - green1) * progress.clamp(0F, 1F)).roundToInt(),
                (blue1 + (blue2 - blue1) * progress.clamp(0F, 1F)).roundToInt()
            )
        } else {
            timeLineRangeThumbMarkPaint.color = timeLineRangeThumbMarkColor
        }

        // Two vertical lines at the left and right edges of the grip rectangle form the grip mark.
        canvas.drawLine(
            rect.left + thickness,
            rect.top,
            rect.left + thickness,
            rect.bottom,
            timeLineRangeThumbMarkPaint
        )
        canvas.drawLine(
            rect.right - thickness,
            rect.top,
            rect.right - thickness,
            rect.bottom,
            timeLineRangeThumbMarkPaint
        )
    }

    // input handling
    protected var currentDraggingThump: DraggedThump? = null

    /**
     * Runs once per frame during a drag, because it reposts itself at its end while
     * currentDraggingThump is set, and lastTime carries the previous frame's time so that speed
     * can be scaled by elapsed time.
     */
    private fun startHandleUpdateLoop(lastTime: Long = System.currentTimeMillis()) {
        val time = System.currentTimeMillis()

        if (currentDraggingThump == DraggedThump.START ||
            currentDraggingThump == DraggedThump.END
        ) {
            val timeShift: Long = this.timeShiftInPixelPerSecond
            val timeDiff = time - lastTime
            if (autoZoomEnabled && timeDiff > 0 && timeShift != 0L) {
                // Scales the per-second speed to this frame: 1 s per second with 16 ms elapsed
                // gives 1e9 / (1000 / 16) = 16 ms of trim time.
                val realShift = (timeShift / (1000F / timeDiff)).roundToLong()

                // A negative shift extends the start leftwards and a positive one the end
                // rightwards; the setters clamp the result to the video.
                if (realShift < 0L) {
                    this.startTimeInNanoseconds = startTimeInNanoseconds + realShift
                } else {
                    this.endTimeInNanoseconds = endTimeInNanoseconds + realShift
                }

                // The bounds keep the start at most rubberBandOffset pixels right of the left
                // padding and the end at least rubberBandOffset pixels left of the right edge, so
                // the view scrolls along with the growing range.
                this.timeViewOffset = (timeViewOffset + realShift).clamp(
                    startTimeInNanoseconds - convertDisplayDistanceInTime(
                        rubberBandOffset
                    ),
                    endTimeInNanoseconds - convertDisplayDistanceInTime(
                        spanWidth - rubberBandOffset
                    )
                )
            }
        }

        val tooltip = currentToolTip

        // Time shown in the tooltip for the current drag; -1 when nothing is dragged, so no time
        // text is shown.
        val showedTimeInNanoseconds = when (currentDraggingThump) {
            DraggedThump.SCROLL -> startTimeInNanoseconds
            DraggedThump.TIME -> currentTimeInNanoseconds
            DraggedThump.START -> startTimeInNanoseconds
            DraggedThump.END -> endTimeInNanoseconds
            else -> -1L
        }

        val timeLineLength = trimDurationInNanoseconds
        // Limit flags are only raised when checkLimits is on and no single part is selected; the
        // min and max checks allow 1 ns of tolerance so a range clamped exactly to a limit still
        // counts as reaching it.
        val isTooShortInput =
            checkLimits && selectedVideo == null && timeLineLength < trimSettings.minimalVideoLengthInNanoseconds
        val isInMinBoundsInput =
            checkLimits && selectedVideo == null && timeLineLength <= trimSettings.minimalVideoLengthInNanoseconds + 1L
        val isInMaxBoundsInput =
            checkLimits && selectedVideo == null && timeLineLength >= trimSettings.maximumVideoLengthInNanoseconds - 1L
        // True when the range touches the video start or, in the next flag, the video end.
        val isInInputAreaAdjust = startTimeInNanoseconds <= 0L
        val isInInputAreaAdjustEnd = endTimeInNanoseconds >= videoDurationInNanoseconds

        // Each drag kind checks only the limits it can hit; nothing is flagged while the range
        // still has its default values.
        setLimitReached(
            if (!hasDefaultValues) {
                when (currentDraggingThump) {
                    DraggedThump.SCROLL, DraggedThump.TIME -> isInInputAreaAdjust || isInInputAreaAdjustEnd
                    DraggedThump.START -> isInInputAreaAdjust || isInMinBoundsInput || isInMaxBoundsInput
                    DraggedThump.END -> isInInputAreaAdjustEnd || isInMinBoundsInput || isInMaxBoundsInput
                    else -> false
                }
            } else false
        )

        if (tooltip != null) {
            // The first matching case wins: limit text for a dragged handle, unless it sits at a
            // video edge while the max bound holds, then the too-short text, then the plain time.
            // Dragging START to 0 while the range is at its maximum length therefore shows the
            // time.
            when {
                (isInMinBoundsInput || isInMaxBoundsInput) && (
                    (currentDraggingThump == DraggedThump.START && !(isInInputAreaAdjust && isInMaxBoundsInput)) ||
                        (currentDraggingThump == DraggedThump.END && !(isInInputAreaAdjustEnd && isInMaxBoundsInput))
                    ) -> {
                    tooltip.text = getLimitText(isInMinBoundsInput)
                    tooltip.updatePos(
                        convertTimeToScreenPos(showedTimeInNanoseconds),
                        -5 * uiDensity
                    )
                }
                isTooShortInput && currentDraggingThump != DraggedThump.TIME -> {
                    tooltip.text =
                        context.getString(R.string.vesdk_trim_too_short)
                    tooltip.updatePos(
                        convertTimeToScreenPos(showedTimeInNanoseconds),
                        -5 * uiDensity
                    )
                }
                showedTimeInNanoseconds >= 0L -> {
                    tooltip.text = convertTimeToText(showedTimeInNanoseconds)
                    tooltip.updatePos(
                        convertTimeToScreenPos(showedTimeInNanoseconds),
                        -5 * uiDensity
                    )
                }
            }

        }

        if (currentDraggingThump != null) {
            // Posting instead of looping directly gives one iteration per main-thread message
            // until the drag ends.
            post { startHandleUpdateLoop(time) }
        }
    }

    private fun getLimitText(isMin: Boolean): String {
        // Returns the min or max reached string, with the limit duration inserted only when the
        // matching showTime flag is set.
        return if (isMin)
            if (showTimeInMinLabel)
                context.getString(
                    R.string.vesdk_trim_min_reached,
                    TimeUtils.convertDurationInText(trimSettings.minimalVideoLengthInNanoseconds)
                )
            else context.getString(R.string.vesdk_trim_min_reached)
        else {
            if (showTimeInMaxLabel)
                context.getString(
                    R.string.vesdk_trim_max_reached,
                    TimeUtils.convertDurationInText(trimSettings.maximumVideoLengthInNanoseconds)
                )
            else
                context.getString(R.string.vesdk_trim_max_reached)
        }
    }

    /**
     * Handles the touch interactions with the thumbs and the time line.
     *
     * @param rawEvent Pass through android view on touch Event
     * @return if the Touch was handled by the seek bar
     */
    override fun onTouchEvent(rawEvent: MotionEvent): Boolean {
        // Each pooled object obtained below is chained onto this mark so one recycle at the end
        // returns all of them, whichever branch ran.
        val mark = RecyclerMark.obtain()
        var handled = false
        if (isVideoLoaded) {
            val event: TransformedMotionEvent = TransformedMotionEvent.obtain(rawEvent)
            mark.last.setAlsoRecyclable(event)
            mark.last = event

            // At a checkpoint, snapshot the range and decide which element the touch grabs.
            if (event.isCheckpoint()) {
                dragTrimStartPos = convertTimeToScreenPos(startTimeInNanoseconds)
                dragTrimStartTime = startTimeInNanoseconds
                dragTrimDuration = endTimeInNanoseconds - startTimeInNanoseconds
                // Hit tests run in a fixed order, left handle, right handle, then playhead, so an
                // overlapping handle takes priority over the playhead.
                handled = run {
                    if (controlsEnabled) {
                        var leftThumbTouchArea = obtainLeftThumbRect()
                        mark.last.setAlsoRecyclable(leftThumbTouchArea)
                        mark.last = leftThumbTouchArea

                        // The handle area is widened to at least the touch offset so a narrow
                        // handle still catches the finger.
                        leftThumbTouchArea.setMinSize(timeLineRangeThumbTouchOffset)

                        if (event.isPositionHitting(leftThumbTouchArea)) {
                            currentDraggingThump = DraggedThump.START
                            return@run true
                        }
                    }


                    if (controlsEnabled) {
                        val rightThumbTouchArea = obtainRightThumbRect()
                        mark.last.setAlsoRecyclable(rightThumbTouchArea)
                        mark.last = rightThumbTouchArea

                        rightThumbTouchArea.setMinSize(timeLineRangeThumbTouchOffset)

                        if (event.isPositionHitting(rightThumbTouchArea)) {
                            currentDraggingThump = DraggedThump.END
                            return@run true
                        }
                    }

                    if (autoZoomEnabled) {
                        val middleThumbRect = obtainThumbRect()
                        mark.last.setAlsoRecyclable(middleThumbRect)
                        mark.last = middleThumbRect
                        middleThumbRect.setMinSize(timeLineRangeThumbTouchOffset)
                        if (event.isPositionHitting(middleThumbRect)) {
                            currentDraggingThump = DraggedThump.TIME
                            return@run true
                        }
                    }

                    // A touch on nothing scrolls the range when auto zoom is on and controls are
                    // enabled; without auto zoom it drags the playhead wherever it lands.
                    return@run if (autoZoomEnabled) {
                        if (controlsEnabled) {
                            currentDraggingThump = DraggedThump.SCROLL
                            true
                        } else {
                            currentDraggingThump = null
                            false
                        }
                    } else {
                        currentDraggingThump = DraggedThump.TIME
                        true
                    }
                }

                // Even an unhandled touch runs the loop once, so limit flags and the tooltip state
                // are refreshed.
                startHandleUpdateLoop()

                if (handled) {
                    // Replaces any leftover tooltip with an empty one that the update loop fills
                    // with text and position.
                    currentToolTip?.remove()
                    currentToolTip = ImgLyTooltip.showIn(this, "")
                    // Pauses only when something is dragged and pauseWhenSeeking is set; the
                    // second argument is false only for playhead drags.
                    videoState.startSeek(
                        currentDraggingThump != null && pauseWhenSeeking,
                        currentDraggingThump != DraggedThump.TIME
                    )
                }
            } else if (event.isRelease()) {
                currentToolTip?.remove()
                currentToolTip = null

                // Stops seeking and reports the drag kind to onSeekDone before clearing it, then
                // animates the view toward the new range.
                currentDraggingThump?.also {
                    videoState.stopSeek()
                    onSeekDone(it)
                    currentDraggingThump = null
                }

                updateFocus()
            } else {
                val rect = obtainTimeLineArea()
                mark.last.setAlsoRecyclable(rect)
                mark.last = rect


                val diff = event.obtainTransformDifference()
                mark.last.setAlsoRecyclable(diff)
                mark.last = diff

                // A dragTrimDuration of 10 s over a 1000 px area gives 1e7 ns per pixel; a finger
                // 5 px beyond the left bound gives -(1e7 * 5 * 20) = -1e9, extending the start by
                // 1 s per second.
                val millisecondsPerPixel = dragTrimDuration / rect.width
                val accelerationBounderStart = rect.left - accelerationOffset
                val accelerationBounderEnd = rect.right + accelerationOffset

                this.timeShiftInPixelPerSecond = when {
                    diff.currentX < accelerationBounderStart -> {
                        -(millisecondsPerPixel * (accelerationBounderStart - diff.currentX) * 20)
                            .butMin(
                                1F
                            )
                    }
                    diff.currentX > accelerationBounderEnd -> {
                        (millisecondsPerPixel * (diff.currentX - accelerationBounderEnd) * 20).butMin(
                            1F
                        )
                    }
                    else -> 0F
                }.roundToLong()

                // Unclamped so the target can lie outside the visible window; the start, end and
                // current-time setters clamp it.
                val timeAtPosition = convertPosToTime(diff.currentX, false)
                val currentDraggingThump = currentDraggingThump
                if (currentDraggingThump != null) {
                    when (currentDraggingThump) {
                        DraggedThump.SCROLL -> {
                            // With auto zoom, dragging right moves the range earlier, since the
                            // shift is subtracted from the snapshot start; without it the
                            // direction flips.
                            val mirroringFactor = if (autoZoomEnabled) {
                                diff.xDiff
                            } else {
                                -diff.xDiff
                            }
                            // Pixel drag converted to time: 100 px with spanWidth 1000, zoom 6 and
                            // 60 s visible is 1 s, so the start moves 1 s from the snapshot,
                            // floored at 0.
                            val timeShift = (mirroringFactor * maxVisibleDurationInNano / (spanWidth * timeViewZoom)).roundToLong()
                            val newStartTime =
                                (dragTrimStartTime - timeShift).butMin(0L)

                            setStartAndDuration(newStartTime, dragTrimDuration)
                            // The playhead follows the range start, and the view refocuses
                            // immediately so the moved range stays framed.
                            currentTimeInNanoseconds = startTimeInNanoseconds
                            updateFocus(false)
                        }
                        DraggedThump.START -> {
                            // The playhead is set from the property read back, so it shows the
                            // edge after the setter's clamping.
                            startTimeInNanoseconds = timeAtPosition
                            currentTimeInNanoseconds = startTimeInNanoseconds
                        }
                        DraggedThump.TIME -> currentTimeInNanoseconds =
                            timeAtPosition
                        DraggedThump.END -> {
                            endTimeInNanoseconds = timeAtPosition
                            currentTimeInNanoseconds = endTimeInNanoseconds
                        }
                    }
                    handled = true
                } else {
                    // -1 for presenting overflow
                    currentTimeInNanoseconds = timeAtPosition -
                                                   1L
                }
            }
        }

        postInvalidate()
        mark.recycle()
        return handled || super.onTouchEvent(rawEvent)
    }

    protected open fun convertTimeToText(timeInNanoseconds: Long): String {
        // Example: 75.35 s gives 1 minute and 15 seconds; the fraction is 75350 ms % 1000 / 100 =
        // 3. In frame mode it is 350 ms divided by singleFrameDuration, about 10 at 30 fps.
        val timeInSeconds =
            timeInNanoseconds.convert(TimeUnit.NANOSECONDS, TimeUnit.SECONDS)
        val minutes = timeInSeconds / 60L
        val seconds = (timeInSeconds - minutes * 60)
        val hundredOfSecond = if (displayFrameInsteadOfFractionOfSecond) {
            ((timeInNanoseconds % 1000000000L) / singleFrameDuration)
        } else {
            timeInNanoseconds.convert(
                TimeUnit.NANOSECONDS,
                TimeUnit.MILLISECONDS
            ) % 1000 / 100
        }

        return resources.getString(
            R.string.vesdk_trim_slider_duration,
            minutes,
            seconds,
            hundredOfSecond.toInt()
        )
    }

    /**
     * With a selected part or a custom setter, the start is capped at video duration minus length,
     * so a 10 s range dragged to 55 s in a 60 s video ends up at 50 to 60 s. Otherwise
     * trimSettings receives the start with dragTrimDuration from the touch snapshot.
     */
    var setStartAndDuration: (Long, Long) -> Unit = { start, duration ->
        if (selectedVideo != null || !hasDefaultSetter) {
            val clampedStartValue: Long = start.butMax(videoDurationInNanoseconds - duration)
            this.startTimeInNanoseconds = clampedStartValue
            this.endTimeInNanoseconds = clampedStartValue + duration
        } else {
            trimSettings.setStartAndDuration(
                start,
                dragTrimDuration,
                TimeUnit.NANOSECONDS
            )
        }
    }

    protected fun onUpdateCurrentTime() {
        invalidate()
    }

    /**
     * Reused per draw pass: filled with all open request ids, each drawn tile removes its own, and
     * the rest are cancelled afterwards.
     */
    private val cancelRequest = ArrayList<Int>(10_000)
    /**
     * Shift of the view's start in nanoseconds; every change redraws, so the ValueAnimator in
     * updateFocus can drive it per frame.
     */
    private var timeViewOffset: Long = 0L
        set(value) {
            field = value
            invalidate()
        }
    /**
     * Becomes false once a custom start or end setter is installed, which routes
     * setStartAndDuration through the property setters.
     */
    private var hasDefaultSetter: Boolean = true
    /**
     * Open thumbnail requests keyed by frame id; closing an entry cancels that request.
     */
    private val thumbnailRequests = mutableMapOf<Int, Closeable>()
    private val thumbnailRequestsLock = ReentrantLock()

    /**
     * The payload is the frame id given in getFrame. The bitmap is cached under its source time,
     * then the id leaves the open list so a later miss can request again; postInvalidate can be
     * called from any thread.
     */
    private val onThumbnailGenerated: ((VideoThumbnailGenerator.FrameRequest) -> Unit) = { request ->
        frameMapLock.write {
            val requestIndex = request.payload as Int
            frameThumbnails.getOrPut(request.videoSource) {
                ForgettableTreeMap(1000)
            }.put(request.timeInNanoseconds, request.result)

            thumbnailRequestsLock.withLock {
                thumbnailRequests.remove(requestIndex)
            }
        }
        postInvalidate()
    }

    /**
     * Closes every open request whose id appears in notNeeded; removal happens after the forEach
     * because a map cannot be changed while it is being iterated.
     */
    private fun cancelOutdatedRequests(notNeeded: List<Int>) {
        thumbnailRequestsLock.withLock {
            val cancelledRequests = ArrayList<Int>()
            thumbnailRequests.forEach {
                if (notNeeded.contains(it.key)) {
                    it.value.close()
                    cancelledRequests.add(it.key)
                }
            }
            cancelledRequests.forEach {
                thumbnailRequests.remove(it)
            }
        }
    }

    /**
     * Resets the time view to the current trim range without animation
     */
    internal fun resetTimeView() {
        updateFocus(false)
    }
    /**
     * Updates the Views on the current TimeView
     *
     * @param animated is the Zoom and Offset Manipulation Animated
     */
    private fun updateFocus(animated: Boolean = true) {
        // Only works with auto zoom; the previous animation is cancelled so two animations never
        // drive zoom and offset together.
        if (autoZoomEnabled) {
            keepFocusAnimation?.cancel()

            val trimDuration = (endTimeInNanoseconds - startTimeInNanoseconds).butMin(1L)

            // Zoom makes the trim range fill the width: a 10 to 20 s range in a 60 s video gives
            // zoom 6 and offset 10 s, placing 10 s at the left padding and 20 s at the right edge.
            val timeViewZoom = videoDurationInNanoseconds / trimDuration.toFloat()
            val offset = startTimeInNanoseconds
            val duration = 500L
            val startDelay = 100L

            if (animated) {
                keepFocusAnimation = AnimatorSet().apply {
                    playTogether(ArrayList<Animator>().apply {
                        add(ObjectAnimator.ofFloat(
                            (this@TrimSlider),
                            "timeViewZoom",
                            this@TrimSlider.timeViewZoom,
                            timeViewZoom
                        ).apply {
                            interpolator = AccelerateDecelerateInterpolator()
                        })

                        // The offset is a Long, so it is animated as a Double through
                        // DoubleEvaluator and rounded back in the update listener.
                        add(ValueAnimator.ofObject(
                            DoubleEvaluator(),
                            this@TrimSlider.timeViewOffset,
                            offset
                        ).apply {
                            addUpdateListener {
                                this@TrimSlider.timeViewOffset = (it.animatedValue as Double).roundToLong()
                            }
                            interpolator = DecelerateInterpolator()
                        })
                    })

                    // Both animations run together for 500 ms after a 100 ms delay.
                    this.duration = duration
                    this.startDelay = startDelay

                    start()
                }
            } else {
                // Without animation both values jump at once, as in onSizeChanged and SCROLL
                // drags.
                this.timeViewZoom = timeViewZoom
                this.timeViewOffset = offset
            }
        }
    }

    /**
     * get/set the currently selected Part of a Composition
     * Used in the case the user want to single view a Part in a cutscene
     */
    var selectedVideo: CompositionPart? = null
        set(value) {
            // Switching parts redraws, since times, durations and thumbnail sources all depend on
            // this value.
            field = value
            invalidate()
        }

    protected fun updateVideoList() {
        // Drops cached thumbnails of sources no longer in the composition, then refocuses
        // animated; the cache is left alone while a single part is selected.
        if (selectedVideo == null) {
            frameMapLock.write {
                val fileListInQue = ArrayList(frameThumbnails.keys)

                videoComposition.videos.map {
                    fileListInQue.remove(it.videoSource)
                }
                fileListInQue.forEach {
                    frameThumbnails.remove(it)
                }
            }
        }
        updateFocus()
    }

    private fun getPartAtNanoTime(
        globalTime: Long,
        offset: Int = 0
    ): CompositionPart? {
        // A selected part answers every time query; otherwise the composition resolves the part at
        // that global time.
        return selectedVideo ?: videoComposition.getPart(globalTime, offset, false, true)
    }

    private fun getFrame(frameId: Int): Bitmap? {
        // A frame id is converted to time by frame rate: frame 90 at 30 fps starts at 90 s / 30 =
        // 3 s.
        val frameStartInNano =
            (frameId.toLong().convert(TimeUnit.SECONDS, TimeUnit.NANOSECONDS) / frameRate)

        val selectedVideo = selectedVideo

        // For a selected part the time is already inside its source; otherwise the part converts
        // the global time into its internal time, and no part means no frame.
        val (overflowTimeInNanoseconds, videoSource) = if (selectedVideo != null) {
            frameStartInNano to selectedVideo.videoSource
        } else {
            val part = getPartAtNanoTime(frameStartInNano)
            part ?: return null

            part.getInternalPresentationTimeInNano(frameStartInNano) to part.videoSource
        }

        val fileMap = frameMapLock.read {
            frameThumbnails[videoSource]
        }
        val needUpdate = frameMapLock.read {
            fileMap?.get(overflowTimeInNanoseconds)
        }.let {
            // A request is made when no bitmap is cached or when the cached one is recycled, and
            // only if no request for this id is still open.
            it == null || it.isRecycled
        }

        // A square request of the view height is issued, keyed by frame id so a repeat draw does
        // not duplicate it, and its Closeable is stored for cancellation.
        if (needUpdate) {
            thumbnailRequestsLock.withLock {
                if (frameId !in thumbnailRequests) thumbnailGenerator?.requestThumbnail(
                    videoSource,
                    overflowTimeInNanoseconds,
                    height,
                    height,
                    frameId,
                    onThumbnailGenerated
                )?.let {
                    thumbnailRequests[frameId] = it
                }
            }
        }

        // Returns what nearestEntry yields for this time, which can be null when nothing is cached
        // for the source.
        return frameMapLock.read {
            frameThumbnails[videoSource]?.nearestEntry(overflowTimeInNanoseconds)
        }?.value
    }

    /**
     * Pixel width available for the timeline after horizontal padding.
     */
    private val spanWidth: Int
        get() = width - paddingRight - paddingLeft

    /**
     * This Methode return true if the Slider has the default Trim values.
     *
     * @return true if no custom Trim values are set.
     */
    val hasDefaultValues: Boolean
        get() {
            val startTime = getStartTimeInNanoseconds()
            val endTime = getEndTimeInNanoseconds()

            // Default means the range starts at 0 and covers at least the visible duration, such
            // as 0 to 60 s of a 60 s video.
            return startTime <= 0 && (endTime - startTime >= maxVisibleDurationInNano)
        }


    /**
     * get/set the start time
     */
    open var startTimeInNanoseconds: Long
        get() = getStartTimeInNanoseconds()
        set(value) {
            // Redraws after delegating to the replaceable setter lambda, which does the clamping.
            setStartTimeInNanoseconds(value)
            invalidate()
        }

    /**
     * get/set the current position in the Video
     */
    open var currentTimeInNanoseconds: Long
        get() = if (currentDraggingThump == DraggedThump.TIME) draggedTimeInNanoseconds else getCurrentTimeInNanoseconds()
        set(value) {
            // Stores the clamped time the setter returns for the getter used during playhead
            // drags. The default setter clamps to the trim range, maps to global time for a
            // selected part, and seeks to that time plus one singleFrameDuration minus 1 ns.
            draggedTimeInNanoseconds = setCurrentTimeInNanoseconds(value)
            invalidate()
        }

    /**
     * get/set the endTime
     */
    open var endTimeInNanoseconds: Long
        get() = getEndTimeInNanoseconds()
        set(value) {
            // Redraws after delegating to the replaceable end setter, which does the clamping.
            setEndTimeInNanoseconds(value)
            invalidate()
        }

    /**
     * get the end time - start time
     */
    private val trimDurationInNanoseconds: Long
        get() = (endTimeInNanoseconds - startTimeInNanoseconds)

    /**
     * Return true if a video with a duration is loaded
     */
    private val isVideoLoaded: Boolean
        get() = videoDurationInNanoseconds > 1L

    /**
     * Get the full Video duration in nano seconds
     * <p>
     * Note: Respect if only one video is selected
     */
    protected val videoDurationInNanoseconds: Long
        get() {
            // A selected part's own duration replaces the full video duration in every conversion.
            val duration = selectedVideo?.durationInNano ?: videoState.getDurationInNano()

            return duration
        }

    protected val maxVisibleDurationInNano: Long
        get() {
            // The video duration capped by the visible window; with the default window of 0 to
            // Long.MAX_VALUE this is just the video duration.
            return videoDurationInNanoseconds.butMax(
                maxVisibleTimeInNano - minVisibleTimeInNano
            )
        }

    /**
     * Computed once on first use from the frame rate of loadState's source, 60 fps when none is
     * known; later source changes do not update it.
     */
    protected val singleFrameDuration: Long by lazy {
        VideoSource.framesDurationInNano(1, loadState.videoSource?.fetchFormatInfo()?.frameRate ?: 60.0)
    }

    private val frameRate: Int
        get() {
            // Rounded frame rate of the loaded source, 60 when the source or its format info is
            // missing.
            return (loadState.videoSource?.fetchFormatInfo()?.frameRate ?: 60.0).roundToInt()
        }

    /**
     * get the total Frames this TimeLine will contain
     */
    private val totalFrameCount: Int
        get() {
            // A 60 s video at 30 fps gives 60e9 * 30 ns converted to seconds, 1800 frames.
            return (videoDurationInNanoseconds * frameRate).convert(
                TimeUnit.NANOSECONDS,
                TimeUnit.SECONDS
            ).toInt()
        }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Marks the view attached once it has a parent, then snaps zoom and offset to the new size
        // without animation.
        if (parent != null) {
            this.isAttached = true
        }
        updateFocus(false)
    }

    init {
        setWillNotDraw(false)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (thumbnailGenerator == null) {
            // A generator is acquired only when none is held, so repeated attaches keep one
            // instance until detach releases it.
            thumbnailGenerator = VideoThumbnailGenerator.acquire()
        }
        post { requestLayout() }
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        // Releases the generator and closes every open request, so no further thumbnail callbacks
        // are expected for this view.
        this.isAttached = false
        thumbnailGenerator?.release()
        thumbnailGenerator = null
        thumbnailRequestsLock.withLock {
            thumbnailRequests.forEach {
                it.value.close()
            }
            thumbnailRequests.clear()
        }
        super.onDetachedFromUI(stateHandler)
    }

    private fun isLimitReachedProgress(): Float {
        // Fades from 1 to 0 over the animation time: 100 ms after the last hit with a 500 ms fade
        // gives 1 - 100 / 500 = 0.8.
        return if (isLimitReached())
            1F - Math.abs(System.currentTimeMillis() - isLimitReachedTime)
                .butMax(limitReachedColorAnimationTime.toLong())
                .toFloat() / limitReachedColorAnimationTime
        else 0F
    }

    private fun isLimitReached(): Boolean {
        // You can ignore Limits if a single video is selected
        return selectedVideo == null && System.currentTimeMillis() - isLimitReachedTime < limitReachedColorAnimationTime
    }

    private fun setLimitReached(state: Boolean) {
        this.isLimitReached = state
        // Only true refreshes the timestamp; false leaves the fade running, and because the loop
        // calls this every frame a held limit keeps progress near 1.
        if (state) {
            isLimitReachedTime = System.currentTimeMillis()
        }
    }

    init {
        // Runs after the theme-backed properties and before the Paint initializers below, which
        // read their colors and thickness once at construction.
        themeReader.load(context, attrs, defStyleAttr, defStyleRes)
    }

    private val frameThumbnailPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
    }

    private val outSideAlphaCleanPaint = Paint().apply {
        // Reduces the alpha of the area outside of the selection
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        // Alpha in the top byte with white RGB; with DST_IN this keeps the existing thumbnails at
        // 77/255 of their opacity.
        color =
            (timeLineOutsideAlpha
                .times(255).roundToInt()) shl 24 or 0x0ffffff
    }

    /**
     * DST_OVER paints only beneath existing layer content, so it fills the transparent hole that
     * cutOutPaint leaves in the range frame.
     */
    private val timeLineSelectedAreaOverlayPaint = Paint().apply {
        // Fill uncovered Holes in the thumbnails
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OVER)

        color =
            timeLineSelectedAreaColor
        style = Paint.Style.FILL
    }

    private val timeLineBoundsPaint = Paint().apply {
        isAntiAlias = true
        color =
            timeLineRangeThumbColor
        style = Paint.Style.FILL
    }

    /**
     * Its color is overwritten by drawRangeMarker on every draw; only the stroke width stays from
     * construction.
     */
    private val timeLineRangeThumbMarkPaint = Paint().apply {
        isAntiAlias = true
        strokeWidth = timeLineRangeThumbMarkThickness
        color = timeLineRangeThumbMarkColor
    }

    private val durationTimeBackgroundPaint = Paint().apply {
        isAntiAlias = true
        strokeWidth = timeLineRangeThumbMarkThickness
        color =
            durationTimeBackgroundColor
        style = Paint.Style.FILL
    }

    private val durationTimeTextPaint = Paint().apply {
        isAntiAlias = true
        strokeWidth = timeLineRangeThumbMarkThickness
        color =
            durationTimeTextColor
    }

    /**
     * DST_OUT clears the layer where it draws, used to punch the selection out of the filled range
     * frame.
     */
    private val cutOutPaint = Paint().apply {
        isAntiAlias = true
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    }

    private val timeLineThumpPaint = Paint().apply {
        isAntiAlias = true
        color =
            timeLineThumbColor
    }

    /**
     * Created on first use with a copy of the duration text paint settings, so later paint changes
     * do not reach it.
     */
    protected val drawableFont: DrawableFont by lazy {
        DrawableFont(Typeface.DEFAULT).apply {
            paint.set(durationTimeTextPaint)
        }
    }

    /**
     * The minimum visible start Time, 0 by default
     */

    var minVisibleTimeInNano: Long = 0L

    /**
     * The maximum visible time, values less than or equal to 0 remove the limit
     */
    var maxVisibleTimeInNano: Long = Long.MAX_VALUE
        set(value) {
            // Zero or negative turns the upper limit off by storing Long.MAX_VALUE.
            field = if (value <= 0L) Long.MAX_VALUE else value
        }

    /**
     * Calculates the Start time value from a marker Value
     *
     * Set this for a custom getter
     */

    var getStartTimeInNanoseconds: () -> Long = {
        selectedVideo?.trimStartInNano ?: trimSettings.getStartTimeInNanoseconds()
    }
    /**
     * Calculates the Start time value from a marker Value
     *
     * Set this for a custom setter
     */

    var setStartTimeInNanoseconds: (Long) -> Unit = { value ->
        selectedVideo?.also {
            // Keeps the part start between 0 and half a second before its end: with the end at 10
            // s, 9.8 s becomes 9.5 s.
            it.trimStartInNano =
                value.clamp(0L, (it.trimEndInNano - HALF_SECOND_IN_NANOSECONDS).butMin(0L))
        } ?: run {
            // Same rule against the composition-wide end time in trimSettings.
            trimSettings.setStartTimeInNanoseconds(
                value.clamp(
                    0L, (endTimeInNanoseconds - HALF_SECOND_IN_NANOSECONDS).butMin(0L)
                )
            )
        }
    }
        set(value) {
            // Installing a custom setter switches setStartAndDuration to the property setters.
            hasDefaultSetter = false
            field = value
        }
    /**
     * Calculates the Current time value from a marker Value
     *
     * Set this for a custom getter
     */

    var getCurrentTimeInNanoseconds: () -> Long = {
        (selectedVideo?.getInternalPresentationTimeInNano(videoState.getPreviewPlayTimeInNano())
            ?: videoState.getPreviewPlayTimeInNano()).butMin(
            startTimeInNanoseconds
        )
    }
    /**
     * Calculates the Current time value from a marker Value
     *
     * Set this for a custom setter
     */

    var setCurrentTimeInNanoseconds: (Long) -> Long = { value ->
        val clampedValue = value.clamp(startTimeInNanoseconds, endTimeInNanoseconds)
        videoState.setSeekTimeInNano((selectedVideo?.getGlobalPresentationTimeInNano(clampedValue) ?: clampedValue) + singleFrameDuration - 1L)
        clampedValue
    }
    /**
     * Calculates the End time value from a marker Value
     *
     * Set this for a custom getter
     */

    var getEndTimeInNanoseconds: () -> Long = {
        (selectedVideo?.trimEndInNano ?: trimSettings.getEndTimeInNanoseconds())
            .let { if (it >= 0L) it else videoDurationInNanoseconds }
    }
    /**
     * Calculates the End time value from a marker Value
     *
     * Set this for a custom setter
     */

    var setEndTimeInNanoseconds: (Long) -> Unit = { value ->
        selectedVideo?.also {
            // Keeps the end at least half a second after the start, capped at the video duration,
            // and at most the part duration: with the start at 2 s, 2.1 s becomes 2.5 s.
            it.trimEndInNano =
                value.clamp(
                    (it.trimStartInNano + HALF_SECOND_IN_NANOSECONDS).butMax(
                        videoDurationInNanoseconds
                    ),
                    it.durationInNano
                )
        } ?: run {
            // Same rule for the composition, bounded above by the full video duration.
            trimSettings.setEndTimeInNanoseconds(
                value.clamp(
                    (startTimeInNanoseconds + HALF_SECOND_IN_NANOSECONDS).butMax(
                        videoDurationInNanoseconds
                    ),
                    videoDurationInNanoseconds
                )
            )
        }
    }
        set(value) {
            // Installing a custom setter switches setStartAndDuration to the property setters.
            hasDefaultSetter = false
            field = value
        }
    /**
     * Called with the dragged thumb when seeking is done
     */

    var onSeekDone: (DraggedThump) -> Unit = { }

    override fun draw(canvas: Canvas) {
        // Every pooled rectangle in this pass is chained onto this mark and recycled once at the
        // end.
        val mark = RecyclerMark.obtain()
        super.draw(canvas)

        // Determine whether the current state is in a selection.
        val isInSelection = !hasDefaultValues && drawInsideSelectedArea

        val roundedRectRadius = timeLineRangeCornerRadius

        val viewBounds = obtainViewArea()
        mark.last.setAlsoRecyclable(viewBounds)
        mark.last = viewBounds

        // Calculate the area of the time line.
        val totalBounds = obtainTimeLineArea()
        mark.last.setAlsoRecyclable(totalBounds)
        mark.last = totalBounds

        // Calculate the selected area.
        val selectionArea = obtainTimeLineSelectionArea()
        mark.last.setAlsoRecyclable(selectionArea)
        mark.last = selectionArea

        // Calculate the total bounding box with respect to the margin.
        val timeLineBounds = obtainTimeLineBounds()
        mark.last.setAlsoRecyclable(timeLineBounds)
        mark.last = timeLineBounds

        // Indicator of the current time.
        val currentTimeIndicatorRect = obtainThumbRect()
        mark.last.setAlsoRecyclable(currentTimeIndicatorRect)
        mark.last = currentTimeIndicatorRect

        val leftThumbMarkRect =
            obtainThumbMarkRect(
                (selectionArea.left + timeLineBounds.left) / 2,
                timeLineBounds.centerY()
            )
        mark.last.setAlsoRecyclable(leftThumbMarkRect)
        mark.last = leftThumbMarkRect

        val rightThumbMarkRect =
            obtainThumbMarkRect(
                (selectionArea.right + timeLineBounds.right) / 2,
                timeLineBounds.centerY()
            )
        mark.last.setAlsoRecyclable(rightThumbMarkRect)
        mark.last = rightThumbMarkRect

        val thumbnailHeight = totalBounds.height
        val thumbnailWidth = totalBounds.width

        // Number of tiles across the unzoomed width: 1000 px at 88 px height with aspect 30/88
        // gives 1000 / 30, about 33.
        val frameImageAspect =
            thumbnailWidth.toFloat() / (thumbnailHeight * targetFrameImageAspect)

        val totalFrameCount = totalFrameCount
        // Frames per tile, derived from total frames over tiles across and passed through
        // upscaleToLog2.
        val frameSteps = (totalFrameCount / frameImageAspect).roundToInt().upscaleToLog2()
        // Tile count for the current zoom: the rounded zoom through upscaleToLog2 times the tile
        // count at zoom 1, with frameSteps floored at 1.
        val currentFrameCount =
            timeViewZoom.roundToInt().upscaleToLog2() * (totalFrameCount / frameSteps.butMin(1))
        // Tile width so all tiles together span the zoomed timeline width.
        val currentFrameWidth =
            thumbnailWidth * timeViewZoom / currentFrameCount

        val maxVisibleTime = videoDurationInNanoseconds
        // Left edge of drawable content on screen, the position of time 0 or of the minimum
        // visible time, whichever lies further right.
        val viewMinEdge =
            convertTimeToScreenPos(0).butMin(convertTimeToScreenPos(minVisibleTimeInNano))
        var viewMaxEdge = convertTimeToScreenPos(maxVisibleTime)
        // The right edge is also capped at the maximum visible time; a position at or below -1 is
        // replaced by Float.MAX_VALUE so it does not cap.
        val finalViewEdge = convertTimeToScreenPos(maxVisibleTimeInNano).takeIf { it > -1F } ?: Float.MAX_VALUE
        viewMaxEdge = viewMaxEdge.butMax(finalViewEdge)

        var startOffset = viewMinEdge

        // Moves a start left of the view onto the tile grid just left of the view: -250 px with
        // 100 px tiles becomes -50, which keeps the tile count low when zoomed in.
        if (startOffset < 0) {
            startOffset %= currentFrameWidth
        }

        // Source rectangle for drawBitmap, wrapped in a mark so it is recycled with the rest.
        val drawRect = RectRecycler.obtain()
        val drawRectMark = RecyclerMark.obtain()
        drawRectMark.wrappedObj = drawRect
        mark.last.setAlsoRecyclable(drawRectMark)
        mark.last = drawRectMark

        val previewFrameRect =
            MultiRect.obtain(
                startOffset, totalBounds.top,
                startOffset + currentFrameWidth, totalBounds.bottom
            )
        mark.last.setAlsoRecyclable(previewFrameRect)
        mark.last = previewFrameRect

        val isCompositionPart = selectedVideo != null

        // The layer isolates the tiles so the DST_IN fade below affects only them.
        if (currentFrameCount > 0 && isVideoLoaded) {
            canvas.saveLayer(viewBounds, null, Canvas.ALL_SAVE_FLAG)

            cancelRequest.clear()
            thumbnailRequestsLock.withLock {
                cancelRequest.addAll(thumbnailRequests.keys)
            }

            try {
                // Walks tile by tile from the left until a tile starts past the view's right edge.
                while (previewFrameRect.left < viewBounds.right) {
                    var timeFrameROI = convertPosToTime(previewFrameRect.left, false)
                    // Snaps the tile time to a frame id on the tile grid: with 1800 frames, 60
                    // tiles and a 60 s video, 12.4 s gives round(12.4) = 12, then 12 * 1800 / 60 =
                    // frame 360.
                    var frameIndex =
                        (timeFrameROI * currentFrameCount.toDouble() / maxVisibleTime.toDouble()).roundToInt() * totalFrameCount / currentFrameCount

                    // Time floored at 1 ns before looking up the part.
                    timeFrameROI = timeFrameROI.butMin(1)
                    val partOfTimeFrameROI = getPartAtNanoTime(timeFrameROI)
                    // Gaps without a part are skipped one tile at a time.
                    if (partOfTimeFrameROI == null) {
                        previewFrameRect.offset(previewFrameRect.width, 0F)
                        continue
                    }

                    // Right limit for this tile: the end of its part in a composition, capped at
                    // viewMaxEdge.
                    val partOffsetRight =
                        if (!isCompositionPart)
                            viewMaxEdge.butMax(
                                convertTimeToScreenPos(partOfTimeFrameROI.globalEndInNano)
                            )
                        else viewMaxEdge


                    // Tiles crossing the content start or part end are drawn inside a clipped
                    // layer instead of plainly.
                    val shouldDrawMask = previewFrameRect.left < viewMinEdge
                        || previewFrameRect.right > partOffsetRight

                    if (!isCompositionPart) {
                        // Skipp the overlap with the end-start edge
                        frameIndex = frameIndex.clamp(
                            (partOfTimeFrameROI.globalStartInNano * totalFrameCount.toLong() / maxVisibleTime).toInt() + 1,
                            (partOfTimeFrameROI.globalEndInNano * totalFrameCount.toLong() / maxVisibleTime).toInt()
                        )
                    }
                    // Removing the id keeps this request open when the leftovers are cancelled.
                    cancelRequest.remove(frameIndex)

                    // A missing thumbnail falls back to NOTHING_BITMAP; a recycled one skips the
                    // tile.
                    val currentFrame = getFrame(frameIndex) ?: BitmapFactoryUtils.NOTHING_BITMAP
                    if (currentFrame.isRecycled) {
                        previewFrameRect.offset(previewFrameRect.width, 0F)
                        continue
                    }
                    // Size reads are wrapped so that an exception falls back to the previous
                    // source rectangle size.
                    val frameWidth = try {
                        currentFrame.width
                    } catch (e: Exception) {
                        drawRect.width()
                    }
                    val frameHeight = try {
                        currentFrame.height
                    } catch (e: Exception) {
                        drawRect.height()
                    }

                    if (frameWidth != drawRect.width() || frameWidth != drawRect.height()) {
                        // The source rectangle is computed by generateCenteredRect from the tile
                        // size and the bitmap size, then rounded into drawRect.
                        MultiRect.generateCenteredRect(
                            MultiRect.obtainIn(
                                mark
                            ), previewFrameRect.width.roundToInt(), previewFrameRect.height.roundToInt(),
                            frameWidth, frameHeight, true
                        ).round(drawRect)
                    }

                    // Drawing exceptions are swallowed, so one bad bitmap leaves a gap instead of
                    // aborting the pass.
                    if (!shouldDrawMask) {
                        try {
                            canvas.drawBitmap(
                                currentFrame,
                                drawRect, previewFrameRect, frameThumbnailPaint
                            )
                        } catch (e: Exception) {

                        }
                        previewFrameRect.offset(previewFrameRect.width, 0F)
                    } else {
                        val maskRect =
                            MultiRect.obtainIn(
                                mark, previewFrameRect
                            )
                        // The mask covers only the part of the tile between the content start and
                        // the part's right limit; saveLayer with these bounds clips the bitmap to
                        // it.
                        maskRect.left = maskRect.left.butMin(viewMinEdge)
                        maskRect.right = maskRect.right.butMax(partOffsetRight)

                        canvas.saveLayer(maskRect, null, Canvas.ALL_SAVE_FLAG)
                        try {
                            canvas.drawBitmap(
                                currentFrame,
                                drawRect, previewFrameRect, frameThumbnailPaint
                            )
                        } catch (e: Exception) {

                        } finally {
                            canvas.restore()
                        }

                        // A tile crossing the part end jumps to that end so the next tile starts
                        // at the boundary; a tile already past it jumps to just after the next
                        // part's start, and the loop stops when no next part exists or it
                        // overlaps.
                        if (previewFrameRect.left < partOffsetRight) {
                            previewFrameRect.offsetTo(partOffsetRight, previewFrameRect.top)
                        } else {
                            val nextPart =
                                getPartAtNanoTime(timeFrameROI.butMin(1), 1)
                            if (nextPart == null
                                || nextPart.globalStartInNano < partOfTimeFrameROI.globalEndInNano
                            ) {
                                break
                            }

                            previewFrameRect.offsetTo(
                                convertTimeToScreenPos(nextPart.globalStartInNano) + 1,
                                previewFrameRect.top
                            )
                        }
                    }
                }
            } finally {
                // Runs even if the tile loop throws, so the outside fade and the layer restore
                // always happen.
                if (drawOutsideSelectedArea) {
                    val outsideLeft = MultiRect.obtainIn(mark, viewBounds)
                    outsideLeft.right = selectionArea.left
                    canvas.drawRect(outsideLeft, outSideAlphaCleanPaint)

                    val outsideRight = MultiRect.obtainIn(mark, viewBounds)
                    outsideRight.left = selectionArea.right
                    canvas.drawRect(outsideRight, outSideAlphaCleanPaint)
                }
                // Composites the faded tile layer onto the canvas.
                canvas.restore()
            }
        }

        // Closes requests that no tile of this pass asked for, such as frames scrolled out of
        // view.
        cancelOutdatedRequests(cancelRequest)

        // Separate layer so the cut-out and the DST_OVER overlay affect only the range frame, not
        // the thumbnails beneath.
        canvas.saveLayer(timeLineBounds, null, Canvas.ALL_SAVE_FLAG)

        if (controlsEnabled) {
            // NOTE: The order of the draw calls is important!

            timeLineBoundsPaint.color = when {
                // Default values win over any limit color; with interpolation the frame color is
                // blended by fade progress.
                hasDefaultValues -> timeLineRangeThumbHasDefaultColor
                interpolateIndicatorColor -> {
                    val color1 = timeLineRangeThumbColor
                    val color2 = timeLineRangeThumbLimitReachedColor
                    val progress = isLimitReachedProgress()
                    val red1 = Color.red(color1)
                    val red2 = Color.red(color2)
                    val green1 = Color.green(color1)
                    val green2 = Color.green(color2)
                    val blue1 = Color.blue(color1)
                    val blue2 = Color.blue(color2)
                    val alpha1 = Color.alpha(color1)
                    val alpha2 = Color.alpha(color2)
                    Color.argb(
                        (alpha1 + (alpha2 - alpha1) * progress.clamp(0F, 1F)).roundToInt(),
                        (red1 + (red2 - red1) * progress.clamp(0F, 1F)).roundToInt(),
                        (green1 + (green2 - green1) * progress.clamp(0F, 1F)).roundToInt(),
                        (blue1 + (blue2 - blue1) * progress.clamp(0F, 1F)).roundToInt()
                    )
                }
                // Without interpolation the limit color shows only while progress is above 0.9,
                // the first 50 ms of a 500 ms fade.
                isLimitReachedProgress() > 0.9 -> {
                    // Final color animation state
                    timeLineRangeThumbLimitReachedColor
                }
                else -> timeLineRangeThumbColor
            }

            // Filled rounded frame including handles and borders; the selection is then cleared
            // from it.
            canvas.drawRoundRect(
                timeLineBounds,
                roundedRectRadius,
                roundedRectRadius,
                timeLineBoundsPaint
            )

            // Draw the cut out of the selected Area
            canvas.drawRect(selectionArea, cutOutPaint)
        }

        if (isInSelection) {
            // If in selection, indicate this with an overlay.
            canvas.drawRect(selectionArea, timeLineSelectedAreaOverlayPaint)
        }

        // Composites the frame layer, showing the thumbnails through the cleared selection.
        canvas.restore()

        if (controlsEnabled) {
            drawRangeMarker(canvas, leftThumbMarkRect)
            drawRangeMarker(canvas, rightThumbMarkRect)
        }

        if (advancedInformationMode && controlsEnabled) {
            // Label showing the trimmed length, drawn only for a positive duration.
            val duration = (endTimeInNanoseconds - startTimeInNanoseconds).butMin(0L)
            if (duration > 0L) {
                val timeText = convertTimeToText(duration)

                val textBounds = drawableFont.boundsOf(timeText, uiDensity * 12)
                mark.last.setAlsoRecyclable(textBounds)
                mark.last = textBounds

                val selectedTimeBounds = MultiRect.obtain(textBounds)
                selectedTimeBounds.addMargin(
                    uiDensity * 8,
                    uiDensity * 8
                )
                mark.last.setAlsoRecyclable(selectedTimeBounds)
                mark.last = selectedTimeBounds

                canvas.save()
                try {
                    // Aligns the label's right edge with the selection end, capped at the view's
                    // right edge, and its top with the selection top; subtracting the bounds' left
                    // and top lets text drawn at the origin land inside the background.
                    canvas.translate(
                        selectionArea.right.butMax(viewBounds.right) - selectedTimeBounds.width - selectedTimeBounds.left,
                        (selectionArea.top - selectedTimeBounds.top)
                    )

                    canvas.drawRect(
                        selectedTimeBounds,
                        durationTimeBackgroundPaint
                    )

                    canvas.drawText(timeText, 0f, 0f, drawableFont.paint)
                } finally {
                    canvas.restore()
                }
            }
        }

        // The playhead is hidden while a range handle or the whole range is being dragged.
        if (currentDraggingThump == DraggedThump.TIME || currentDraggingThump == null) {
            canvas.drawRoundRect(
                currentTimeIndicatorRect,
                currentTimeIndicatorRect.width(),
                currentTimeIndicatorRect.width(),
                timeLineThumpPaint
            )
        }

        // ensure the animation continues
        if (isLimitReachedProgress() > 0.0001F)
            postInvalidate()


        // Returns all pooled rectangles of this pass.
        mark.recycle()
    }

    override fun onLayout(changedCanvas: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changedCanvas, left, top, right, bottom)
        // systemGestureExclusionRects exists from API 29 on.
        if (Build.VERSION.SDK_INT >= 29) {
            val inset = rootView.rootWindowInsets.systemGestureInsets

            // Set a larger exclusion rect to prioritize this view instead of swipe gesture.
            exclusionRects[0].set(0, 0, inset.left, height)
            // Each exclusion zone spans the system gesture inset width at its side of the view and
            // its full height.
            exclusionRects[1].set(width - inset.right, 0, width, height)

            systemGestureExclusionRects = exclusionRects
        }
    }
}
