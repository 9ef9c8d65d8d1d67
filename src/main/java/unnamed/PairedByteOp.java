/*
 * Base operation on a SqliteWrapper carrying two bytes; each int keeps only its low 8 bits.
 */
package unnamed;

public abstract class PairedByteOp {
   public final byte byteA;
   public final byte byteB;

   public PairedByteOp(int byteA, int byteB) {
      this.byteA = (byte)byteA;
      this.byteB = (byte)byteB;
   }

   public abstract void execute(SqliteWrapper target);
}
