/*
 * Estimates the video frame rate from a stream of frame timestamps and pushes changes to a
 * FrameRateListener. Each timestamp goes into shortWindow. When that window is out of sync, a
 * candidate longWindow is seeded with the previous timestamp and fed alongside it, and once the
 * candidate syncs the two windows swap. After each accepted timestamp, reportRate derives frames
 * per second from the synced window's mean interval and notifies the listener only when the change
 * passes a threshold.
 */
package unnamed;

public final class FrameRateEstimator {
    public final FrameRateListener listener;
    public SlidingWindow shortWindow;
    public SlidingWindow longWindow;
    public boolean transitioning;
    /**
     * Starts at the sentinel -9223372036854775807L, meaning no frame has been seen yet.
     * averageIntervalNs returns the same value when the interval is unknown.
     */
    public long lastTimestampNs;
    public float currentRate;
    /**
     * The last rate sent to the listener. It stays -1 until the first report, so the first known
     * rate always goes out.
     */
    public float reportedRate;
    /**
     * Counts frames since shortWindow was last in sync and resets to 0 on each synced frame.
     */
    public int frameCount;
    public long sampleCount;

    public FrameRateEstimator(FrameRateListener frameRateListener) {
        this.listener = frameRateListener;
        this.shortWindow = new SlidingWindow();
        this.longWindow = new SlidingWindow();
        this.lastTimestampNs = -9223372036854775807L;
        this.currentRate = -1.0f;
        this.reportedRate = -1.0f;
    }

    public final void onFrameTimestamp(long timestampNs) {
        // A repeated timestamp is dropped before any window or counter sees it.
        if (timestampNs == this.lastTimestampNs) {
            return;
        }
        ++this.sampleCount;
        this.shortWindow.addTimestamp(timestampNs);
        if (this.shortWindow.isSynced()) {
            this.transitioning = false;
        } else if (this.lastTimestampNs != -9223372036854775807L) {
            if (this.transitioning) {
                SlidingWindow slidingWindow = this.longWindow;
                // recentMatches is a 15-slot ring of outlier flags, and slot (totalFrames - 1) % 15
                // holds the last frame added. For example, totalFrames 17 gives slot 1.
                boolean lastOutlier = slidingWindow.totalFrames != 0L && slidingWindow.recentMatches[(int)((slidingWindow.totalFrames - 1L) % 15L)];
                // The candidate is restarted only if its last frame was an outlier. Otherwise it
                // keeps collecting.
                if (lastOutlier) {
                    this.longWindow.reset();
                    this.longWindow.addTimestamp(this.lastTimestampNs);
                }
            } else {
                // A fresh transition always starts a new candidate from the previous frame, so its
                // first interval is the one that broke sync.
                this.longWindow.reset();
                this.longWindow.addTimestamp(this.lastTimestampNs);
            }
            this.transitioning = true;
            this.longWindow.addTimestamp(timestampNs);
        }
        // Swapping keeps both objects in use: the synced candidate becomes the primary window, and
        // the old primary is reset and reused as the next candidate.
        if (this.transitioning && this.longWindow.isSynced()) {
            SlidingWindow slidingWindow = this.shortWindow;
            this.shortWindow = this.longWindow;
            this.longWindow = slidingWindow;
            this.transitioning = false;
        }
        this.lastTimestampNs = timestampNs;
        this.frameCount = this.shortWindow.isSynced() ? 0 : ++this.frameCount;
        this.reportRate();
    }

    /**
     * Mean interval of the matched frames in the primary window. For example, 333,333,330 ns over
     * 10 matched frames gives 33,333,333 ns. It is 0 with no matched frames and the sentinel when
     * the window is out of sync.
     */
    public final long averageIntervalNs() {
        return this.shortWindow.isSynced() ? (this.shortWindow.matchedFrames == 0L ? 0L : this.shortWindow.matchedDurationNs / this.shortWindow.matchedFrames) : -9223372036854775807L;
    }

    public final void reportRate() {
        boolean synced = this.shortWindow.isSynced();
        long averageInterval = synced ? (this.shortWindow.matchedFrames == 0L ? 0L : this.shortWindow.matchedDurationNs / this.shortWindow.matchedFrames) : 0L;
        // A 33,333,333 ns interval gives about 30.0 fps. Out of sync, the rate falls back to
        // currentRate.
        float rate = synced ? (float)(1.0E9 / (double)averageInterval) : this.currentRate;
        if (rate == this.reportedRate) {
            return;
        }
        if (rate != -1.0f) {
            if (this.reportedRate != -1.0f) {
                // Once the synced window covers at least 5 s of matched frames, a change of 0.1
                // fps is enough; otherwise a change must be at least 1 fps. For example, a move
                // from 30.0 to 30.05 with 6 s matched is suppressed.
                float threshold = synced && this.shortWindow.matchedDurationNs >= 5000000000L ? 0.1f : 1.0f;
                if (!(Math.abs(rate - this.reportedRate) >= threshold)) {
                    return;
                }
            }
        } else if (this.frameCount < 30) {
            // Reached only when rate is -1, so an unknown rate replaces a known one only after 30
            // frames out of sync.
            return;
        }
        this.reportedRate = rate;
        FrameRateListener frameRateListener = this.listener;
        Object target = frameRateListener.target;
        // Kind 10 only updates the controller. Any other kind also calls renderer.M0 with
        // renderer.j0 on every report, even when the controller rate did not change.
        switch (frameRateListener.kind) {
            case 10: {
                FrameRateController controller = ((androidx.media3.exoplayer.video.d)target).b;
                // The controller is updated only when its stored rate differs, so
                // applyFrameRate(false) is not repeated for the same value.
                if (controller.frameRate != rate) {
                    controller.frameRate = rate;
                    controller.applyFrameRate(false);
                }
                break;
            }
            default: {
                androidx.media3.exoplayer.video.a renderer = (androidx.media3.exoplayer.video.a)target;
                FrameRateController controller = renderer.j1.b;
                if (controller.frameRate != rate) {
                    controller.frameRate = rate;
                    controller.applyFrameRate(false);
                }
                renderer.M0(renderer.j0);
                break;
            }
        }
    }
}
