/*
 * Holds one shared padding value built once by layout.j0.c with zero as its first two arguments.
 */
package unnamed;

public abstract class PaddingDefaults
{
    public static final androidx.compose.foundation.layout.k0 defaultPadding;
    
    static {
        defaultPadding = androidx.compose.foundation.layout.j0.c(0.0f, 0.0f, 3, null);
    }
}
