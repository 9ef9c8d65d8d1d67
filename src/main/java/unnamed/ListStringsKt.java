/*
 * Joins a list into text with a separator, an optional bracket prefix and suffix, and an optional
 * per-element transform, all chosen through option bits, and adds helpers that throw.
 */
package unnamed;

import java.util.List;
import java.util.NoSuchElementException;

import kotlin.jvm.functions.Function1;

public abstract class ListStringsKt {

   /**
    * Bit 1 forces the separator to ", ", bit 2 drops the prefix, bit 4 drops the suffix and bit 32
    * ignores transform. For example, [1, "b"] with options 7 gives "1, b", while options 0 with
    * separator ";" gives "[", a newline and tab, "1;b", then a newline and "]".
    */
   public static String joinToString(List collection, String separator, Function1 transform, int options) {
      if ((options & 1) != 0) {
         separator = ", ";
      }
      String mask;
      if ((options & 2) != 0) {
         mask = "";
      } else {
         mask = "[\n\t";
      }
      String unmasked;
      if ((options & 4) != 0) {
         unmasked = "";
      } else {
         unmasked = "\n]";
      }

      Function1 selector = transform;
      if ((options & 32) != 0) {
         selector = null;
      }

      StringBuilder builder = new StringBuilder();
      builder.append((CharSequence)mask);
      int count = 0;
      int size = collection.size();
      for (int index = 0; index < size; index++) {
         Object element = collection.get(index);
         int limit = ++count;
         if (limit > 1) {
            builder.append((CharSequence)separator);
         }
         if (selector != null) {
            builder.append((CharSequence) selector.invoke(element));
            continue;
         }
         // A null element is appended as a null CharSequence
         boolean isCharSequence = true;
         if (element != null) {
            isCharSequence = element instanceof CharSequence;
         }
         if (isCharSequence) {
            builder.append((CharSequence) element);
         } else if (element instanceof Character) {
            builder.append(((Character) element).charValue());
         } else {
            String result = element.toString();
            builder.append((CharSequence) result);
         }
      }
      builder.append((CharSequence)unmasked);
      return builder.toString();
   }

   /**
    * Declared to return Void but always throws, so a call can stand where an expression is
    * expected.
    */
   public static final Void throwNoSuchElement(String message) {
      throw new NoSuchElementException(message);
   }

   public static final void throwUnsupported(String message) {
       throw new UnsupportedOperationException(message);
   }
}
