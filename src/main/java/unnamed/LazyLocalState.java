/*
 * Compose platform value that serves a packed size and a boolean from snapshot state: the size
 * state is built lazily from a provider on first read, and the boolean starts false.
 */
package unnamed;

import android.content.Context;

public final class LazyLocalState implements androidx.compose.ui.platform.n {
	public LazyLocalState(Context context) {
		this.contextHolder = new TaggedDelegate(context, (byte) 18);
	}

	@Override
	public final long a() {
		// Later calls reuse cachedColor, so the provider runs at most once and any later
		// colorProvider is ignored; with no provider the state starts at PackedSize.DEFAULT.
		androidx.compose.runtime.x colorState = this.cachedColor;
		if (colorState == null) {
			// created on first access from the provider, which is then dropped
			Callback provider = this.colorProvider;
			colorState = androidx.compose.runtime.h0.c(
					provider != null ? (PackedSize) provider.invoke() : PackedSize.DEFAULT, null, 2, null);
			this.cachedColor = colorState;
			this.colorProvider = null;
		}
		return ((PackedSize) colorState.getValue()).packedValue;
	}

	@Override
	public final boolean b() {
		// Unboxes the state value; visibleState starts false and nothing here changes it.
		return (Boolean) this.visibleState.getValue();
	}

	public Callback colorProvider;
	public androidx.compose.runtime.x cachedColor;
	public final androidx.compose.runtime.x visibleState = androidx.compose.runtime.h0.c(Boolean.FALSE, null, 2, null);
	public final TaggedDelegate contextHolder;
}
