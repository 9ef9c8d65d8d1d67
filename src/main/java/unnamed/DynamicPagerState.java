/*
 * Pager state whose page count comes from a function kept in a Compose state holder; SAVER pairs
 * the save and restore lambdas used to persist it.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class DynamicPagerState extends androidx.compose.foundation.pager.d {
    public static final androidx.compose.runtime.saveable.e SAVER = androidx.compose.runtime.saveable.a.a(new SaveLambda((byte) 28),
            new RestoreLambda((byte) 13));
    public final androidx.compose.runtime.x pageCountState;

    public DynamicPagerState(int currentPage, float currentPageOffsetFraction, Function0 pageCount) {
        super(currentPage, currentPageOffsetFraction);
        androidx.compose.runtime.x state = androidx.compose.runtime.h0.c(pageCount, null, 2, null);
        this.pageCountState = state;
    }

    @Override
    public final int n() {
        // The function is invoked on every call, so the count is never cached here.
        Function0 pageCount = (Function0) this.pageCountState.getValue();
        int intValue = ((Number) pageCount.invoke()).intValue();
        return intValue;
    }
}
