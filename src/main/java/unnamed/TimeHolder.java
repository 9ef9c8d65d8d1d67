package unnamed;

/**
 * TimeSource that always reports the fixed value given at construction.
 */
public final class TimeHolder implements TimeSource {
   public final long value;


   public TimeHolder(long value) {
      this.value = value;
   }

   public final long getTime() {
      return this.value;
   }
}
