/*
 * Mutable box whose Payload reference can be replaced in place.
 */
package unnamed;

public final class ObjectHolder {
    public Payload value;
}
