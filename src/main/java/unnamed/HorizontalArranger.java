/*
 * Computes a horizontal position from a rect, packed space, size and layout direction.
 */
package unnamed;

public interface HorizontalArranger {
    public int calculatePosition(androidx.compose.ui.unit.IntRect density, long space, int size,
            androidx.compose.ui.unit.LayoutDirection layoutDirection);
}
