/*
 * Exposes one static content value, built once from a ContentLambda of mode 20.
 */
package unnamed;

public abstract class ComposeStubs {
    public static final androidx.compose.runtime.internal.a DefaultContent = androidx.compose.runtime.internal.b.b(-1759434350, false, new ContentLambda((byte) 20));
}
