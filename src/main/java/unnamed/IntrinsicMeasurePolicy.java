/*
 * Layout policy that measures every child with the incoming constraints, sizes itself to the
 * widest child width and the tallest child height, and places the children through
 * PlaceablesPlacement. Each measure also publishes that size into the shared MeasuredSizeState,
 * but once a pass with scope.c0() true has run, passes with c0() false stop writing it. The four
 * intrinsic queries each return the largest matching intrinsic among the children, or 0 when there
 * are none.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class IntrinsicMeasurePolicy implements androidx.compose.ui.layout.p {
    /**
     * Starts false and is only ever set to true, so after the first c0() pass the size is written
     * only by later c0() passes.
     */
    public boolean hasMeasured;
    public final MeasuredSizeState sizeState;

    public IntrinsicMeasurePolicy(MeasuredSizeState sizeState) {
        this.sizeState = sizeState;
    }

    @Override
    public final int maxIntrinsicHeight(androidx.compose.ui.layout.g scope, List list, int width) {
        boolean empty = list.isEmpty();
        // Example: children reporting 10, 30 and 20 for the given width give 30; a single child
        // skips the loop and its own value is returned.
        if (empty) return 0;
        int maxHeight = ((androidx.compose.ui.layout.f) list.get(0)).u(width);
        int size = list.size();
        for (int index = 1; index < size; index = index + 1) {
            int height = ((androidx.compose.ui.layout.f) list.get(index)).u(width);
            if (height > maxHeight) maxHeight = height;
            if (index == size - 1) return maxHeight;
        }
        return maxHeight;
    }

    @Override // androidx.compose.ui.layout.p
    public final int maxIntrinsicWidth(androidx.compose.ui.layout.g scope, List list, int height) {
        boolean empty = list.isEmpty();
        if (empty) return 0;
        int maxWidth = ((androidx.compose.ui.layout.f) list.get(0)).f0(height);
        int size = list.size();
        for (int index = 1; index < size; index = index + 1) {
            int width = ((androidx.compose.ui.layout.f) list.get(index)).f0(height);
            if (width > maxWidth) maxWidth = width;
            if (index == size - 1) return maxWidth;
        }
        return maxWidth;
    }

    @Override // androidx.compose.ui.layout.p
    public final androidx.compose.ui.layout.q measure_3p2s80s(androidx.compose.ui.layout.t scope, List measurables, long constraints) {
        ArrayList placeables = new ArrayList<>(measurables.size());
        int maxWidth = 0;
        int maxHeight = 0;
        int count = measurables.size();
        for (int index = 0; index < count; index = index + 1) {
            // Each child gets the same unchanged constraints, so no child's size limits another.
            androidx.compose.ui.layout.z placeable = ((androidx.compose.ui.layout.o) measurables.get(index)).l0(constraints);
            maxWidth = Math.max(maxWidth, placeable.X0());
            maxHeight = Math.max(maxHeight, placeable.L0());
            placeables.add(placeable);
        }
        // Width and height are packed into one long: width in the high 32 bits, height in the low 32 bits.
        // A lookahead pass always records the size; otherwise it is recorded only until a lookahead pass happened.
        if (scope.c0()) {
            this.hasMeasured = true;
            // Example: a 100 by 40 result packs to (100L << 32) | 40; masking keeps the int from
            // sign-extending into the width bits.
            this.sizeState.size.setValue(androidx.compose.ui.unit.j.a(androidx.compose.ui.unit.j.b((long) maxWidth << 32 | maxHeight & 0xFFFFFFFFL)));
        } else if (!hasMeasured) {
            this.sizeState.size.setValue(androidx.compose.ui.unit.j.a(androidx.compose.ui.unit.j.b((long) maxWidth << 32 | maxHeight & 0xFFFFFFFFL)));
        }
        // An empty child list lays out as 0 by 0 with an empty placeable list.
        return androidx.compose.ui.layout.t.p0(scope, maxWidth, maxHeight, null, new PlaceablesPlacement(placeables, (byte) 1), 4, null);
    }

    @Override
    public final int minIntrinsicHeight(androidx.compose.ui.layout.g scope, List list, int width) {
        boolean empty = list.isEmpty();
        if (empty) return 0;
        // Minimum intrinsics still take the largest child minimum, not the smallest.
        int maxHeight = ((androidx.compose.ui.layout.f) list.get(0)).R(width);
        int size = list.size();
        for (int index = 1; index < size; index = index + 1) {
            int height = ((androidx.compose.ui.layout.f) list.get(index)).R(width);
            if (height > maxHeight) maxHeight = height;
            if (index == size - 1) return maxHeight;
        }
        return maxHeight;
    }

    @Override
    public final int minIntrinsicWidth(androidx.compose.ui.layout.g scope, List list, int height) {
        boolean empty = list.isEmpty();
        if (empty) return 0;
        int maxWidth = ((androidx.compose.ui.layout.f) list.get(0)).b0(height);
        int size = list.size();
        for (int index = 1; index < size; index = index + 1) {
            int width = ((androidx.compose.ui.layout.f) list.get(index)).b0(height);
            if (width > maxWidth) maxWidth = width;
            if (index == size - 1) return maxWidth;
        }
        return maxWidth;
    }
}
