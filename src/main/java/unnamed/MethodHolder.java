package unnamed;

import java.lang.reflect.Method;

/**
 * Immutable bundle of a reflected Method, a target object and an argument, all set at
 * construction; nothing here invokes the method.
 */
public final class MethodHolder {
   public final Object argument;
   public final Method method;
   public final Object target;


   public MethodHolder(Method method, Object target, Object argument) {
      this.method = method;
      this.target = target;
      this.argument = argument;
   }
}
