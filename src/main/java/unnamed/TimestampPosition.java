/*
 * Immutable pair of a time in microseconds and a position, with value equality over both fields.
 */
package unnamed;

public final class TimestampPosition {
    /**
     * Shared instance for the origin pair, so callers need not allocate one.
     */
    public static final TimestampPosition ZERO = new TimestampPosition(/* timeUs= */ 0L, /* position= */ 0L);

    /**
     * The time offset in microseconds.
     */
    public final long timeUs;
    public final long position;

    public TimestampPosition(long timeUs, long position) {
        this.timeUs = timeUs;
        this.position = position;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || TimestampPosition.class != o.getClass()) {
            return false;
        }
        TimestampPosition that = (TimestampPosition) o;
        return this.timeUs == that.timeUs && this.position == that.position;
    }

    @Override
    public final int hashCode() {
        // Each long is cut to its low 32 bits, so pairs that differ only in the upper bits share a
        // hash; equals still tells them apart. Example: timeUs 1, position 0 gives 31.
        return ((int) this.timeUs) * 31 + (int) this.position;
    }

    @Override
    public final String toString() {
        return "[timeUs=" + this.timeUs + ", position=" + this.position + "]";
    }
}
