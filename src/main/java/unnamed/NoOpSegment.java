/*
 * A list element that does nothing when it is applied.
 */
package unnamed;

public final class NoOpSegment extends BaseBoundsElement {
   /**
    * A shared instance with width and height 0, so NodeBuffer's offsets do not move when it is
    * passed.
    */
   public static final NoOpSegment NO_OP = new NoOpSegment(0, 0, 3);

   public NoOpSegment(final int width, final int height, final int defaultsMask) {
      super(width, height, defaultsMask);
   }

   @Override
   public final void layoutChildren(final OperationArgs args, final androidx.compose.runtime.a applier, final SlotTableEditor editor, final SideEffectQueue effects, final OpScope scope) {
      editor.advanceBy(0);
   }
}
