/*
 * Describes a modifier that draws a painter: create builds a PainterDrawNode from the element's
 * fields, and update copies them onto an existing node. Update asks for remeasurement only when
 * sizing can change, and it always asks for a redraw. equals and hashCode use the same five
 * fields, and sizeToIntrinsics is fixed to true in every node, hash and string.
 */
package unnamed

import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale

/**
 * Modifier element that creates and updates a [PainterDrawNode] from [painter], [alignment],
 * [contentScale], [alpha] and [colorFilter].
 */
internal class PainterModifierElement(
    val painter: Painter,
    val alignment: Alignment,
    val contentScale: ContentScale,
    val alpha: Float,
    val colorFilter: ColorFilter?,
): ModifierElement<DrawNodeBase> () {
    override fun create(): DrawNodeBase {
        val node = PainterDrawNode()
        node.painter = painter
        node.sizeToIntrinsics = true
        node.alignment = alignment
        node.contentScale = contentScale
        node.alpha = alpha
        node.colorFilter = colorFilter
        return node
    }

    override fun update(node: DrawNodeBase) {
        val painterNode = node as PainterDrawNode
        // invalidateWrapper compares the old painter's intrinsic size with the new one,
        // so it is computed before the painter is replaced.
        val invalidateWrapper =
            !painterNode.sizeToIntrinsics ||
                    painterNode.painter.intrinsicSize != painter.intrinsicSize

        painterNode.painter = painter
        painterNode.sizeToIntrinsics = true
        painterNode.alignment = alignment
        painterNode.contentScale = contentScale
        painterNode.alpha = alpha
        painterNode.colorFilter = colorFilter

        // For example, swapping a 24x24 painter for a 48x48 one triggers remeasurement, while a
        // new painter of equal intrinsic size only triggers a redraw.
        if (invalidateWrapper) {
            LayoutInvalidation.invalidateMeasurement(painterNode)
        }

        DrawInvalidation.invalidateDraw(painterNode)
    }

    override fun hashCode(): Int {
        var result = painter.hashCode()
        // 1231 is the value true.hashCode() returns, so the fixed flag hashes like a Boolean field
        // would.
        result = 31 * result + 1231 // hashing value for sizeToIntrinsics
        result = 31 * result + alignment.hashCode()
        result = 31 * result + contentScale.hashCode()
        result = 31 * result + alpha.hashCode()
        result = 31 * result + (colorFilter?.hashCode() ?: 0)
        return result
    }

    /**
     * alpha is compared with compareTo rather than ==, so NaN equals NaN and 0.0f differs from
     * -0.0f, which agrees with alpha.hashCode().
     */
    override fun equals(other: Any?) = other is PainterModifierElement &&
                painter == other.painter &&
                alignment == other.alignment &&
                contentScale == other.contentScale &&
                alpha.compareTo(other.alpha) == 0 &&
                colorFilter == other.colorFilter

    override fun toString() =
        "PainterElement(" +
                "painter=$painter, " +
                "sizeToIntrinsics=true, " +
                "alignment=$alignment, " +
                "contentScale=$contentScale, " +
                "alpha=$alpha, " +
                "colorFilter=$colorFilter)"
}
