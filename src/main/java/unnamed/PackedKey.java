/*
 * Immutable key of an index, a size and a flag. The index is narrowed to a short, so values above
 * 32767 wrap; for example, 40000 is stored as -25536.
 */
package unnamed;

public final class PackedKey {
   public final short index;
   public final boolean flag;
   public final int size;


   public PackedKey(int index, int size, boolean flag) {
      this.index = (short)index;
      this.flag = flag;
      this.size = size;
   }
}
