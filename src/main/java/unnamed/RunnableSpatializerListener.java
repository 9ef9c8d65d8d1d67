/*
 * Adapts one Runnable to spatializer state changes. Availability changes and enabled changes both
 * run the same callback, and neither the spatializer nor the new boolean is passed on.
 */
package unnamed;

import android.media.Spatializer;

public final class RunnableSpatializerListener implements android.media.Spatializer.OnSpatializerStateChangedListener {
   public final Runnable callback;


   public RunnableSpatializerListener(Runnable callback) {
      this.callback = callback;
   }

   public final void onSpatializerAvailableChanged(Spatializer spatializer, boolean available) {
      this.callback.run();
   }

   public final void onSpatializerEnabledChanged(Spatializer spatializer, boolean enabled) {
      this.callback.run();
   }
}
