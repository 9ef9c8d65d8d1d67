/*
 * Exposes a zero constant; class initialization also calls e.f on four float values and discards
 * each result.
 */
package unnamed;

public final class Dimens {
    public static final int ZERO;

    static {
        ZERO = 0;
        androidx.compose.ui.unit.e.f(56.0F);
        androidx.compose.ui.unit.e.f(280.0F);
        androidx.compose.ui.unit.e.f(1.0F);
        androidx.compose.ui.unit.e.f(2.0F);
    }
}
