/*
 * Function2 that calls target.content with the stored action when it is given a Composer and an
 * Integer. Every id takes the same branch. The stored changed flags get their lowest bit set and
 * then pass through updateChangedFlags. The Integer argument is only unboxed, so a null or
 * non-Integer value throws.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ComposableRestartLambda implements Function2 {
   public final byte id;
   public final ComposableContent target;
   public final Function0 action;
   public final int changed;

   public ComposableRestartLambda(ComposableContent target, Function0 action, int changed, byte id) {
      this.id = id;
      this.target = target;
      this.action = action;
      this.changed = changed;
   }

   public final Object invoke(Object composerArg, Object changedArg) {
      Composer composer = (Composer)composerArg;
      ((Integer)changedArg).intValue();
      switch (this.id) {
         case 0:
         default:
            int updatedChanged = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
            this.target.content(this.action, composer, updatedChanged);
            return Unit.INSTANCE;
      }
   }
}
