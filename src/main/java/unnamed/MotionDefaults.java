/*
 * Singleton holding a default animation spec and a default MotionState, both built once when the
 * class initializes.
 */
package unnamed;

public final class MotionDefaults {

	public static final MotionDefaults INSTANCE = new MotionDefaults();
	public static final androidx.compose.animation.core.r DEFAULT_SPEC;

	public static final MotionState DEFAULT_STATE;

	static {
		DEFAULT_SPEC = androidx.compose.animation.core.f.c(0.0f, 0.0f, null, 7,null);
		DEFAULT_STATE = new MotionState();
	}
}
