/*
 * Single shared map that holds keys weakly and synchronizes each call; iterating it still needs
 * manual locking on the map.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class WeakCaches {
	public static final Map cacheMap = Collections.synchronizedMap(new WeakHashMap());
}
