/*
 * Abstract indexed float store with two slots by default; subclasses supply get, set and reset,
 * and createZeroOffset returns a zeroed float pair.
 */
package unnamed;

public abstract class AbstractValueSource {
    public int getCount() {
        return 2;
    }

    public abstract float getValue(int i);

    public abstract void reset();

    public AbstractValueSource createZeroOffset() {
        return new FloatPairValueSource(0.0f, 0.0f);
    }

    public abstract void setValue(int i, float f);
}
