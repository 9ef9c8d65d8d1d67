/*
 * Bundles a list item with an offset and a reverse flag, all fixed at construction.
 */
package unnamed;

public final class SizedPosition {
    public final ListItem item;
    public final androidx.compose.ui.unit.h offset;
    public final boolean isReverse;

    public SizedPosition(ListItem item, androidx.compose.ui.unit.h offset, boolean reverse) {
        this.item = item;
        this.offset = offset;
        this.isReverse = reverse;
    }
}
