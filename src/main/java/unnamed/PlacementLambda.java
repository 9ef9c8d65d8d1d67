/*
 * Placement block invoked with a placement scope. It asks the node's alignment for a position,
 * using the stored long, a size packed from the width and height, and the measure scope's layout
 * direction. It then places the stored placeable at that position.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class PlacementLambda implements Function1 {
    public final AlignmentNode node;
    public final long constraints;
    public final int width;
    public final int height;
    public final androidx.compose.ui.layout.t measureScope;
    public final androidx.compose.ui.layout.z placeable;

    public PlacementLambda(AlignmentNode node, long constraints, int width, int height, androidx.compose.ui.layout.t measureScope, androidx.compose.ui.layout.z placeable) {
        this.node = node;
        this.constraints = constraints;
        this.width = width;
        this.height = height;
        this.measureScope = measureScope;
        this.placeable = placeable;
    }

    @Override
    public final Object invoke(Object obj) {

        androidx.compose.ui.layout.z.a layout = (androidx.compose.ui.layout.z.a) obj;

        androidx.compose.ui.b alignment = this.node.alignment;

        // Width goes in the high 32 bits and height in the low 32. Masking the height stops a
        // negative value from spilling into the width bits; width 100 and height 50 give 100<<32 |
        // 50.
        long size = androidx.compose.ui.unit.j.b((long) width << 32 | (height & 0xffffffffL));
        long position = alignment.a(constraints, size, measureScope.getLayoutDirection());

        androidx.compose.ui.layout.z.a.A(layout, placeable, position);

        // Returns Unit, since placing the placeable is the block's only effect.
        return kotlin.Unit.INSTANCE;

    }
}
