/*
 * A Canvas subclass whose isHardwareAccelerated always answers true.
 */
package unnamed;

import android.graphics.Canvas;

public final class HardwareCanvas extends Canvas {
   public final boolean isHardwareAccelerated() {
      return true;
   }
}
