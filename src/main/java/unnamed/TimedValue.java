/*
 * Pairs a Payload with a long timestamp; both fields are set once, in the constructor.
 */
package unnamed;

public final class TimedValue {
    public final Payload value;
    public final long timestampUs;

    public TimedValue(Payload value, long timestampUs) {
        this.value = value;
        this.timestampUs = timestampUs;
    }
}
