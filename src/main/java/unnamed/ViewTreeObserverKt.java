/*
 * Static helper that makes the given ViewTreeObserver notify its scroll-changed listeners.
 */
package unnamed;

import android.view.ViewTreeObserver;

public abstract class ViewTreeObserverKt {
    @kotlin.jvm.f
    public static final void dispatchScrollChanged(ViewTreeObserver viewTreeObserver) {
        viewTreeObserver.dispatchOnScrollChanged();
    }
}
