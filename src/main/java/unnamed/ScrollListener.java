/*
 * Callbacks for scroll changes, given as new and old offsets or as a position with a settled flag
 * and state.
 */
package unnamed;

public interface ScrollListener {
    public void onScrollProgress(int scrollX, int scrollY, int oldScrollX, int oldScrollY);

    public void onScrollChanged(int x, int y, boolean settled, int state);
}
