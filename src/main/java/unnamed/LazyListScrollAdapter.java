/*
 * Adapts a lazy list state to ScrollAdapter, re-reading layout info from the state on every call
 * rather than caching it.
 */
package unnamed;

public final class LazyListScrollAdapter implements ScrollAdapter {
	public LazyListScrollAdapter(androidx.compose.foundation.lazy.f state) {
		this.state = state;
	}

	@Override
	public final int getPageSize() {
		androidx.compose.foundation.lazy.f lazyListState = this.state;
		boolean isEmpty = lazyListState.h().n().isEmpty();
		if (isEmpty) {
			return 0;
		}
		androidx.compose.foundation.lazy.d layoutInfo = lazyListState.h();
		// viewport size along the main axis, unpacked from the packed width/height value
		int viewportSize = (int) (layoutInfo.c() == androidx.compose.foundation.gestures.g.Vertical
				? layoutInfo.b() & 0xffffffffL
				: layoutInfo.b() >> 32);
		// With a viewport of 1000 and an average item size of 300, integer division gives 3; an
		// average of 0 skips the division and returns 1.
		int averageItemSize = LazyLayoutMetrics.averageItemSize(lazyListState.h());
		if (averageItemSize == 0) {
			return 1;
		}
		return kotlin.ranges.g.e(viewportSize / averageItemSize, 1);
	}

	@Override
	public final int getFirstVisibleIndex() {
		// Negative indexes from the state are raised to 0.
		return Math.max(0, this.state.g());
	}

	@Override
	public final int getItemCount() {
		return this.state.h().e();
	}

	@Override
	public final int getLastVisibleIndex() {
		// Capped at itemCount - 1 so the index never points past the last item.
		return Math.min(getItemCount() - 1,
				kotlin.collections.j.Q(this.state.h().n()).getIndex());
	}

	@Override
	public final boolean hasVisibleItems() {
		return !this.state.h().n().isEmpty();
	}

	public final androidx.compose.foundation.lazy.f state;
}
