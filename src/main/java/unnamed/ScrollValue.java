/*
 * Value wrapper around one long; equality, hash and string form all come from bits alone.
 */
package unnamed;

final public class ScrollValue {
    final public long bits;

    public ScrollValue(long bits) {
        this.bits = bits;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof ScrollValue && this.bits == ((ScrollValue) obj).bits ? true : false;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.bits);
    }

    @Override
    public final String toString() {
        return "ScrollValue(bits=" + this.bits + ")";
    }
}
