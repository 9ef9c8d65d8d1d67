/*
 * Serializes char arrays element by element, using the char serializer passed to the base class.
 * Decoding appends each char into a growable CharArrayBuilder, and encoding writes the first i
 * chars of the array at their own indexes.
 */
package unnamed;

public final class CharArraySerializer extends PrimitiveArraySerializer {
   /**
    * Shared instance built on CharCodingHolder.INSTANCE.
    */
   public static final CharArraySerializer DEFAULT_SERIALIZER = new CharArraySerializer(CharCodingHolder.INSTANCE);

   public CharArraySerializer(kotlinx.serialization.b eSerializer) {
      super((kotlinx.serialization.b)eSerializer);
   }

   @Override
   public final int collectionSize(Object o) {
      char[] array = (char[])o;
      return array.length;
   }

   @Override
   public final void readElement(kotlinx.serialization.encoding.a decoder, int i, Object o) {
      CharArrayBuilder charArrayBuilder = (CharArrayBuilder)o;
      char value = decoder.e(descriptor, i);
      // The builder grows before the write, so buffer[position] is in range, and position then
      // advances by one for each element.
      ArrayBuilder.growForAppend(charArrayBuilder);
      char[] buffer = charArrayBuilder.buffer;
      buffer[charArrayBuilder.position++] = value;
   }

   @Override
   public final ArrayBuilder builderOfSize(int i) {
      // Sized exactly when the element count is known up front, with position starting at 0.
      return new CharArrayBuilder(new char[i], 0);
   }

   @Override
   public final ArrayBuilder emptyBuilder() {
      // Used when the count is unknown: it starts with room for 10 chars and grows on demand.
      return new CharArrayBuilder(new char[10], 0);
   }

   @Override
   public final void writeContent(kotlinx.serialization.encoding.b encoder, Object obj, int i) {
      char[] array = (char[])obj;

      // Only indexes 0 to i - 1 are written, so i must not exceed the array length.
      for (int i3 = 0; i3 < i; i3++) {
         encoder.w(descriptor, i3, array[i3]);
      }
   }
}
