/*
 * Defers one call on an androidx.media3.effect.d instance until run is called.
 */
package unnamed;

public final class EffectFlushTask implements RunnableTask {
    public final byte operation;
    public final androidx.media3.effect.d effect;

    public EffectFlushTask(androidx.media3.effect.d d, byte operation) {
        this.operation = operation;
        this.effect = d;
    }

    @Override
    public final void run() {
        // Operation 0 falls out of the switch to flush(), and every other value calls d() and
        // returns early.
        switch (this.operation) {
            default: {
                this.effect.d();
                return;
            }
            case 0:
        }
        this.effect.flush();
    }
}
