/*
 * Wraps a two-argument Kotlin function by handing it to FunctionHolder's constructor.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public final class Function2Adapter extends FunctionHolder {
   public Function2Adapter(final Function2 function) {
      super(function);
   }
}
