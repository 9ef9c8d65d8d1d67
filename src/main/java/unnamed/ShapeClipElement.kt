/*
 * Modifier element carrying a width, brush and shape for a ShapeClipNode. update copies only the
 * values that differ onto an existing node and invalidates what each change affects.
 */
package unnamed

import androidx.compose.ui.graphics.w
import androidx.compose.ui.graphics.x
import androidx.compose.ui.unit.e

class ShapeClipElement(
    val width: Float,
    val brush: x,
    val shape: w
) : ModifierElement() {
    override fun create() = ShapeClipNode(width, brush, shape)
    
    override fun update(node: ModifierNode) {
        (node as ShapeClipNode).apply {
            // Width uses the same e.h comparison as equals, so update and equality agree on when
            // the width changed.
            if (!e.h(width, this@ShapeClipElement.width)) {
                width = this@ShapeClipElement.width
                DrawInvalidation.invalidateDraw(this)
            }
            if (brush != this@ShapeClipElement.brush) {
                brush = this@ShapeClipElement.brush
                DrawInvalidation.invalidateDraw(this)
            }
            if (shape != this@ShapeClipElement.shape) {
                shape = this@ShapeClipElement.shape
                // A new shape also invalidates the layer, while width and brush changes only
                // redraw.
                DrawInvalidation.invalidateDraw(this)
                LayerInvalidation.invalidateLayer(this)
            }
        }
    }
    
    override fun hashCode(): Int {
        // The hash is built from the same three properties that equals checks.
        val i = width.hashCode() * 31
        val l = HashUtil.mixLong(brush.b, i, 31)
        return shape.hashCode() + l
    }
    
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShapeClipElement) return false
        
        if (!e.h(width, other.width)) return false
        if (brush != other.brush) return false
        if (shape != other.shape) return false
        
        return true
    }
}
