/*
 * Holds one delegate object, chosen by kind, and implements many unrelated interfaces by casting
 * delegate to whatever type each method needs. Those types include a DrawingContext canvas, a menu
 * popup, a CoordinatorLayout, Resources, an ObjectArrayList of PendingRequest, a NodeSortedSet, a
 * kotlinx.coroutines.flow.e holder, a DecaySpec and a CodedOutput. Each method therefore works
 * only for the kind whose delegate matches its cast, and fails at the cast otherwise. Constructors
 * either take the delegate directly or build it from kind through initialDelegate or
 * initialDelegateFor in the companion.
 */
package unnamed

import android.content.Context
import android.content.res.Resources
import android.os.BaseBundle
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.common.base.Preconditions
import java.io.IOException
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

open class TaggedDelegate : MenuHoverListener, androidx.compose.ui.graphics.drawscope.e, TrackLabelProvider,
    androidx.core.view.c, ApproachAnimator {

    /**
     * Fixed at construction. Apart from the constructors, only toString reads it.
     */
    val kind: Byte
    /**
     * Only the constructors assign this field.
     */
    var delegate: Any?

    constructor(delegate: Any?, kind: Byte) {
        this.kind = kind
        this.delegate = delegate
    }

    /**
     * Hands this to initialDelegate while delegate is still null. Only kind 2 uses the reference,
     * giving PlatformNodeProvider an owner whose delegate is not yet set.
     */
    constructor(kind: Byte) {
        this.kind = kind
        // Some kinds need a back reference to this instance
        delegate = initialDelegate(kind, this)
    }

    /**
     * Kind 18 gets a new value from androidx.compose.runtime.h0.c with false. Every other kind
     * gets the accessibility system service from context.
     */
    constructor(context: Context, kind: Byte) : this(initialDelegateFor(context, kind), kind)

    /**
     * Links both ways: the CodedOutput becomes delegate, and its wrapper points back here.
     * writeMessageField hands that wrapper to the schema.
     */
    constructor(output: CodedOutput) : this(output, 16.toByte()) {
        ProtoInternals.UTF_8
        output.wrapper = this
    }

    constructor(flag: Boolean) : this(AtomicBoolean(flag), 6.toByte())
    constructor(resources: Resources) : this(Preconditions.checkNotNull(resources) as Resources, 23.toByte())
    /**
     * The delegate starts null for this overload whatever flag is, so only methods that never read
     * delegate can be called.
     */
    constructor(kind: Byte, flag: Boolean) : this(null as Any?, kind)
    constructor(textView: TextView) {
        kind = 28
        androidx.core.util.e.e(textView, "textView cannot be null")
        delegate = TextViewEmojiHelper(textView)
    }
    /**
     * Kind 5 holds the two-level segment table produced by buildSegments.
     */
    constructor(modes: IntArray, times: FloatArray, values: Array<FloatArray>) : this(buildSegments(modes, times, values), 5.toByte())

    /**
     * These three forward to the current canvas of the DrawingContext delegate with the same
     * arguments.
     */
    override fun a(path: ShapePath, clipOp: Int) { (delegate as DrawingContext).canvas().a(path, clipOp) }
    override fun b(left: Float, top: Float, right: Float, bottom: Float, clipOp: Int) { (delegate as DrawingContext).canvas().b(left, top, right, bottom, clipOp) }
    override fun c(left: Float, top: Float) { (delegate as DrawingContext).canvas().c(left, top) }

    /**
     * Finds menu's index among the popup's entries by identity. It then posts a MenuHoverTask 200
     * ms from now, tagged with menu as the token so onItemHoverExit can remove it. The next entry
     * is null when menu is the last one.
     */
    override fun onItemHoverEnter(menu: androidx.appcompat.view.menu.f, item: androidx.appcompat.view.menu.h) {
        val menuPopup = delegate as androidx.appcompat.view.menu.b
        val handler: Handler = menuPopup.A
        // A null token removes every queued callback and message on this handler, including tasks
        // queued for other menus.
        handler.removeCallbacksAndMessages(null)
        val entries: ArrayList<*> = menuPopup.C
        val size = entries.size
        var index = 0
        while (true) {
            if (index >= size) {
                index = -1
                break
            }
            if (menu === (entries[index] as MenuEntry).menu) break
            index++
        }
        // A menu that is not in the list schedules nothing, but the earlier clearing has already
        // happened.
        if (index == -1) {
            return
        }
        index++
        val nextEntry: MenuEntry? = if (index < entries.size) entries[index] as MenuEntry else null
        handler.postAtTime(MenuHoverTask(this, nextEntry, item, menu), menu, SystemClock.uptimeMillis() + 200L)
    }

    override fun e(matrix: FloatArray) { (delegate as DrawingContext).canvas().t(matrix) }

    /**
     * pivot packs two raw float bit patterns: x in the high 32 bits and y in the low 32. For
     * example, 0x41200000_41A00000 is (10.0, 20.0). The call to canvas.d is bracketed by canvas.c
     * with the pivot and canvas.c with its negation.
     */
    override fun f(scaleX: Float, scaleY: Float, pivot: Long) {
        val canvas = (delegate as DrawingContext).canvas()
        val pivotXBits = pivot shr 32
        val pivotX = java.lang.Float.intBitsToFloat(pivotXBits.toInt())
        val pivotYBits = pivot and 0xFFFFFFFFL
        canvas.c(pivotX, java.lang.Float.intBitsToFloat(pivotYBits.toInt()))
        canvas.d(scaleX, scaleY)
        canvas.c(-java.lang.Float.intBitsToFloat(pivotXBits.toInt()), -java.lang.Float.intBitsToFloat(pivotYBits.toInt()))
    }

    /**
     * Uses the same pivot unpacking and bracketing as f, around canvas.l with degrees.
     */
    override fun g(degrees: Float, pivot: Long) {
        val canvas = (delegate as DrawingContext).canvas()
        val pivotXBits = pivot shr 32
        val pivotX = java.lang.Float.intBitsToFloat(pivotXBits.toInt())
        val pivotYBits = pivot and 0xFFFFFFFFL
        canvas.c(pivotX, java.lang.Float.intBitsToFloat(pivotYBits.toInt()))
        canvas.l(degrees)
        canvas.c(-java.lang.Float.intBitsToFloat(pivotXBits.toInt()), -java.lang.Float.intBitsToFloat(pivotYBits.toInt()))
    }

    /**
     * An unattached node triggers PreconditionErrors.throwIllegalState before the set is touched.
     */
    fun addSortedNode(node: TreeNode) {
        if (!node.isAttached()) {
            PreconditionErrors.throwIllegalState("DepthSortedSet.add called on an unattached node")
        }
        (delegate as NodeSortedSet).add(node)
    }

    /**
     * This is an overridable hook and does nothing here. createAccessibilityNodeInfo, findFocus
     * and performAccessibilityAction likewise default to null or false.
     */
    open fun addExtraDataToAccessibilityNodeInfo(
        virtualViewId: Int,
        info: androidx.core.view.accessibility.a?,
        extraDataKey: String?,
        arguments: Bundle?
    ) {}

    override fun animateApproach(
        scope: ScrollingScope,
        offset: Float,
        velocity: Float,
        onStep: DeltaConsumer,
        continuation: ApproachContinuation
    ): Any? {
        // The animation state starts at 0 with the caller's velocity. The DecaySpec delegate is
        // passed to animateDecay together with offset and onStep.
        val animationState = AnimationStates.create(0.0f, velocity, 28)
        val result = DecayAnimations.animateDecay(scope, offset, animationState, delegate as DecaySpec, onStep, continuation)
        // A result identical to kotlin.coroutines.intrinsics.a.c() is returned as is. Any other
        // result must be an AnimationOutcome.
        if (result === kotlin.coroutines.intrinsics.a.c()) return result
        return result as AnimationOutcome
    }

    /**
     * Joins the language's display name with the role descriptions, and falls back to label, then
     * to "", when both are empty. An empty tag or "und" contributes nothing. For example, a
     * lowercase name such as "français" becomes "Français" because its first code point is
     * uppercased in the display locale.
     */
    fun getTrackName(format: androidx.media3.common.b): String {
        val language = format.d
        val label = format.b
        var displayName: String
        if (!TextUtils.isEmpty(language) && "und" != language) {
            val locale = Locale.forLanguageTag(language)
            MediaUtil.DEVICE_INFO
            val displayLocale = Locale.getDefault(Locale.Category.DISPLAY)
            displayName = locale.getDisplayName(displayLocale)
            if (!TextUtils.isEmpty(displayName)) {
                try {
                    // Stepping by code point keeps a surrogate pair together. If this throws,
                    // displayName is kept unchanged.
                    val offsetByCodePoints = displayName.offsetByCodePoints(0, 1)
                    displayName = displayName.substring(0, offsetByCodePoints).uppercase(displayLocale) +
                            displayName.substring(offsetByCodePoints)
                } catch (exception: IndexOutOfBoundsException) {
                    // keep displayName as-is
                }
            } else {
                displayName = ""
            }
        } else {
            displayName = ""
        }
        val name = joinWithSeparator(displayName, getRoleDescription(format))
        return if (TextUtils.isEmpty(name)) (if (TextUtils.isEmpty(label)) "" else label) else name
    }

    /**
     * Removes only what onItemHoverEnter posted with this menu as its token.
     */
    override fun onItemHoverExit(menu: androidx.appcompat.view.menu.f, item: androidx.appcompat.view.menu.h) {
        (delegate as androidx.appcompat.view.menu.b).A.removeCallbacksAndMessages(menu)
    }

    /**
     * Each set bit appends one string from the Resources delegate, always in this order: bit 2,
     * bit 4, bit 8, then bit 64 or 1024 (1088 is their sum). For example, flags 6 yield the bit-2
     * and bit-4 strings joined by joinWithSeparator.
     */
    fun getRoleDescription(format: androidx.media3.common.b): String {
        val resources = delegate as Resources
        val roleFlags = format.f
        var description: String = if ((roleFlags and 2) != 0) resources.getString(2131886251) else ""
        if ((roleFlags and 4) != 0) {
            description = joinWithSeparator(description, resources.getString(2131886254))
        }
        if ((roleFlags and 8) != 0) {
            description = joinWithSeparator(description, resources.getString(2131886253))
        }
        if ((roleFlags and 1088) != 0) {
            return joinWithSeparator(description, resources.getString(2131886252))
        }
        return description
    }

    /**
     * Continuations are copied out before any cancel, so changes to requests during cancelling
     * cannot shift the indices read. The check afterwards requires cancelling to have emptied
     * requests.
     */
    fun cancelAllRequests(cause: CancellationException) {
        val requests = delegate as ObjectArrayList
        val count = requests.size
        val continuations = arrayOfNulls<kotlinx.coroutines.d>(count)
        for (index in 0 until count) {
            continuations[index] = (requests.elements[index] as PendingRequest).continuation
        }
        for (index in 0 until count) {
            continuations[index]!!.cancel(cause)
        }
        if (requests.size != 0) {
            CheckErrors.throwIllegalState("uncancelled requests present")
        }
    }

    open fun createAccessibilityNodeInfo(virtualViewId: Int): androidx.core.view.accessibility.a? = null

    /**
     * Does anything only when insets differ from layout.I. It stores them, sets layout.J when
     * insets.f() > 0, and lets the layout skip drawing only when J is false and there is no
     * background, then requests layout. The insets are always returned unchanged.
     */
    override fun onApplyWindowInsets(view: View, insets: androidx.core.view.x): androidx.core.view.x {
        val layout = delegate as CoordinatorLayout
        if (!androidx.core.util.b.a(layout.I, insets)) {
            layout.I = insets
            var index = 0
            val willNotDraw = true
            val hasInsets: Boolean = insets != null && insets.f() > 0
            layout.J = hasInsets
            layout.setWillNotDraw(if (hasInsets || layout.background != null) false else willNotDraw)
            if (!insets.a.s()) {
                val childCount = layout.childCount
                while (index < childCount) {
                    val child: View = layout.getChildAt(index)
                    androidx.core.view.j.a
                    if (child.fitsSystemWindows) {
                        if ((child.layoutParams as CoordinatorLayout.c).b() != null && insets.a.s()) break
                        index++
                    } else index++
                }
            }
            layout.requestLayout()
        }
        return insets
    }

    open fun findFocus(focus: Int): androidx.core.view.accessibility.a? = null

    /**
     * The delegate must be the holder built for kind 19, which starts at InitialStates.INITIAL.
     */
    fun currentState(): TrackedState = (delegate as kotlinx.coroutines.flow.e).value as TrackedState

    /**
     * At load state 1, it checks a fresh EditorInfo filled by updateEditorInfo: the
     * metadata-version key in extras gives FixedState(true), and its absence gives
     * ComposeHelpers.NOT_LOADED. Otherwise it returns a new holder created with false and hands
     * that same holder to EmojiInitCallback.
     */
    fun emojiLoadState(): androidx.compose.runtime.i0 {
        val emoji = EmojiSupport.get()
        return if (emoji.loadState() == 1) {
            val info = EditorInfo()
            emoji.updateEditorInfo(info)
            val extras: BaseBundle? = info.extras
            if (extras == null ||
                !extras.containsKey("android.support.text.emoji.emojiCompat_metadataVersion")
            ) ComposeHelpers.NOT_LOADED else FixedState(true)
        } else {
            val loadedState = androidx.compose.runtime.h0.c(false, null, 2, null)
            emoji.registerInitCallback(EmojiInitCallback(this, emoji, loadedState))
            loadedState
        }
    }

    /**
     * Size packs width in the high 32 bits and height in the low 32. For example, 100 x 50 with
     * left 10, right 5, top 2 and bottom 3 becomes 85 x 45. A negative or NaN dimension fails the
     * >= 0 test and reaches ArgumentErrors.throwIllegalArgument before setSize. canvas.c then
     * receives left and top.
     */
    fun placeAt(left: Float, top: Float, right: Float, bottom: Float) {
        val context = delegate as DrawingContext
        val canvas = context.canvas()
        val width = java.lang.Float.intBitsToFloat((context.size() shr 32).toInt()) - (right + left)
        val height = java.lang.Float.intBitsToFloat((context.size() and 0xFFFFFFFFL).toInt()) - (bottom + top)
        val packed = (java.lang.Float.floatToRawIntBits(width).toLong() shl 32) or
                (java.lang.Float.floatToRawIntBits(height).toLong() and 0xFFFFFFFFL)
        val newSize = androidx.compose.ui.geometry.d.a(packed)
        if (!(java.lang.Float.intBitsToFloat((newSize shr 32).toInt()) >= 0.0f) ||
            !(java.lang.Float.intBitsToFloat((newSize and 0xFFFFFFFFL).toInt()) >= 0.0f)
        ) {
            ArgumentErrors.throwIllegalArgument("Width and height must be greater than or equal to zero")
        }
        context.setSize(newSize)
        canvas.c(left, top)
    }

    /**
     * Empty parts are skipped, and the first non-empty part is taken as is. Each later part is
     * combined with the text so far through a formatted string from the Resources delegate, so
     * Resources is read only once two parts are non-empty. With no non-empty parts the result is
     * "".
     */
    fun joinWithSeparator(vararg parts: String): String {
        var joined = ""
        for (part in parts) {
            if (!part.isEmpty()) {
                joined = if (TextUtils.isEmpty(joined)) {
                    part
                } else {
                    (delegate as Resources).getString(2131886247, joined, part)
                }
            }
        }
        return joined
    }

    /**
     * Kind 0 is the BRADFORD instance and returns a fixed name. Kind 24 defers to the
     * NodeSortedSet delegate.
     */
    override fun toString(): String = when (kind.toInt()) {
        0 -> "Bradford"
        24 -> (delegate as NodeSortedSet).toString()
        else -> super.toString()
    }

    /**
     * Accepts a non-negative position or exactly -9223372036854775807 (Long.MIN_VALUE + 1); any
     * other value fails checkArgument. The position is stored on transformer.r before
     * transformer.t is checked non-null, internal.d() is called and a message with what 4 is sent
     * through internal.j.
     */
    fun seekTo(positionUs: Long) {
        val transformer = delegate as androidx.media3.transformer.i
        val holder = transformer.r
        Preconditions.checkArgument(positionUs >= 0L || positionUs == -9223372036854775807L)
        holder.positionUs = positionUs
        val internal = Preconditions.checkNotNull(transformer.t)
        internal.d()
        val messageHandler = internal.j
        val pooledMessage = MessageHandler.obtainPooledMessage()
        pooledMessage.message = messageHandler.handler.obtainMessage(4, 0, 0, null)
        pooledMessage.sendToTarget()
    }

    open fun performAccessibilityAction(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean = false

    /**
     * Has the same attached-node precondition as addSortedNode, and returns the set's own remove
     * result.
     */
    fun removeSortedNode(node: TreeNode): Boolean {
        if (!node.isAttached()) {
            PreconditionErrors.throwIllegalState("DepthSortedSet.remove called on an unattached node")
        }
        return (delegate as NodeSortedSet).remove(node)
    }

    /**
     * Reads entries straight from the live list over the index range built from 0 and
     * requests.size, resuming each continuation with success. The list is cleared only after every
     * resume.
     */
    fun resumeAllRequests() {
        val requests = delegate as ObjectArrayList
        val range = kotlin.ranges.g.u(0, requests.size)
        var index = range.f()
        val last = range.g()
        if (index <= last) {
            while (true) {
                (requests.elements[index] as PendingRequest)
                    .continuation.u(Result.success(Unit))
                if (index == last) break
                index++
            }
        }
        requests.clear()
    }

    /**
     * Retries until flow.f accepts current and next, re-reading the value each time.
     * ResettableState or INITIAL is always replaced. A RankedState is replaced only by a higher
     * level: for example, 2 replaces 1, but 1 over 2 writes 2 back. A FinalState is kept. Any
     * other type ends the call through Exhaustive.noBranchMatched without writing.
     */
    fun compareAndSetValue(state: TrackedState) {
        val flow = delegate as kotlinx.coroutines.flow.e
        while (true) {
            val current = flow.value
            var next = current as TrackedState
            if (next !is ResettableState && next != InitialStates.INITIAL) {
                if (next !is RankedState) {
                    if (next !is FinalState) {
                        Exhaustive.noBranchMatched()
                        return
                    }
                } else if (state.level > next.level) {
                    next = state
                }
            } else {
                next = state
            }
            if (flow.f(current, next)) return
        }
    }

    /**
     * Brackets the body with start-group (3) and end-group (4) wire-type tags for the same field
     * number, as the protobuf group encoding requires. The body goes through the schema with the
     * wrapper linked in the CodedOutput constructor.
     */
    @Throws(IOException::class)
    fun writeMessageField(fieldNumber: Int, message: Any?, schema: MessageSchema) {
        val output = delegate as CodedOutput
        val protoMessage = message as ProtoMessage?
        output.writeTag(fieldNumber, 3)
        schema.writeTo(protoMessage, output.wrapper)
        output.writeTag(fieldNumber, 4)
    }

    companion object {
        /**
         * A shared kind-0 instance whose delegate is this nine-element float array.
         */
        @JvmField
        val BRADFORD: TaggedDelegate = TaggedDelegate(
            floatArrayOf(
                0.8951f, -0.7502f, 0.0389f,
                0.2664f, 1.7135f, -0.0685f,
                -0.1614f, 0.0367f, 1.0296f
            ),
            0.toByte()
        )

        /**
         * Used when the reflective factory lookup in initialDelegate throws.
         */
        @JvmField
        val fallbackFactory: BasicMessageInfoSource = BasicMessageInfoSource(1.toByte())

        /**
         * Each listed kind gets a new object. Any kind not listed falls through to a
         * CompositeMessageInfoSource, so no kind gets null here.
         */
        private fun initialDelegate(kind: Byte, owner: TaggedDelegate): Any? = when (kind.toInt()) {
            2 -> PlatformNodeProvider(owner)
            7 -> AtomicInteger(0)
            9 -> CopyOnWriteArrayList<Any>()
            25 -> ConcurrentHashMap<Any, Any>(16)
            19 -> kotlinx.coroutines.flow.i.a(InitialStates.INITIAL)
            24 -> NodeSortedSet(NodeComparators.DEPTH_ORDER)
            12 -> ObjectArrayList(arrayOfNulls<PendingRequest>(16))
            else -> {
                ProtoRuntime.INSTANCE
                // getInstance is invoked with a null receiver and no arguments. Any Exception,
                // including a missing class, falls back to fallbackFactory.
                val factory: MessageInfoSource? = try {
                    Class.forName("androidx.datastore.preferences.protobuf.DescriptorMessageInfoFactory")
                        .getDeclaredMethod("getInstance", *arrayOfNulls<Class<*>?>(0))
                        .invoke(null, *arrayOfNulls<Any?>(0)) as MessageInfoSource?
                } catch (exception: Exception) {
                    fallbackFactory
                }
                val composite = CompositeMessageInfoSource()
                // GENERATED is placed first, ahead of the reflective or fallback factory.
                composite.sources = arrayOf<MessageInfoSource?>(BasicMessageInfoSource.GENERATED, factory)
                ProtoInternals.UTF_8
                composite
            }
        }

        private fun initialDelegateFor(context: Context, kind: Byte): Any? = when (kind.toInt()) {
            18 -> androidx.compose.runtime.h0.c(false, null, 2, null)
            else -> {
                val systemService = context.getSystemService("accessibility")
                systemService as AccessibilityManager
            }
        }

        /**
         * Builds one row per interval between consecutive times, so n times give n - 1 rows.
         * values therefore needs at least n arrays.
         */
        private fun buildSegments(
            modes: IntArray,
            times: FloatArray,
            values: Array<FloatArray>
        ): Array<Array<CurveSegment>> {
            val segmentCount = times.size - 1
            val segments = arrayOfNulls<Array<CurveSegment>>(segmentCount)
            var arcMode = 1
            var mode = 1
            var next: Int
            for (index in 0 until segmentCount) {
                // Mode codes: 0 becomes 3, and 4 and 5 keep their value. 1 and 2 set both arcMode
                // and mode, while 3 flips arcMode between 1 and 2 on each use. Any other code
                // keeps the previous mode. For example, codes [3, 3, 0] give modes 2, 1, 3.
                when (modes[index]) {
                    0 -> mode = 3
                    1 -> {
                        arcMode = 1
                        mode = arcMode
                    }
                    2 -> {
                        arcMode = 2
                        mode = arcMode
                    }
                    3 -> {
                        arcMode = if (arcMode == 1) 2 else 1
                        mode = arcMode
                    }
                    4 -> mode = 4
                    5 -> mode = 5
                }
                val startValues = values[index]
                next = index + 1
                val endValues = values[next]
                val startTime = times[index]
                val endTime = times[next]
                // This is half the start array's length, rounded up; for example, 4 values give 2
                // points. The end values are read at the same indices.
                val pointCount = (startValues.size / 2) + (startValues.size % 2)
                val row = arrayOfNulls<CurveSegment>(pointCount)
                for (point in 0 until pointCount) {
                    val xIndex = point shl 1
                    val yIndex = xIndex + 1
                    // Point p pairs indices 2p and 2p + 1 of the start and end arrays, sharing
                    // this interval's mode and times.
                    row[point] = CurveSegment(
                        mode, startTime, endTime,
                        startValues[xIndex], startValues[yIndex], endValues[xIndex], endValues[yIndex]
                    )
                }
                @Suppress("UNCHECKED_CAST")
                segments[index] = row as Array<CurveSegment>
            }
            @Suppress("UNCHECKED_CAST")
            return segments as Array<Array<CurveSegment>>
        }
    }
}
