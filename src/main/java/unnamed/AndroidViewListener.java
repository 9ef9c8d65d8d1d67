/*
 * Relays system callbacks into shared fields of one AndroidViewHost, which it holds and mutates
 * directly. Accessibility and touch-exploration events update the host's flags and clear its
 * accessibilityCache when accessibility is on. Focus and global-layout events push values into the
 * host's windowState, and configuration changes go to applyConfiguration. Memory callbacks empty
 * the layout, resource and typeface caches. run() adds or removes this object as an accessibility
 * listener according to host.accessibilityListenerCount at the moment it runs.
 */
package unnamed;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityManager;

public final class AndroidViewListener implements java.lang.Runnable, ComponentCallbacks2,
      ViewTreeObserver.OnWindowFocusChangeListener, ViewTreeObserver.OnGlobalLayoutListener,
      AccessibilityManager.AccessibilityStateChangeListener, AccessibilityManager.TouchExplorationStateChangeListener {
    public final AndroidViewHost host;

    public AndroidViewListener(AndroidViewHost host) {
        super();
        this.host = host;
    }

    @Override
    public final void onAccessibilityStateChanged(boolean enabled) {
        // The cache is cleared only when accessibility turns on; turning it off leaves any
        // existing cache in place.
        this.host.accessibilityEnabled = enabled;
        if (enabled) {
            this.host.accessibilityCache = null;
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        this.host.applyConfiguration(configuration);
    }

    @Override
    public final void onGlobalLayout() {
        final AndroidViewHost view = this.host;
        // The flag gates the update: a layout pass with the flag unset does nothing, and a set
        // flag yields one size refresh before it is reset.
        if (view.globalLayoutPending) {
            view.globalLayoutPending = false;
            final WindowInfoState windowState = view.windowState;
            // The size is read fresh from sizeProvider; if sizeState is null, the value is
            // dropped.
            final java.lang.Object size = view.sizeProvider.invoke();
            final androidx.compose.runtime.x state2 = windowState.sizeState;
            if (state2 != null) {
                state2.setValue(size);
            }
        }
    }

    @Override
    public final void onLowMemory() {
        this.host.layoutCache.entries.clear();
        ResourceCache resourceCache = this.host.resourceCache;
        // The resource cache is locked on itself, while the typeface cache below uses its separate
        // lock object.
        synchronized (resourceCache) {
            resourceCache.store.clear();
        }
        final TypefaceCache typefaceState = this.host.typefaceCache;
        if (typefaceState != null) {
            synchronized (typefaceState.lock) {
                typefaceState.cache.evictAll();
            }
        }
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean enabled) {
        this.host.touchExplorationEnabled = enabled;
        // Touch exploration clears the cache only when accessibility is also on, matching run(),
        // where touch exploration counts only with accessibility enabled.
        if (enabled && this.host.accessibilityEnabled) {
            this.host.accessibilityCache = null;
        }
    }

    @Override
    public final void onTrimMemory(int level) {
        this.host.layoutCache.entries.clear();
        ResourceCache resourceCache = this.host.resourceCache;
        synchronized (resourceCache) {
            resourceCache.store.clear();
        }
        TypefaceCache typefaceState = this.host.typefaceCache;
        if (typefaceState != null) {
            synchronized (typefaceState.lock) {
                typefaceState.cache.evictAll();
            }
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        final androidx.compose.runtime.x focusState = this.host.windowState.focusState;
        focusState.setValue(hasFocus);
    }

    @Override
    public final void run() {
        final AccessibilityManager accessibilityManager = (AccessibilityManager) this.host.accessibilityService.manager;
        // Register the listeners while anyone is interested, otherwise unregister them
        if (this.host.accessibilityListenerCount > 0) {
            this.host.accessibilityListening = true;
            // The current state is read at registration, because the listeners added below report
            // only later changes.
            boolean enabled = this.host.accessibilityEnabled = accessibilityManager.isEnabled();
            this.host.touchExplorationEnabled = (enabled && accessibilityManager.isTouchExplorationEnabled()) ? true : false;
            if (this.host.accessibilityEnabled) {
                this.host.accessibilityCache = null;
            }
            accessibilityManager.addAccessibilityStateChangeListener(this);
            accessibilityManager.addTouchExplorationStateChangeListener(this);
        } else {
            // The listening flag is cleared before the listeners are removed.
            this.host.accessibilityListening = false;
            accessibilityManager.removeAccessibilityStateChangeListener(this);
            accessibilityManager.removeTouchExplorationStateChangeListener(this);
        }
    }
}
