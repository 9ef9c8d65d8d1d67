/*
 * Immutable triple of a MediaTimeline, a window index and a position in microseconds.
 */
package unnamed;

public final class TimedSample {
    public final MediaTimeline period;
    public final int windowIndex;
    public final long positionUs;

    public TimedSample(MediaTimeline mediaTimeline, int windowIndex, long positionUs) {
        this.period = mediaTimeline;
        this.windowIndex = windowIndex;
        this.positionUs = positionUs;
    }
}
