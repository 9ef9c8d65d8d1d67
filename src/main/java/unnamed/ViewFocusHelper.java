/*
 * Sets a view's focusable mode and its default focus highlight flag in one call.
 */
package unnamed;

import android.view.View;

public abstract class ViewFocusHelper {

    @kotlin.jvm.JvmStatic
    public static final void applyFocusSettings(View setupFocusSettings, int i, boolean z) {
        setupFocusSettings.setFocusable(i);
        setupFocusSettings.setDefaultFocusHighlightEnabled(z);
    }
}
