/*
 * For one work constraint chosen by id, decides whether a WorkSpec asks for it and whether a
 * tracked value currently breaks it. id 0 is charging, 1 is battery not low, 2 is a connected
 * network, 3 is an unmetered network, and any other id is storage not low. The value given to
 * isConstrained must be the type its id expects, a Boolean or a NetworkState, or the cast throws.
 */
package unnamed;

import android.os.Build;

import androidx.work.NetworkType;

public final class ConstraintPredicate extends ConstraintController {
   public final byte id;

   public ConstraintPredicate(ConstraintTracker tracker, byte id) {
      super(tracker);
      this.id = id;
   }

   @Override
   public final boolean hasConstraint(WorkSpec workSpec) {
      switch (this.id) {
         case 0:
            return workSpec.constraints.requiresCharging;
         case 1:
            return workSpec.constraints.requiresBatteryNotLow;
         case 2:
            return workSpec.constraints.requiredNetworkType == NetworkType.CONNECTED;
         case 3:
            // From API 30, a temporarily unmetered network requirement counts as asking for
            // unmetered too.
            return workSpec.constraints.requiredNetworkType == NetworkType.UNMETERED
                  || Build.VERSION.SDK_INT >= 30 && workSpec.constraints.requiredNetworkType == NetworkType.TEMPORARILY_UNMETERED;
         default:
            return workSpec.constraints.requiresStorageNotLow;
      }
   }

   @Override
   public final boolean isConstrained(Object value) {
      boolean booleanValue;
      switch (this.id) {
         case 0:
            booleanValue = (Boolean)value;
            break;
         case 1:
            booleanValue = (Boolean)value;
            break;
         case 2:
            // The network breaks the constraint unless it is both connected and validated; for id
            // 3, it must instead be connected and not metered.
            return !((NetworkState)value).isConnected || !((NetworkState)value).isValidated;
         case 3:
            return !((NetworkState)value).isConnected || ((NetworkState)value).isMetered;
         default:
            booleanValue = (Boolean)value;
            break;
      }

      // For the Boolean ids, true means the condition holds, so the work is constrained when the
      // value is false.
      return !booleanValue;
   }
}
