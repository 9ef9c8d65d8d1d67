/*
 * Function0 that calls target.handle() and returns Unit; every id value takes the same path, so id
 * does not change the behavior.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class UnitInvoker implements Function0 {
   public final byte id;
   public final InvokeTarget target;

   public UnitInvoker(InvokeTarget target, byte id) {
      this.id = id;
      this.target = target;
   }

   public final Object invoke() {
      InvokeTarget target = this.target;
      switch (this.id) {
         case 0:
            target.handle();
            return Unit.INSTANCE;
         default:
            target.handle();
            return Unit.INSTANCE;
      }
   }
}
