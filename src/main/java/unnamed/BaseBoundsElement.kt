/*
 * Default behaviour for elements holding two counts: layoutChildren only updates the positioned
 * text from operation argument 0, and createOverlay produces no node.
 */
package unnamed

abstract class BaseBoundsElement(val primaryCount: Int = 0, val secondaryCount: Int = 0) {
    open fun layoutChildren(
        args: OperationArgs,
        applier: androidx.compose.runtime.a<*>,
        positioned: PositionedText,
        layoutResult: TextLayoutResult,
        coordinates: LayoutCoordinates?
    ) {
        positioned.update(args.getArg(0))
    }

    open fun createOverlay(args: OperationArgs): ComposeNode? {
        return null
    }

    /**
     * A class without a simple name, such as an anonymous subclass, prints as an empty string.
     */
    final override fun toString(): String = this::class.simpleName ?: ""
}
