/*
 * Plain mutable record: an index range, two ViewGroups, and started/ended flags.
 */
package unnamed;

import android.view.ViewGroup;

public final class LayoutState {
    public int startIndex;

    public int endIndex;

    public ViewGroup fromView;

    public ViewGroup toView;

    public boolean isStarted;

    public boolean isEnded;
}
