/*
 * Mutable holder for one render's settings and progress: text fields, flags such as skippable and
 * ready, size and timeout limits, retry and progress counters, a set of indices and a set of
 * active keys. ActionFilter reads isSkippable to refuse certain actions. The size and timeout
 * setters store zero when a limit is disabled and clamp negatives to zero when it is enabled.
 * There is no synchronization.
 */
package com.bytedance.sdk.openadsdk.agm.dynamiclink;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class RenderState {

    private int maxWidth;
    private boolean timeoutEnabled;
    private boolean fullscreen;
    /**
     * Holds the most recent index newly accepted by addIndex, and stays -1 until one is accepted.
     */
    private int lastIndex = -1;
    private boolean ready;
    private int maxHeight;
    private int retryCount;
    private boolean autoPlay;
    private String label;
    private String url;
    private boolean sizeLimited;
    private boolean skippable;
    private int timeoutMs;
    private int progress;
    private final Set<Integer> indices = new HashSet<>();
    private final Set<String> activeKeys = new HashSet<>();
    private final List<Object> pending = new ArrayList<>();

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isSkippable() {
        return skippable;
    }

    public void setSkippable(boolean skippable) {
        this.skippable = skippable;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isSizeLimited() {
        return sizeLimited;
    }

    /**
     * Example: setSizeLimit(true, -5, 300) stores width 0 and height 300, while
     * setSizeLimit(false, 800, 600) stores 0 for both.
     */
    public void setSizeLimit(boolean enabled, int maxWidth, int maxHeight) {
        sizeLimited = enabled;
        this.maxWidth = enabled ? Math.max(maxWidth, 0) : 0;
        this.maxHeight = enabled ? Math.max(maxHeight, 0) : 0;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public boolean isTimeoutEnabled() {
        return timeoutEnabled;
    }

    /**
     * Example: setTimeout(true, -1) keeps the timeout enabled with 0 ms.
     */
    public void setTimeout(boolean enabled, int ms) {
        timeoutEnabled = enabled;
        timeoutMs = enabled ? Math.max(ms, 0) : 0;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    /**
     * Clears only the size limit and the timeout; flags, counters, indices and keys keep their
     * values.
     */
    public void reset() {
        setSizeLimit(false, 0, 0);
        setTimeout(false, 0);
    }

    public void resetSize() {
        setSizeLimit(false, 0, 0);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * Counts distinct non-negative indices only.
     */
    public int getIndexCount() {
        return indices.size();
    }

    /**
     * Negative and duplicate indices are ignored and leave lastIndex unchanged. A new index
     * updates it even when it is smaller than the previous one.
     */
    public void addIndex(int index) {
        if (index >= 0 && indices.add(Integer.valueOf(index))) {
            lastIndex = index;
        }
    }

    /**
     * A null key is ignored, and deactivating a key that is absent does nothing.
     */
    public void setActiveKey(String key, boolean active) {
        if (key == null) {
            return;
        }
        if (active) {
            activeKeys.add(key);
            return;
        }
        activeKeys.remove(key);
    }

    /**
     * True before any key is activated, and true again once every active key has been deactivated.
     */
    public boolean hasNoActiveKeys() {
        return activeKeys.isEmpty();
    }
}
