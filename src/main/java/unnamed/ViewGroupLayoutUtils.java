/*
 * Static helper that forwards the given flag straight to ViewGroup.suppressLayout for one group.
 */
package unnamed;

import android.view.ViewGroup;

public abstract class ViewGroupLayoutUtils
{
    public static void setLayoutSuppressed(ViewGroup group,
                                           boolean suppressed)
    {
        group.suppressLayout(suppressed);
    }
}
