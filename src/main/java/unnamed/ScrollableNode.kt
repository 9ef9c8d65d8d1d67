/*
 * Holds what a lazy scrollable layout exposes to accessibility and writes it out in
 * applySemantics. The constructor stores its inputs and then calls initScrollAxis, which builds
 * the axis range from SemanticsNodeProvider codes 0 and 1 and creates the scroll action only when
 * enabled. applySemantics reads those prebuilt fields, so after reverseDirection or isEnabled
 * changes, initScrollAxis must run again before the new values show up.
 */
package unnamed

import androidx.compose.foundation.gestures.Orientation

// Semantics node of a lazy scrollable layout: publishes the axis range, the index lookup,
// scroll-to-index, the viewport length and the collection info.
class ScrollableNode : ModifierNodeBase, SemanticsModifier {
    /**
     * Assigned by initScrollAxis; reading it before the constructor finishes throws.
     */
    lateinit var scrollAxisRange: ScrollAxisRange

    /**
     * Null while disabled, which leaves ScrollToIndex out of the semantics.
     */
    @JvmField
    var onScrollAction: SemanticsNodeLambda? = null

    @JvmField
    var scrollState: ItemProviderSource

    @JvmField
    var scrollSource: LazySemanticState

    @JvmField
    var orientation: Orientation

    @JvmField
    var reverseDirection: Boolean

    @JvmField
    var isEnabled: Boolean

    /**
     * Created once and reused as the IndexForKey value on every application.
     */
    @JvmField
    val scrollAxisInit: SemanticsNodeLambda

    constructor(state: ItemProviderSource, source: LazySemanticState, orientation: Orientation, reverseScrolling: Boolean, enabled: Boolean) : super() {
        this.scrollSource = source
        this.scrollState = state
        this.orientation = orientation
        this.reverseDirection = reverseScrolling
        this.isEnabled = enabled
        this.scrollAxisInit = SemanticsNodeLambda(this, 0)
        // Called last so reverseDirection and isEnabled are already set when it reads them.
        this.initScrollAxis()
    }

    fun initScrollAxis() {
        this.scrollAxisRange = ScrollAxisRange(SemanticsNodeProvider(this, 0), SemanticsNodeProvider(this, 1), this.reverseDirection)
        this.onScrollAction = if (this.isEnabled) SemanticsNodeLambda(this, 1) else null
    }

    override fun applySemantics(semantics: androidx.compose.ui.semantics.g) {
        androidx.compose.ui.semantics.f.r(semantics)
        semantics.d(SemanticsPropertyKeys.IndexForKey, this.scrollAxisInit)
        // Vertical fills the vertical range key; any other orientation fills the horizontal key.
        if (this.orientation == Orientation.Vertical) {
            semantics.d(SemanticsPropertyKeys.VerticalScrollAxisRange, this.scrollAxisRange)
        } else {
            semantics.d(SemanticsPropertyKeys.HorizontalScrollAxisRange, this.scrollAxisRange)
        }
        val scrollAction = this.onScrollAction
        if (scrollAction != null) {
            semantics.d(SemanticsActionKeys.ScrollToIndex, AccessibilityActionEntry(null, scrollAction))
        }
        // Unlike the cached lambdas, the viewport length provider is rebuilt on every application.
        val viewportLength = SemanticsNodeProvider(this, 2)
        semantics.d(SemanticsActionKeys.GetScrollViewportLength, AccessibilityActionEntry(null, FunctionAdapter(viewportLength, 15)))
        // Collection info is fetched anew each time semantics are applied.
        val collectionInfo = this.scrollSource.collectionInfo()
        semantics.d(SemanticsPropertyKeys.CollectionInfo, collectionInfo)
    }

    override fun shouldAutoInvalidate(): Boolean {
        return false
    }
}
