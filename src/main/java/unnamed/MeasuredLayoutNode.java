/*
 * Layout node that measures its one child with the incoming constraints by calling l0. It then
 * builds its layout through p0 from the placeable's X0 and L0 values and a LayoutLambda tied to
 * this node and placeable. The node turns automatic invalidation off.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class MeasuredLayoutNode extends DrawNodeBase implements MeasuringNode {
   public boolean enabled;
   public Function1 measureBlock;


   public final androidx.compose.ui.layout.q measure(androidx.compose.ui.layout.t scope, androidx.compose.ui.layout.o measurable, long constraints) {
      androidx.compose.ui.layout.z placeable = measurable.l0(constraints);
      return androidx.compose.ui.layout.t.p0(scope, placeable.X0(), placeable.L0(), null, new LayoutLambda(this, placeable, (byte)25), 4, null);
   }

   public final boolean shouldAutoInvalidate() {
      return false;
   }
}
