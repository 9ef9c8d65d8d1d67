/*
 * Passes one event to each sink of the given array in array order. An exception from one sink
 * stops delivery to the sinks after it.
 */
package unnamed;

public final class CompositeSink implements EventSink {
   public final EventSink[] children;


   public CompositeSink(EventSink[] children) {
      this.children = children;
   }

   public final void accept(SinkEvent event) {
      EventSink[] sinks = this.children;
      int count = sinks.length;

      for(int i = 0; i < count; ++i) {
         sinks[i].accept(event);
      }

   }
}
