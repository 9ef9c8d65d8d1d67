/*
 * A one-argument function that takes a DrawCacheHolder, builds a shape from half of its drawing
 * width and returns the holder's drawWith result. The drawer passed to drawWith is a ClipDrawer
 * holding the stored block, the clip flag, that shape and a ColorTint made from the stored offset.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ClipInvoker implements Function1 {
   public final boolean clip;
   public final long offset;
   public final Function0 block;


   public ClipInvoker(long offset, Function0 block, boolean clip) {
      this.offset = offset;
      this.block = block;
      this.clip = clip;
   }

   public final Object invoke(Object input) {
      DrawCacheHolder holder = (DrawCacheHolder)input;
      // the width is stored in the upper 32 bits of the packed size
      float width = Float.intBitsToFloat((int)(holder.drawParams.getSize() >> 32));
      // Passes half the width to createShape; for example, a width of 160.0 gives 80.0.
      androidx.compose.ui.graphics.q shape = ClipShapes.createShape(holder, width / 2.0F);
      ColorTint tint = new ColorTint(this.offset, 5);
      return holder.drawWith(new ClipDrawer(this.block, this.clip, shape, tint));
   }
}
