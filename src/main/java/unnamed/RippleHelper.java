/*
 * Forwards a touch point to the view's drawable hotspot through View.drawableHotspotChanged.
 */
package unnamed;

import android.view.View;

public abstract class RippleHelper {
    public static void updateRippleHotspot(View view, float x, float y) {
        view.drawableHotspotChanged(x, y);
    }
}
