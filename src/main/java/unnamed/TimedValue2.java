/*
 * Immutable pair of a long duration and an enabled flag, each set once in the constructor.
 */
package unnamed;

public final class TimedValue2 {
    public final long duration;
    public final boolean enabled;

    public TimedValue2(long duration, boolean enabled) {
        this.duration = duration;
        this.enabled = enabled;
    }
}
