/*
 * Keeps a float offset, a maximum offset and an int size in Compose runtime state holders, along
 * with the last anchor bounds and a drag state built for one orientation. updateAnchors is the
 * single mutator shown. It resets the maximum to i2 - i and shifts the offset when the bounds'
 * edges change, so the start-to-end span lands between offset and offset + i. It then passes the
 * offset through kotlin.ranges.g.n with 0 and the maximum and stores i.
 */
package unnamed;

public final class OffsetAnchorState {
    public static final androidx.compose.runtime.saveable.e SAVER = androidx.compose.runtime.saveable.a.a(new StateSaveLambda((byte) 11), new StateRestoreLambda((byte) 24));
    public final androidx.compose.runtime.u offsetAnimatable;
    public final androidx.compose.runtime.u maxOffsetState;
    public final androidx.compose.runtime.v sizeState;
    public androidx.compose.ui.geometry.c anchorBounds;
    public long selectionRange;
    public final DraggableStateHolder draggableState;

    public OffsetAnchorState(float f, androidx.compose.foundation.gestures.g orientation) {
        this.offsetAnimatable = androidx.compose.runtime.y.a(f);
        this.maxOffsetState = androidx.compose.runtime.y.a(0.0f);
        this.sizeState = androidx.compose.runtime.e0.a(0);
        this.anchorBounds = androidx.compose.ui.geometry.c.e;
        this.selectionRange = androidx.compose.ui.text.e.b;
        this.draggableState = new DraggableStateHolder(orientation, MultiLambda.DRAG_CALLBACK);
    }

    public final void updateAnchors(androidx.compose.foundation.gestures.g orientation, androidx.compose.ui.geometry.c bounds, int i, int i2) {
        float maxOffset = i2 - i;
        this.maxOffsetState.l(maxOffset);
        float newEdge = bounds.d();
        float oldEdge = this.anchorBounds.d();
        androidx.compose.runtime.u offset = this.offsetAnimatable;
        // Change is detected only from bounds.d() and bounds.h(). If both match the stored bounds,
        // the offset is not shifted and anchorBounds is not replaced, though the final offset
        // write below still runs.
        if (newEdge != oldEdge || bounds.h() != this.anchorBounds.h()) {
            float start;
            float end;
            if (orientation == androidx.compose.foundation.gestures.g.Vertical) {
                start = bounds.h();
                end = bounds.b();
            } else {
                start = bounds.d();
                end = bounds.f();
            }
            float current = offset.a();
            float size = i;
            float visibleEnd = current + size;
            // Shift the offset so the changed bounds come into the visible range.
            float delta;
            // Example: offset 10 and i 100 give visibleEnd 110. An end of 130 gives delta 20 and
            // offset 30, while start 5 with end 25 (length 20, at most 100) gives delta -5 and
            // offset 5.
            if (!(end > visibleEnd)) {
                if (start < current) {
                    float length = end - start;
                    if (length > size) {
                        delta = end - visibleEnd;
                    } else if (length <= size) {
                        delta = start - current;
                    } else {
                        delta = 0.0f;
                    }
                } else {
                    delta = 0.0f;
                }
            } else {
                delta = end - visibleEnd;
            }
            offset.l(offset.a() + delta);
            this.anchorBounds = bounds;
        }
        offset.l(kotlin.ranges.g.n(offset.a(), 0.0f, maxOffset));
        this.sizeState.e(i);
    }
}
