/*
 * Function1 that runs action only when the sheet state reports that it is not visible, then
 * returns Unit. The argument is cast to Throwable, so null passes but any other type throws
 * ClassCastException. Every id value leads to the same check.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ConditionalInvoker implements Function1 {
   public final byte id;
   public final androidx.compose.material3.SheetState state;
   public final Function0 action;

   public ConditionalInvoker(androidx.compose.material3.SheetState state, Function0 action, byte id) {
      this.id = id;
      this.state = state;
      this.action = action;
   }

   public final Object invoke(Object value) {
      byte id = this.id;
      Function0 action = this.action;
      androidx.compose.material3.SheetState state = this.state;
      Throwable cause = (Throwable)value;
      switch (id) {
         case 0:
            // Visibility is read when this runs, not at construction, so a sheet that is visible
            // again by then stops the action.
            if (!state.isVisible()) {
               action.invoke();
            }

            return Unit.INSTANCE;
         case 1:
            if (!state.isVisible()) {
               action.invoke();
            }

            return Unit.INSTANCE;
         default:
            if (!state.isVisible()) {
               action.invoke();
            }

            return Unit.INSTANCE;
      }
   }
}
