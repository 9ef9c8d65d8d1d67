/*
 * Captures every argument of one PagerComposables.pager call and replays it when invoked with a
 * composer and an Integer. invoke passes the stored values through unchanged, apart from the two
 * flag words, which go through androidx.compose.runtime.c0.a; the first also gets bit 0 forced on.
 * No field is computed from another. Changing the pager's parameter list means updating the
 * fields, the constructor and the call in invoke together, in the same order.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

public final class PagerContentLambda implements Function2 {
    public final androidx.compose.ui.g modifier;
    public final androidx.compose.foundation.pager.d state;
    public final androidx.compose.foundation.layout.k0 contentPadding;
    public final boolean reverseLayout;
    public final androidx.compose.foundation.gestures.k flingBehavior;
    public final boolean userScrollEnabled;
    public final androidx.compose.foundation.n overscrollEffect;
    /**
     * Stored and forwarded as given; the constructor checks no range.
     */
    public final int beyondBoundsPageCount;
    public final float pageSpacing;
    public final androidx.compose.foundation.pager.a pageSize;
    public final androidx.compose.ui.input.nestedscroll.a nestedScrollConnection;
    public final Function1 onPageChanged;
    public final androidx.compose.ui.b.b_2 horizontalAlignment;
    public final androidx.compose.ui.b.c verticalAlignment;
    public final androidx.compose.foundation.gestures.snapping.a snapPosition;
    public final androidx.compose.foundation.gestures.a decayAnimation;
    public final Function4 pageContent;
    /**
     * Two int flag words passed as the last two pager arguments; flags gets bit 0 set on every
     * invoke while flags1 goes through c0.a as stored.
     */
    public final int flags;
    public final int flags1;

    public PagerContentLambda(androidx.compose.ui.g modifier, androidx.compose.foundation.pager.d state,
            androidx.compose.foundation.layout.k0 contentPadding, boolean reverseLayout,
            androidx.compose.foundation.gestures.k flingBehavior, boolean userScrollEnabled,
            androidx.compose.foundation.n overscrollEffect, int beyondBoundsPageCount, float pageSpacing,
            androidx.compose.foundation.pager.a pageSize,
            androidx.compose.ui.input.nestedscroll.a nestedScrollConnection, Function1 onPageChanged,
            androidx.compose.ui.b.b_2 horizontalAlignment, androidx.compose.ui.b.c verticalAlignment,
            androidx.compose.foundation.gestures.snapping.a snapPosition,
            androidx.compose.foundation.gestures.a decayAnimation, Function4 pageContent, int flags, int flags1) {
        androidx.compose.foundation.gestures.g orientation = androidx.compose.foundation.gestures.g.Vertical;
        this.modifier = modifier;
        this.state = state;
        this.contentPadding = contentPadding;
        this.reverseLayout = reverseLayout;
        this.flingBehavior = flingBehavior;
        this.userScrollEnabled = userScrollEnabled;
        this.overscrollEffect = overscrollEffect;
        this.beyondBoundsPageCount = beyondBoundsPageCount;
        this.pageSpacing = pageSpacing;
        this.pageSize = pageSize;
        this.nestedScrollConnection = nestedScrollConnection;
        this.onPageChanged = onPageChanged;
        this.horizontalAlignment = horizontalAlignment;
        this.verticalAlignment = verticalAlignment;
        this.snapPosition = snapPosition;
        this.decayAnimation = decayAnimation;
        this.pageContent = pageContent;
        this.flags = flags;
        this.flags1 = flags1;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        androidx.compose.foundation.gestures.g orientation = androidx.compose.foundation.gestures.g.Vertical;
        androidx.compose.runtime.g composer = (androidx.compose.runtime.g) o;
        ((Integer) o1).getClass();
        int updated = androidx.compose.runtime.c0.a(flags | 1);
        int updated1 = androidx.compose.runtime.c0.a(flags1);
        // Order must match the pager signature exactly: the two booleans share a type, as do the
        // int arguments, so a swap among them would still compile.
        PagerComposables.pager(modifier, state, contentPadding, reverseLayout, flingBehavior, userScrollEnabled,
                overscrollEffect, beyondBoundsPageCount, pageSpacing, pageSize, nestedScrollConnection, onPageChanged,
                horizontalAlignment, verticalAlignment, snapPosition, decayAnimation, pageContent, composer, updated,
                updated1);
        return kotlin.d0.a;
    }
}
