/*
 * Reads an eight-byte timestamp, a signed 32-bit nanosecond field followed by an unsigned 32-bit
 * second count, and converts it to a kotlin.time instant. Seconds outside the instant's bounds
 * throw, while nanoseconds that push the total past a bound are clamped to it.
 */
package unnamed;

import java.io.EOFException;
import java.io.InterruptedIOException;

public final class TimestampRecord implements InstantConvertible {
    public final int nanos;
    public final long seconds;

    public static TimestampRecord read(SampleBuffer input, ParsableBytes scratch) throws EOFException, InterruptedIOException, ParserException, TimeoutException, DrmException, UnsupportedFormatException, DecodeException, BadDataException {
        input.peekFully(scratch.data, 0, 8);
        // Needed because scratch is reused and its position may be anywhere.
        scratch.setPosition(0);
        int nanos = scratch.readInt();
        // Unsigned, so seconds is always in 0..4294967295 and never negative.
        long seconds = scratch.readUnsignedInt();
        return new TimestampRecord(nanos, seconds);
    }

    @Override
    public final kotlin.time.g toInstant() {
        kotlin.time.g min = kotlin.time.g.x;
        long seconds = this.seconds;
        if (seconds >= min.v) {
            kotlin.time.g max = kotlin.time.g.y;
            if (seconds <= max.v) {
                long nanos = this.nanos;
                // Floor division of the nanoseconds into whole seconds
                long extraSeconds = nanos / 1000000000L;
                // Example: nanos -1 gives quotient 0 with a remainder, so extraSeconds becomes -1.
                if ((nanos ^ 1000000000L) < 0L && extraSeconds * 1000000000L != nanos) {
                    extraSeconds += -1L;
                }
                long totalSeconds = seconds + extraSeconds;
                if ((seconds ^ totalSeconds) < 0L && (extraSeconds ^ seconds) >= 0L) {
                    // The addition overflowed: clamp to the bound on that side
                    if (seconds > 0L) {
                        return max;
                    }
                } else if (totalSeconds >= -31557014167219200L) {
                    if (totalSeconds > 31556889864403199L) {
                        return max;
                    }
                    long nanoOfSecond = nanos % 1000000000L;
                    // The remainder is shifted into 0..999999999; for seconds 100 and nanos -1 the
                    // result is second 99 with nanosecond 999999999.
                    return new kotlin.time.g(totalSeconds, (int) (nanoOfSecond + (((nanoOfSecond ^ 1000000000L) & (-nanoOfSecond | nanoOfSecond)) >> 63 & 1000000000L)));
                }
                return min;
            }
        }
        throw new InstantRangeException("The parsed date is outside the range representable by Instant (Unix epoch second " + seconds + ")");
    }

    public TimestampRecord(int nanos, long seconds) {
        this.nanos = nanos;
        this.seconds = seconds;
    }

    /**
     * Same fields as the other constructor with the parameters in the opposite order.
     */
    public TimestampRecord(long seconds, int nanos) {
        this.seconds = seconds;
        this.nanos = nanos;
    }
}
