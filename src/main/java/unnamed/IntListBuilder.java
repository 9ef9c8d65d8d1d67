/*
 * Growable int buffer that is copied into a PackedIntArray on build; position counts the filled
 * slots and is set only through the constructor here.
 */
package unnamed;

import java.util.Arrays;

import kotlin.ranges.RangesKt;

public final class IntListBuilder extends ArrayBuilder {
   public int[] buffer;
   public int position;

   public IntListBuilder(int[] buffer, int position) {
      this.buffer = buffer;
      this.position = position;
   }

   @Override
   public final Object build() {
      // Copies only the first position entries, so later growth of buffer does not affect the
      // built array.
      int[] copy = Arrays.copyOf(this.buffer, this.position);
      return new PackedIntArray(copy);
   }

   @Override
   public final void ensureCapacity(int requiredCapacity) {
      int[] current = this.buffer;
      int capacity = current.length;
      if (capacity < requiredCapacity) {
         // Grows to the larger of the request and double the old size: length 4 needing 5 becomes
         // 8, and needing 20 becomes 20.
         capacity = RangesKt.coerceAtLeast(requiredCapacity, capacity << 1);
         this.buffer = Arrays.copyOf(current, capacity);
      }
   }

   @Override
   public final int getPosition() {
      return this.position;
   }
}
