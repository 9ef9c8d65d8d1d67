/*
 * Immutable holder for a single long that is set at construction.
 */
package unnamed;

public final class LongValue {
   public final long value;


   public LongValue(long value) {
      this.value = value;
   }
}
