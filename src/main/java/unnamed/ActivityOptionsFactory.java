/*
 * Returns a fresh ActivityOptions from the platform's makeBasic factory, with nothing else set.
 */
package unnamed;

import android.app.ActivityOptions;

public abstract class ActivityOptionsFactory {
   public static ActivityOptions makeBasicOptions() {
      return ActivityOptions.makeBasic();
   }
}
