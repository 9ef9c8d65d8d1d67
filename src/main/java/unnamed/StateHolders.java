/*
 * Holds one shared compose value, created once at class load with a JsonElementFactory.
 */
package unnamed;

public abstract class StateHolders {
	public static final androidx.compose.runtime.a0 sharedState;

	static {
		sharedState = androidx.compose.runtime.k.c(null, new JsonElementFactory((byte) 9), 1, null);
	}
}
