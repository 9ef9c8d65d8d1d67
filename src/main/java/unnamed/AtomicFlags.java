/*
 * Keeps a set of bit flags in one atomic integer: hasFlag tests bits and addFlag sets them without
 * locking. The shown code only adds bits and never clears them.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class AtomicFlags implements FlagOwner {
   public final AtomicBits flags = new AtomicBits(0);

   static {
      // touches AtomicBits so its static state is initialized first
      int defaultFlags = AtomicBits.DEFAULT_FLAGS;
   }


   public final boolean hasFlag(int flag) {
      boolean set = true;
      if((this.flags.get() & flag) == 0) {
         set = false;
      }

      return set;
   }

   public final void addFlag(int flag) {
      AtomicInteger counter;
      int current;
      // Rereads and retries until any bit of flag is already present or the compare-and-set wins,
      // so concurrent adds of different bits are not lost.
      do {
         counter = this.flags;
         current = counter.get();
      } while((current & flag) == 0 && !counter.compareAndSet(current, current | flag));

   }
}
