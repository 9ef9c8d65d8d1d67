/*
 * Keeps a process-wide map from Material to CachedRender with the materials held weakly, so a
 * cached entry does not keep its material alive. Keys compare by object identity, not equals. Each
 * put, get and remove first purges entries whose material has been collected, all under the map's
 * lock.
 */
package com.bytedance.sdk.openadsdk.agm.dynamiclink;

import com.bytedance.sdk.openadsdk.core.model.Material;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class WeakRenderCache {

    /**
     * Values are held strongly until they are removed or purged.
     */
    private static final Map<WeakKey<Material>, CachedRender> cache = Collections.synchronizedMap(new HashMap<WeakKey<Material>, CachedRender>());

    public static void put(Material material, CachedRender value) {
        if (material == null || value == null) {
            return;
        }
        // Locking on the synchronized map is needed because the key-set iteration in purgeCleared
        // is not guarded by the wrapper itself.
        synchronized (cache) {
            purgeCleared();
            cache.put(new WeakKey<>(material), value);
        }
    }

    public static CachedRender remove(Material material) {
        if (material == null) {
            return null;
        }
        synchronized (cache) {
            purgeCleared();
            return cache.remove(new WeakKey<>(material));
        }
    }

    public static CachedRender get(Material material) {
        if (material == null) {
            return null;
        }
        synchronized (cache) {
            purgeCleared();
            return cache.get(new WeakKey<>(material));
        }
    }

    private static void purgeCleared() {
        Iterator<WeakKey<Material>> iterator = cache.keySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().get() == null) {
                iterator.remove();
            }
        }
    }

    // Weakly held key compared by referent identity
    private static final class WeakKey<T> extends WeakReference<T> {
        /**
         * The hash is fixed from identity at construction, so it stays stable after the referent
         * is cleared.
         */
        private final int hash;

        WeakKey(T value) {
            super(value);
            hash = System.identityHashCode(value);
        }

        @Override
        public int hashCode() {
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            // The probe key always holds a live material, so only the entry for that same object
            // matches it.
            return obj instanceof WeakKey && get() == ((WeakKey<?>) obj).get();
        }
    }
}
