/*
 * Function0 that finishes an update on measure's state: it clears inProgress, stores the captured
 * start and end positions, then passes the state to the node target's listener if one is set.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ScrollStateUpdater implements Function0 {
   public final LayoutMeasure measure;
   public final long startPosition;
   public final long endPosition;
   public final ModifierNode node;

   public ScrollStateUpdater(LayoutMeasure measure, long startPosition, long endPosition, ModifierNode node) {
      this.measure = measure;
      this.startPosition = startPosition;
      this.endPosition = endPosition;
      this.node = node;
   }

   public final Object invoke() {
      LayoutMeasure measure = this.measure;
      measure.getState().inProgress = false;
      measure.getState().startPosition = this.startPosition;
      measure.getState().endPosition = this.endPosition;
      // The fields are written first, so the listener sees the finished values; a null listener
      // skips notification.
      Function1 listener = this.node.target.getListener();
      if (listener != null) {
         listener.invoke(measure.getState());
      }

      return Unit.INSTANCE;
   }
}
