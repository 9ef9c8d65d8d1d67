/*
 * A SampleBuffer built from a mode value, with one extra mutable timeoutMs field.
 */
package unnamed;

public class ExtendedTimer extends SampleBuffer {
   public long timeoutMs;


   public ExtendedTimer(int mode) {
      super(mode);
   }
}
