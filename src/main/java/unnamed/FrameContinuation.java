/*
 * Choreographer frame callback that runs a block with the frame time in nanoseconds and then
 * resumes a stored continuation with the outcome. The clock argument is not stored.
 */
package unnamed;

import android.view.Choreographer;

import kotlin.jvm.functions.Function1;

public final class FrameContinuation implements Choreographer.FrameCallback {
   public final kotlinx.coroutines.e continuation;
   public final Function1 block;


   public FrameContinuation(kotlinx.coroutines.e continuation, ChoreographerClock clock, Function1 block) {
      this.continuation = continuation;
      this.block = block;
   }

   public final void doFrame(long frameTimeNanos) {
      Function1 block = this.block;

      Object result;
      // Anything the block throws is caught and passed through kotlin.w.a and kotlin.v.b instead
      // of leaving doFrame, so the continuation is resumed on either path.
      try {
         result = kotlin.v.b(block.invoke(Long.valueOf(frameTimeNanos)));
      } catch (Throwable error) {
         result = kotlin.v.b(kotlin.w.a(error));
      }

      this.continuation.u(result);
   }
}
