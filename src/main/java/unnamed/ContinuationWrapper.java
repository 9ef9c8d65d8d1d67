/*
 * Continuation that forwards every resumption result unchanged to a delegate, but reports its own
 * stored context instead of the delegate's.
 */
package unnamed;

public final class ContinuationWrapper implements kotlin.coroutines.d, CallerFrame {
   public final kotlin.coroutines.d delegate;
   public final kotlin.coroutines.g context;


   public ContinuationWrapper(kotlin.coroutines.d delegate, kotlin.coroutines.g context) {
      this.delegate = delegate;
      this.context = context;
   }

   /**
    * Returns the delegate as the caller frame only when it implements CallerFrame. Otherwise it
    * returns null, so frame walking stops at this wrapper.
    */
   public final CallerFrame getCallerFrame() {
      kotlin.coroutines.d current = this.delegate;
      CallerFrame frame;
      if(current instanceof CallerFrame) {
         frame = (CallerFrame)current;
      } else {
         frame = null;
      }

      return frame;
   }

   public final kotlin.coroutines.g getContext() {
      return this.context;
   }

   public final void u(Object result) {
      this.delegate.u(result);
   }
}
