/*
 * Mutable holder that pairs an owner with a flags field and a hover input, which start as 0 and
 * null.
 */
package unnamed;

public final class PointerInputState {
	public final androidx.compose.ui.platform.m owner;
	public int flags;
	public androidx.compose.ui.input.pointer.f hoverInput;

	public PointerInputState(androidx.compose.ui.platform.m owner) {
		this.owner = owner;
	}
}
