/*
 * Function0 that builds a new androidx.compose.material3.y on each invoke. It passes the stored
 * set, the two Function0 callbacks, the Function1 and the flag, with ActionHandler.Hidden always
 * in the fourth place.
 */
package unnamed;

import java.util.Set;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class HiddenStateFactory implements Function0 {

	public final Set savedStateHandle;
	public final Function0 onShow;
	public final Function0 onDismiss;
	public final Function1 onDismissRequest;
	public final boolean savedStateRegistry;

	public HiddenStateFactory(Set savedStateHandle, Function0 onShow, Function0 onDismiss, Function1 onDismissRequest, boolean savedStateRegistry) {
		ActionHandler hidden = ActionHandler.Hidden;
		this.savedStateHandle = savedStateHandle;
		this.onShow = onShow;
		this.onDismiss = onDismiss;
		this.onDismissRequest = onDismissRequest;
		this.savedStateRegistry = savedStateRegistry;
	}

	@Override
	public final Object invoke() {
		// A fresh object is built on every call; nothing is cached between calls.
		ActionHandler hidden = ActionHandler.Hidden;
		return new androidx.compose.material3.y(this.savedStateHandle, this.onShow, this.onDismiss, hidden, this.onDismissRequest, this.savedStateRegistry);
	}
}
