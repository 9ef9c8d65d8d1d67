/*
 * Bounds element whose layoutChildren reads integers 0 and 1 from the operation arguments and
 * passes them, in that order, to the applier's h. DEFAULT is a shared instance built with 2, 0, 2.
 */
package unnamed;

public final class ConstantSpec extends BaseBoundsElement {
   public static final ConstantSpec DEFAULT = new ConstantSpec(2, 0, 2);


   public final void layoutChildren(OperationArgs args, androidx.compose.runtime.a applier, SlotEditor editor, SideEffectQueue effects, OpScope scope) {
      applier.h(args.getInt(0), args.getInt(1));
   }

   public ConstantSpec(int first, int second, int third) {
      super(first, second, third);
   }
}
