/*
 * Static holder for one reflected Method and its initialized flag.
 */
package unnamed;

import java.lang.reflect.Method;

public abstract class ReflectionCache {
    public static boolean initialized;
    public static Method cachedMethod;
}
