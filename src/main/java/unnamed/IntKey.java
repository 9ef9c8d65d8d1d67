/*
 * A key identified only by its int code: two IntKeys are equal when their codes match. The hash is
 * the code times 31, so code 3 gives 93. The tag 13 is passed to TaggedKey.
 */
package unnamed;

public final class IntKey extends TaggedKey {
   public final int code;


   public IntKey(int code) {
      super((byte)13);
      this.code = code;
   }

   public final boolean equals(Object other) {
      boolean equal;
      if(other instanceof IntKey && ((IntKey)other).code == this.code) {
         equal = true;
      } else {
         equal = false;
      }

      return equal;
   }

   public final int hashCode() {
      return this.code * 31;
   }
}
