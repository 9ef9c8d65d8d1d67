/*
 * Holds one composable lambda, created once at class load from a ComposableLambdas of kind 17.
 */
package unnamed;

public abstract class CachedComposables {
    public static final androidx.compose.runtime.internal.a composableContent;

    static {
        composableContent = androidx.compose.runtime.internal.b.b(1121996006, false, new ComposableLambdas((byte) 17));
    }
}
