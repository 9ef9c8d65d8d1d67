/*
 * A seek map that reports itself seekable and answers any time with a single point at that time
 * and position 0, used as both points, with a constant duration.
 */
package unnamed;

public final class SingleSampleSeekMap implements SeekMap {
    @Override
    public final SeekPoints getSeekPoints(long timeUs) {
        SeekPoint seekPoint = new SeekPoint(timeUs, 0L);
        return new SeekPoints(seekPoint, seekPoint);
    }

    @Override
    public final boolean isSeekable() {
        return true;
    }

    @Override
    public final long getDurationUs() {
        return -9223372036854775807L;
    }
}
