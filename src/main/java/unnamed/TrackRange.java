/*
 * Immutable pairing of a TrackFormat with start and end positions in microseconds.
 */
package unnamed;

public final class TrackRange {
    public final TrackFormat track;
    public final long startPositionUs;
    public final long endPositionUs;

    public TrackRange(TrackFormat track, long startPositionUs, long endPositionUs) {
        this.track = track;
        this.startPositionUs = startPositionUs;
        this.endPositionUs = endPositionUs;
    }
}
